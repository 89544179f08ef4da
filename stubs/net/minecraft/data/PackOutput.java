// Stand-in for the host: PackOutput, the folder generated packs are written to.
package net.minecraft.data;

import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;

public class PackOutput {
    private final Path outputFolder;

    public PackOutput(Path outputFolder) {
        this.outputFolder = outputFolder;
    }

    public enum Target {
        /**
         * Lacks the game's third target, REPORTS, which maps to the reports folder.
         */
        DATA_PACK("data"), RESOURCE_PACK("assets");

        final String directory;

        Target(String directory) {
            this.directory = directory;
        }
    }

    public Path m_247566_(Target target) {
        return outputFolder.resolve(target.directory);
    }

    public PackOutput.PathProvider m_245269_(Target target, String kind) {
        return new PathProvider(this, target, kind);
    }

    public static class PathProvider {
        private final Path root;
        private final String kind;

        PathProvider(PackOutput output, Target target, String kind) {
            this.root = output.m_247566_(target);
            this.kind = kind;
        }

        public Path m_245731_(ResourceLocation id) {
            return root.resolve(id.m_135827_()).resolve(kind).resolve(id.m_135815_() + ".json");
        }
    }
}
