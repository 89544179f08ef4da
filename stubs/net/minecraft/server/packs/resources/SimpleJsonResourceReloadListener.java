// Stand-in for the host: SimpleJsonResourceReloadListener, reads every data/<ns>/<directory>/**.json and hands them on.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    public void reload(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        for (Map.Entry<ResourceLocation, Path> entry : manager.m_214159_(directory, ".json").entrySet()) {
            String path = entry.getKey().m_135815_();
            ResourceLocation id = new ResourceLocation(entry.getKey().m_135827_(),
                    path.substring(directory.length() + 1, path.length() - ".json".length()));
            // A failed read or parse ends the whole reload here, where the game logs the bad file
            // and goes on with the rest.
            try (Reader reader = Files.newBufferedReader(entry.getValue())) {
                files.put(id, gson.fromJson(reader, JsonElement.class));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        apply(files, manager, new ProfilerFiller());
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler);
}
