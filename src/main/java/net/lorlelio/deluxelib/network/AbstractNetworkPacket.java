/*
 * Base for packets whose bytes go through ExtendedFriendlyByteBuf and whose logic runs on the
 * receiving side. encode and decode wrap the raw buffer for the subclass's write and read, which
 * must keep the same field order. handle queues work that calls executeServer or executeClient by
 * reception side, each given a fresh context.
 */
package net.lorlelio.deluxelib.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractNetworkPacket<T extends AbstractNetworkPacket<T>> {

    public void encode(@NotNull FriendlyByteBuf buf) {
        write(new ExtendedFriendlyByteBuf(buf));
    }

    public void decode(@NotNull FriendlyByteBuf buf) {
        read(new ExtendedFriendlyByteBuf(buf));
    }

    public void handle(@NotNull Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        if (canExecute(ctx)) {
            ctx.enqueueWork(() -> {
                if (ctx.getDirection().getReceptionSide().isServer()) {
                    executeServer(new ServerPacketContext(ctx));
                } else {
                    executeClient(new ClientPacketContext(ctx));
                }
            });
        }
        // Runs even when canExecute refused, so a rejected packet is still marked handled, just
        // with no execute call.
        ctx.setPacketHandled(true);
    }

    protected void executeServer(@NotNull ServerPacketContext context) {
    }

    protected void executeClient(@NotNull ClientPacketContext context) {
    }

    protected abstract void read(@NotNull ExtendedFriendlyByteBuf buf);

    protected abstract void write(@NotNull ExtendedFriendlyByteBuf buf);

    protected boolean canExecute(@NotNull NetworkEvent.Context ctx) {
        return true;
    }
}
