// Stand-in for the host: Forge's PacketDistributor, whom a packet sent from the server goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketTarget with(Supplier<ServerPlayer> player) {
        return new PacketTarget(() -> List.of(player.get()));
    }

    public record PacketTarget(Supplier<List<ServerPlayer>> players) {
    }
}
