/*
 * Shared base of the server and client packet contexts that keeps the raw event context and
 * answers which logical side received the packet.
 */
package net.lorlelio.deluxelib.network;

import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.NotNull;

public abstract class PacketContext {

    protected final NetworkEvent.Context ctx;

    @NotNull
    public NetworkEvent.Context getRaw() {
        return ctx;
    }

    public boolean isClient() {
        return ctx.getDirection().getReceptionSide().isClient();
    }

    public boolean isServer() {
        return ctx.getDirection().getReceptionSide().isServer();
    }

    public PacketContext(NetworkEvent.Context ctx) {
        this.ctx = ctx;
    }
}
