// Stand-in for the host: Minecraft's DataGenerator, runs the providers added to it into its output folder.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DataGenerator {
    private final PackOutput packOutput;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(Path outputFolder) {
        this.packOutput = new PackOutput(outputFolder);
    }

    public PackOutput getPackOutput() {
        return packOutput;
    }

    /** Adds the provider to the run when toRun is true; returns it either way. */
    public <T extends DataProvider> T addProvider(boolean toRun, T provider) {
        if (toRun) providers.add(provider);
        return provider;
    }

    /** Runs each provider in turn, writing its files, and says how many it wrote. */
    public void run() {
        for (DataProvider provider : providers) {
            AtomicInteger files = new AtomicInteger();
            provider.m_213708_((path, data) -> {
                CachedOutput.f_236016_.m_213871_(path, data);
                files.incrementAndGet();
            }).join();
            System.out.println("[data] " + provider.m_6055_() + ": " + files + " files");
        }
    }
}
