package net.lorlelio.deluxelib.network;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.jetbrains.annotations.NotNull;

/**
 * The mod's channel. Each packet class is registered once with its {@link PacketSide}: SERVER
 * packets travel to the server, CLIENT packets to clients.
 */
public final class DeluxeNetwork {

    private static final String PROTOCOL_VERSION = "1";

    private final SimpleChannel channel;
    private int nextId;

    public DeluxeNetwork(@NotNull ResourceLocation name) {
        this.channel = NetworkRegistry.newSimpleChannel(name, () -> PROTOCOL_VERSION,
                PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
    }

    /**
     * Decoding builds an empty packet from the factory and reads its fields into it; handling is
     * left to {@link AbstractNetworkPacket#handle}.
     */
    public <T extends AbstractNetworkPacket<T>> void register(@NotNull Class<T> type, @NotNull Supplier<T> factory) {
        PacketSide side = type.getAnnotation(PacketSide.class);
        if (side == null) {
            throw new IllegalArgumentException(type.getName() + " has no @PacketSide");
        }
        NetworkDirection direction = side.side() == Side.SERVER
                ? NetworkDirection.PLAY_TO_SERVER : NetworkDirection.PLAY_TO_CLIENT;
        channel.messageBuilder(type, nextId++, direction)
                .encoder(AbstractNetworkPacket::encode)
                .decoder(buf -> {
                    T packet = factory.get();
                    packet.decode(buf);
                    return packet;
                })
                .consumerNetworkThread(AbstractNetworkPacket::handle)
                .add();
    }

    /** How many packet classes {@link #register} added. */
    public int packetCount() {
        return nextId;
    }

    @NotNull
    public SimpleChannel channel() {
        return channel;
    }

    public void sendToServer(@NotNull AbstractNetworkPacket<?> packet) {
        channel.sendToServer(packet);
    }

    public void sendToClient(@NotNull ServerPlayer player, @NotNull AbstractNetworkPacket<?> packet) {
        channel.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public void sendToPlayersInLevel(@NotNull ServerLevel level, @NotNull AbstractNetworkPacket<?> packet) {
        for (ServerPlayer player : level.m_6907_()) {
            sendToClient(player, packet);
        }
    }
}
