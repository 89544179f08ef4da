/*
 * Delivers a ShakeProfile and a replace flag from the server to a client, where CameraShaker.play
 * runs it. The static helpers build the packet and send it through DeluxeLib.NETWORK, either to
 * one player or to the players in a level. The overloads without a flag pass replace as false. On
 * the wire the profile encodes itself first and the flag follows, and read decodes in that same
 * order.
 */
package net.lorlelio.deluxelib.network.packet;

import net.lorlelio.deluxelib.DeluxeLib;
import net.lorlelio.deluxelib.camera.ShakeProfile;
import net.lorlelio.deluxelib.client.camera.CameraShaker;
import net.lorlelio.deluxelib.network.AbstractNetworkPacket;
import net.lorlelio.deluxelib.network.ClientPacketContext;
import net.lorlelio.deluxelib.network.ExtendedFriendlyByteBuf;
import net.lorlelio.deluxelib.network.PacketSide;
import net.lorlelio.deluxelib.network.Side;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

@PacketSide(side = Side.CLIENT)
public final class CameraShakeClientboundPacket extends AbstractNetworkPacket<CameraShakeClientboundPacket> {

    private ShakeProfile profile;
    /**
     * Handed unchanged to CameraShaker.play; the helper overloads without this argument send
     * false.
     */
    private boolean replace;

    public CameraShakeClientboundPacket() {}

    public CameraShakeClientboundPacket(ShakeProfile profile, boolean replace) {
        this.profile = profile;
        this.replace = replace;
    }

    public static void sendTo(ServerPlayer player, ShakeProfile profile) {
        sendTo(player, profile, false);
    }

    public static void sendTo(ServerPlayer player, ShakeProfile profile, boolean replace) {
        DeluxeLib.NETWORK.sendToClient(player, new CameraShakeClientboundPacket(profile, replace));
    }

    /**
     * Routes through sendToPlayersInLevel, so the packet goes to the players of the given level
     * rather than to a single player.
     */
    public static void sendAround(ServerLevel level, ShakeProfile profile) {
        sendAround(level, profile, false);
    }

    public static void sendAround(ServerLevel level, ShakeProfile profile, boolean replace) {
        DeluxeLib.NETWORK.sendToPlayersInLevel(level, new CameraShakeClientboundPacket(profile, replace));
    }

    @Override
    protected void read(@NotNull ExtendedFriendlyByteBuf buf) {
        // ShakeProfile.decode must consume exactly what encode wrote, so the boolean read next
        // lines up; reordering either side breaks the stream.
        this.profile = ShakeProfile.decode(buf);
        this.replace = buf.readBoolean();
    }

    @Override
    protected void write(@NotNull ExtendedFriendlyByteBuf buf) {
        this.profile.encode(buf);
        buf.writeBoolean(this.replace);
    }

    @Override
    protected void executeClient(@NotNull ClientPacketContext ctx) {
        // Playback happens entirely on the client; the server learns nothing back from this call.
        CameraShaker.play(this.profile, this.replace);
    }

}
