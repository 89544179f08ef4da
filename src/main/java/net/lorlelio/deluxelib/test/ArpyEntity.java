package net.lorlelio.deluxelib.test;

import java.util.EnumSet;

import net.lorlelio.deluxelib.entity.AbstractFlyingEntity;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * The library's own test mount for the arpy possession flow. Left alone it takes off, wanders and
 * lands like any {@link AbstractFlyingEntity}; a player who uses it becomes its controller, and
 * from then on the three arpy packets fly it, make it attack and let it go.
 */
public class ArpyEntity extends AbstractFlyingEntity {

    /** Entity id of the controlling player, or -1 while free. */
    private static final EntityDataAccessor<Integer> DATA_CONTROLLER_ID =
            SynchedEntityData.m_135353_(ArpyEntity.class, EntityDataSerializers.f_135028_);

    /** Blocks per tick along the controller's view while forward is held. */
    private static final double CONTROLLED_SPEED = 0.6;
    /** How far in front of it a controlled attack reaches, in blocks. */
    private static final double ATTACK_REACH = 3.0;

    private boolean controlForward;
    private float controlYaw;
    private float controlPitch;

    public ArpyEntity(EntityType<? extends ArpyEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22280_, 0.6)
                .m_22268_(Attributes.f_22281_, 4.0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new ControlledFlightGoal());
        registerFlightGoals(1, 2, 1);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_CONTROLLER_ID, -1);
    }

    public int getControllerId() {
        return this.f_19804_.m_135370_(DATA_CONTROLLER_ID);
    }

    /** Using a free arpy binds the player to it and puts it in the air. */
    @Override
    protected @NotNull InteractionResult m_6071_(@NotNull Player player, @NotNull InteractionHand hand) {
        if (this.m_9236_().f_46443_ || getControllerId() != -1) return InteractionResult.PASS;
        this.f_19804_.m_135381_(DATA_CONTROLLER_ID, player.m_19879_());
        this.controlYaw = player.m_146908_();
        this.controlPitch = player.m_146909_();
        if (!isFlying()) startAirborne();
        return InteractionResult.SUCCESS;
    }

    /** Flies along the controller's view while forward is held; hovers otherwise. */
    public void setControlState(boolean forward, float yaw, float pitch) {
        this.controlForward = forward;
        this.controlYaw = yaw;
        this.controlPitch = pitch;
    }

    /** Hits the closest living entity within reach in front of the controller's view. */
    public void performControlledAttack() {
        Vec3 look = Vec3.m_82498_(this.controlPitch, this.controlYaw);
        LivingEntity closest = null;
        double best = ATTACK_REACH * ATTACK_REACH;
        for (LivingEntity candidate : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(ATTACK_REACH),
                e -> e != this && e.m_19879_() != getControllerId() && e.m_6084_())) {
            Vec3 to = candidate.m_20182_().m_82546_(this.m_20182_());
            double distance = to.m_82556_();
            // Within 60 degrees of the view: cos 60 = 0.5.
            if (distance < best && to.m_82541_().m_82526_(look) >= 0.5) {
                best = distance;
                closest = candidate;
            }
        }
        this.m_6674_(InteractionHand.MAIN_HAND);
        if (closest != null) this.m_7327_(closest);
    }

    public void stopPossession() {
        this.f_19804_.m_135381_(DATA_CONTROLLER_ID, -1);
        this.controlForward = false;
    }

    /** Holds the MOVE and LOOK flags while controlled, so the wander and landing goals stand aside. */
    private final class ControlledFlightGoal extends Goal {

        private ControlledFlightGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return getControllerId() != -1;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8056_() {
            ArpyEntity.this.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            Entity controller = ArpyEntity.this.m_9236_().m_6815_(getControllerId());
            if (!(controller instanceof Player) || !controller.m_6084_()) {
                stopPossession();
                return;
            }
            // A controlled flight never runs out and never seeks the ground.
            ArpyEntity.this.flightDurationTimer = 0;
            ArpyEntity.this.seekingGround = false;
            ArpyEntity.this.m_146922_(controlYaw);
            ArpyEntity.this.m_146926_(controlPitch);
            ArpyEntity.this.f_20883_ = controlYaw;
            ArpyEntity.this.f_20885_ = controlYaw;
            Vec3 wanted = controlForward
                    ? Vec3.m_82498_(controlPitch, controlYaw).m_82490_(CONTROLLED_SPEED) : Vec3.f_82478_;
            ArpyEntity.this.m_20256_(ArpyEntity.this.m_20184_().m_165921_(wanted, 0.3));
        }
    }
}
