// Stand-in for the host: Forge's SimpleChannel. A message is encoded into a FriendlyByteBuf, carried over the
// in-memory Connection, decoded and handled on the other side.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    private record Message<M>(int index, Class<M> type, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(type, index, direction);
    }

    /**
     * Only consumerNetworkThread is offered; Forge's builder also has consumerMainThread.
     */
    public final class MessageBuilder<M> {
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, int index, NetworkDirection direction) {
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
            Message<M> message = new Message<>(index, type, direction, encoder, decoder, consumer);
            messages.put(type, message);
            byIndex.put(index, message);
        }
    }

    /** Encodes a message into a buffer as it would go on the wire: its index, then its fields. */
    @SuppressWarnings("unchecked")
    public <M> FriendlyByteBuf toBuffer(M message) {
        Message<M> registered = (Message<M>) messages.get(message.getClass());
        if (registered == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(registered.index());
        registered.encoder().accept(message, buf);
        return buf;
    }

    /** Decodes what toBuffer wrote, and checks the message may travel that way. */
    public Object fromBuffer(FriendlyByteBuf buf, NetworkDirection direction) {
        Message<?> registered = byIndex.get(buf.m_130242_());
        if (registered == null) throw new IllegalStateException("Unknown message index on " + name);
        if (registered.direction() != direction) {
            throw new IllegalStateException(registered.type().getSimpleName() + " cannot be sent " + direction);
        }
        return registered.decoder().apply(buf);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        M message = (M) fromBuffer(buf, direction);
        Message<M> registered = (Message<M>) messages.get(message.getClass());
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        registered.consumer().accept(message, () -> context);
        // Forge runs the handler on the network thread and enqueued work later on the main thread;
        // here both run within this call, the queued work right after the handler returns.
        context.runQueuedWork();
    }

    public <M> void sendToServer(M message) {
        Connection connection = Connection.local();
        if (connection == null) return;
        FriendlyByteBuf buf = toBuffer(message);
        connection.sendToServer(() -> deliver(buf, NetworkDirection.PLAY_TO_SERVER, connection.player()));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players().get()) {
            Connection connection = player.connection;
            if (connection == null) continue;
            FriendlyByteBuf buf = toBuffer(message);
            connection.sendToClient(() -> deliver(buf, NetworkDirection.PLAY_TO_CLIENT, null));
        }
    }
}
