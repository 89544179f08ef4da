/*
 * Carries an animation start or stop request from a client to the server, using the same wire
 * layout as AnimationSyncClientboundPacket. executeServer resolves the entity, requires the sender
 * to be that entity, its controller or its owner, and looks up the BaseAnimation by name. It
 * applies the change on the server and then calls syncPlay or syncStop on the target, so the
 * server's decision is announced. A start that canPlay rejects is turned into a stop.
 */
package net.lorlelio.deluxelib.network.packet;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.anim.Animation;
import net.lorlelio.deluxelib.anim.BaseAnimation;
import net.lorlelio.deluxelib.entity.possession.Possessable;
import net.lorlelio.deluxelib.network.AbstractNetworkPacket;
import net.lorlelio.deluxelib.network.ExtendedFriendlyByteBuf;
import net.lorlelio.deluxelib.network.PacketSide;
import net.lorlelio.deluxelib.network.ServerPacketContext;
import net.lorlelio.deluxelib.network.Side;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

@PacketSide(side = Side.SERVER)
public final class AnimationSyncServerPacket extends AbstractNetworkPacket<AnimationSyncServerPacket> {

    private int entityId;
    private String animationName;
    private boolean stopFlag;
    private String next;

    @Override
    protected void read(@NotNull ExtendedFriendlyByteBuf buf) {
        this.entityId = buf.m_130242_();
        this.animationName = buf.m_130277_();
        this.stopFlag = buf.readBoolean();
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
    protected void executeServer(@NotNull ServerPacketContext ctx) {
        Level level = ctx.level;
        // With no server level there is nothing to look the id up in, so the request is dropped.
        if(level == null) return;

        Entity target = level.m_6815_(this.entityId);
        // In the permission test below, the controller is compared by the sender's entity id from
        // m_19879_ and the owner by UUID; any one match, or the target being the sender, lets the
        // request through.
        if (!(target instanceof Animatable<?> animatable)) return;
        // Only the sender itself, or an entity it controls or owns, may be animated from its client.
        if (target != ctx.player && !(target instanceof Possessable possessable
                && (possessable.getControllerId() == ctx.player.m_19879_()
                || ctx.player.m_20148_().equals(possessable.getOwnerUUID())))) return;

        Animation animation;
        // Any exception from the lookup drops the request instead of escaping the packet handler.
        try{
            animation = animatable.animator().getByName(this.animationName);
        }catch (Exception exception) {
            return;
        }
        if (!(animation instanceof BaseAnimation baseAnimation)) return;

        if(this.stopFlag) {
            baseAnimation.stopInternal();
            // The stop is applied on the server first and then announced through syncStop.
            baseAnimation.syncStop((LivingEntity) target);
        }else{
            // When canPlay is false, the server answers with syncStop instead, so the request
            // still gets an announced outcome rather than none.
            if(baseAnimation.canPlay()) {
                baseAnimation.setNextAnimation(next);
                baseAnimation.startInternal();
                // The same name and next are forwarded, so receivers chain the same follow-up
                // animation.
                baseAnimation.syncPlay((LivingEntity) target, this.animationName, this.next);
            } else {
                baseAnimation.syncStop((LivingEntity) target);
            }
        }
    }

    public AnimationSyncServerPacket(int entityId, String animationName, boolean stopFlag, String next) {
        this.entityId = entityId;
        this.animationName = animationName;
        this.stopFlag = stopFlag;
        this.next = next;
    }
    public AnimationSyncServerPacket() {}

}
