// Stand-in for the host: Connection, the in-memory link between the integrated server and the client.
// What one side sends arrives at the start of the other side's next tick.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;

public class Connection {
    private static Connection local;
    private final ServerPlayer player;
    private final Deque<Runnable> toServer = new ArrayDeque<>();
    private final Deque<Runnable> toClient = new ArrayDeque<>();
    private ClientGamePacketListener clientListener;

    public Connection(ServerPlayer player) {
        this.player = player;
        player.connection = this;
    }

    /** The server's side of the link. */
    public ServerPlayer player() {
        return player;
    }

    /** The client's connection, or null when no player has joined. */
    public static Connection local() {
        return local;
    }

    public static void setLocal(Connection connection) {
        local = connection;
    }

    public void sendToServer(Runnable arrival) {
        toServer.add(arrival);
    }

    public void sendToClient(Runnable arrival) {
        if (clientListener != null) toClient.add(arrival);
    }

    /** The client's side of the link, once a client has joined. */
    public ClientGamePacketListener clientListener() {
        return clientListener;
    }

    public void setClientListener(ClientGamePacketListener clientListener) {
        this.clientListener = clientListener;
    }

    public void sendChat(Component message, boolean actionBar) {
        sendToClient(() -> clientListener.handleSystemChat(message, actionBar));
    }

    public void handleServerbound() {
        drain(toServer);
    }

    public void handleClientbound() {
        drain(toClient);
    }

    private static void drain(Deque<Runnable> queue) {
        for (int n = queue.size(); n > 0; n--) {
            queue.poll().run();
        }
    }
}
