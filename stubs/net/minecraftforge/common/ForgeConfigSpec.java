// Stand-in for the host: Forge's ForgeConfigSpec, typed values by path, read from the loaded config.
package net.minecraftforge.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private Map<String, String> config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(value -> value.spec = this);
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** Takes the loaded file's values; out-of-range or unreadable ones fall back to the default. */
    public void setConfig(Map<String, String> config) {
        // Only stores the map, unchanged; Forge's setConfig instead corrects invalid entries in
        // the loaded config and saves the file, so they are not left for get to handle.
        this.config = config;
    }

    public static class Builder {
        private final Deque<String> path = new ArrayDeque<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Drops the comment lines it is given; Forge's builder attaches them to the next defined
         * value so they are written into the config file.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public Builder push(String name) {
            path.addLast(name);
            return this;
        }

        public Builder pop() {
            // An unmatched pop throws NoSuchElementException from the empty deque; Forge's builder
            // checks the count first and throws IllegalArgumentException.
            path.removeLast();
            return this;
        }

        private String fullPath(String name) {
            return path.isEmpty() ? name : String.join(".", path) + "." + name;
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            DoubleValue value = new DoubleValue(fullPath(name), defaultValue, raw -> {
                double parsed = Double.parseDouble(raw);
                return parsed < min || parsed > max ? null : parsed;
            });
            values.add(value);
            return value;
        }


        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new ArrayList<>(values));
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Function<String, T> parser;
        ForgeConfigSpec spec;

        ConfigValue(String path, T defaultValue, Function<String, T> parser) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.parser = parser;
        }

        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            String raw = spec.config.get(path);
            if (raw == null) return defaultValue;
            try {
                T parsed = parser.apply(raw);
                return parsed == null ? defaultValue : parsed;
            } catch (RuntimeException e) {
                return defaultValue;
            }
        }

        public T getDefault() {
            return defaultValue;
        }

        public String getPath() {
            return path;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, Function<String, Double> parser) {
            super(path, defaultValue, parser);
        }
    }

}
