package net.lorlelio.deluxelib.combat;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Poise values read from pack files, flattened to a pair of lookups: one by item id, one by tag id.
 */
public final class WeaponPoiseTable {

    /** Nothing loaded - every lookup falls through to the registered value or the fallback. */
    public static final WeaponPoiseTable EMPTY = new WeaponPoiseTable(Map.of(), Map.of());

    /**
     * Namespace and path use only lowercase letters, digits and the listed punctuation, and the
     * colon is required. normalize always supplies one for bare ids.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

    private final Map<String, Float> items;
    private final Map<String, Float> tags;

    private WeaponPoiseTable(Map<String, Float> items, Map<String, Float> tags) {
        this.items = items;
        this.tags = tags;
    }

    /**
     * Merges the given files in file-name order; a later file overwrites an earlier one per key.
     * Keys starting with {@code #} are tags. Malformed files and entries, and entries naming an
     * item that {@code itemExists} rejects, are reported through {@code warn} and skipped.
     */
    public static WeaponPoiseTable parse(
            Map<String, JsonElement> files,
            Predicate<String> itemExists,
            Consumer<String> warn
    ) {
        Map<String, Float> items = new HashMap<>();
        Map<String, Float> tags = new HashMap<>();

        // Copying into a TreeMap fixes the merge order by file name, so which file wins a
        // duplicate key does not depend on the caller's map order.
        new TreeMap<>(files).forEach((file, json) -> {
            JsonElement values = json.isJsonObject() ? json.getAsJsonObject().get("values") : null;
            if (values == null || !values.isJsonObject()) {
                warn.accept(file + ": expected {\"values\": {...}}, file skipped");
                return;
            }
            for (var entry : values.getAsJsonObject().entrySet()) {
                String key = entry.getKey();
                boolean tag = key.startsWith("#");
                String id = normalize(tag ? key.substring(1) : key);
                if (id == null) {
                    warn.accept(file + ": \"" + key + "\" is not a valid id, skipped");
                    continue;
                }
                JsonElement value = entry.getValue();
                if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
                    warn.accept(file + ": \"" + key + "\" needs a number, skipped");
                    continue;
                }
                float poise = value.getAsFloat();
                // Negative, NaN and infinite values are rejected.
                if (!(poise >= 0.0F) || Float.isInfinite(poise)) {
                    warn.accept(file + ": \"" + key + "\" must be 0 or more, skipped");
                    continue;
                }
                // Tags are not checked for existence, only items. A tag that matches nothing is
                // kept and simply never applies.
                if (!tag && !itemExists.test(id)) {
                    warn.accept(file + ": there is no item \"" + id + "\", skipped");
                    continue;
                }
                (tag ? tags : items).put(id, poise);
            }
        });

        // Both maps are copied immutable, so a parsed table cannot change after it is returned.
        return new WeaponPoiseTable(Map.copyOf(items), Map.copyOf(tags));
    }

    /**
     * A direct entry wins outright. Between matching tags, the highest value wins.
     * Then the registered value, if any; then {@code fallback}.
     */
    public float resolve(String itemId, Predicate<String> inTag,
                         @Nullable Float registered, float fallback) {
        Float exact = items.get(itemId);
        if (exact != null) {
            return exact;
        }
        // The -1 start marks "no tag matched". Stored values are never negative, so any match,
        // including 0, lifts best to 0 or more.
        float best = -1.0F;
        for (var entry : tags.entrySet()) {
            // The value test comes first, so inTag is only called for tags that could raise the
            // current best.
            if (entry.getValue() > best && inTag.test(entry.getKey())) {
                best = entry.getValue();
            }
        }
        // A matching tag with value 0 still wins over the registered value and the fallback.
        if (best >= 0.0F) {
            return best;
        }
        return registered != null ? registered : fallback;
    }

    /** Bare ids default to {@code minecraft}. Anything malformed after that is rejected. */
    @Nullable
    private static String normalize(String raw) {
        // For example, "iron_sword" becomes "minecraft:iron_sword". "#blades" reaches here as
        // "blades" and becomes "minecraft:blades".
        String id = raw.contains(":") ? raw : "minecraft:" + raw;
        return ID.matcher(id).matches() ? id : null;
    }
}
