// Stand-in for the host: Forge's GatherDataEvent (mod bus), where the data run's mods add their data providers.
package net.minecraftforge.data.event;

import net.minecraft.data.DataGenerator;
import net.minecraftforge.eventbus.api.Event;

public class GatherDataEvent extends Event {
    private final DataGenerator generator;
    private final boolean server;
    private final boolean client;

    public GatherDataEvent(DataGenerator generator, boolean server, boolean client) {
        this.generator = generator;
        this.server = server;
        this.client = client;
    }

    public DataGenerator getGenerator() {
        return generator;
    }

    public boolean includeServer() {
        return server;
    }

    public boolean includeClient() {
        return client;
    }
}
