// Stand-in for the host: DataProvider, a data generator that writes files.
package net.minecraft.data;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

public interface DataProvider {
    CompletableFuture<?> m_213708_(CachedOutput output);

    String m_6055_();

    /** Writes pretty-printed JSON. */
    static CompletableFuture<?> m_253162_(CachedOutput output, JsonElement json, Path path) {
        // Gson keeps each object's key order here, while the game's saveStable sorts keys.
        return CompletableFuture.runAsync(() -> {
            try {
                output.m_213871_(path, new GsonBuilder().setPrettyPrinting().create().toJson(json).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }
}
