// Stand-in for the host: ResourceManager, the files of the loaded data packs: every data/ folder on the classpath.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final ClassLoader loader;

    public ResourceManager(ClassLoader loader) {
        this.loader = loader;
    }

    /** Files under data/<namespace>/<folder>/ ending with the suffix, keyed namespace:folder/rest. */
    public Map<ResourceLocation, Path> m_214159_(String folder, String suffix) {
        // Gives file paths filtered by name suffix, where the game takes a predicate on each
        // location and returns resource objects from the enabled packs in their order.
        Map<ResourceLocation, Path> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            for (URL url : Collections.list(roots)) {
                Path data;
                if (url.getProtocol().equals("jar")) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(url.toURI(), Map.of());
                    } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(url.toURI());
                    }
                    data = fs.getPath("/data");
                } else {
                    data = Path.of(url.toURI());
                }
                try (Stream<Path> namespaces = Files.list(data)) {
                    for (Path ns : namespaces.toList()) {
                        Path dir = ns.resolve(folder);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path file : files.filter(f -> f.toString().endsWith(suffix)).toList()) {
                                String rest = dir.relativize(file).toString().replace('\\', '/');
                                found.put(new ResourceLocation(ns.getFileName().toString().replace("/", ""), folder + "/" + rest), file);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }
}
