/*
 * Carries an animation start or stop from the server to clients for one entity id. write
 * serialises the id, the animation name, the stop flag, and an optional follow-up name preceded by
 * a presence boolean; read mirrors that order exactly. On the client, executeClient resolves the
 * entity and its named BaseAnimation, then either stops it or restarts it from tick zero with its
 * full duration.
 */
package net.lorlelio.deluxelib.network.packet;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.anim.Animation;
import net.lorlelio.deluxelib.anim.BaseAnimation;
import net.lorlelio.deluxelib.network.AbstractNetworkPacket;
import net.lorlelio.deluxelib.network.ClientPacketContext;
import net.lorlelio.deluxelib.network.ExtendedFriendlyByteBuf;
import net.lorlelio.deluxelib.network.PacketSide;
import net.lorlelio.deluxelib.network.Side;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

@PacketSide(side = Side.CLIENT)
public final class AnimationSyncClientboundPacket extends AbstractNetworkPacket<AnimationSyncClientboundPacket> {

    private int entityId;
    private String animationName;
    private boolean stopFlag;
    /**
     * Name of the animation to chain after this one; null means none and travels as a single false
     * presence flag.
     */
    private String next;

    @Override
    protected void read(@NotNull ExtendedFriendlyByteBuf buf) {
        this.entityId = buf.m_130242_();
        this.animationName = buf.m_130277_();
        this.stopFlag = buf.readBoolean();
        // The presence boolean decides whether a second string follows, so this line must stay in
        // step with write; for example, next = null is written as false and read back as null.
        this.next = buf.readBoolean() ? buf.m_130277_() : null;
    }

    @Override
    protected void write(@NotNull ExtendedFriendlyByteBuf buf) {
        buf.m_130130_(this.entityId);
        buf.m_130070_(this.animationName);
        buf.writeBoolean(this.stopFlag);
        if (this.next != null) {
            buf.writeBoolean(true);
            buf.m_130070_(this.next);
        } else {
            buf.writeBoolean(false);
        }
    }

    @Override
    protected void executeClient(@NotNull ClientPacketContext ctx) {
        Level level = ctx.getLevel();
        // With no client level there is nothing to resolve the id against, so the packet is
        // ignored.
        if(level == null) return;

        Entity target = level.m_6815_(this.entityId);
        // Ids with no loaded entity, or entities that are not Animatable, end the handler
        // silently; the same happens below for names that don't resolve to a BaseAnimation.
        if (!(target instanceof Animatable<?> animatable)) return;

        Animation animation = animatable.animator().getByName(this.animationName);
        if (!(animation instanceof BaseAnimation baseAnimation)) return;

        if(this.stopFlag) {
            baseAnimation.stopInternal();
        }else{
            // The start path sets each piece of state directly: playing on, tick 0, and ticks
            // remaining equal to getDuration(), so a repeated packet restarts the animation rather
            // than continuing it.
            baseAnimation.setNextAnimation(next);
            baseAnimation.setPlaying(true);
            baseAnimation.setTick(0);
            baseAnimation.setTicksRemaining(baseAnimation.getDuration());
            // The source is reset before m_216977_ receives the target's f_19797_, so no state
            // from an earlier run carries over.
            baseAnimation.source().reset();
            baseAnimation.source().m_216977_(target.f_19797_);
        }
    }

    public AnimationSyncClientboundPacket(int entityId, String animationName, boolean stopFlag, String next) {
        this.entityId = entityId;
        this.animationName = animationName;
        this.stopFlag = stopFlag;
        this.next = next;
    }
    /**
     * Empty instance whose fields are then filled by read.
     */
    public AnimationSyncClientboundPacket() {}

}
