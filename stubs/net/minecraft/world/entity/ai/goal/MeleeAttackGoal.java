// Stand-in for the host: MeleeAttackGoal. Paths to the target, looks at it, and attacks when in reach and off cooldown.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob f_25540_;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextPathRecalculation;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.f_25540_ = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = f_25540_.m_5448_();
        // Minecraft also needs a path to the target or the target within reach, and checks this at
        // most once every 20 game ticks.
        return target != null && target.m_6084_();
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_25540_.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        return followingTargetEvenIfNotSeen || !f_25540_.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_() {
        f_25540_.m_21573_().m_5624_(f_25540_.m_5448_(), speedModifier);
        f_25540_.m_21561_(true);
        this.ticksUntilNextPathRecalculation = 0;
        this.ticksUntilNextAttack = 0;
    }

    @Override
    public void m_8041_() {
        f_25540_.m_21561_(false);
        f_25540_.m_21573_().m_26573_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = f_25540_.m_5448_();
        if (target == null) return;
        f_25540_.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double distSqr = f_25540_.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        // Minecraft recalculates only when the mob sees the target or follows unseen ones, and
        // only after the target moved a block or on a 5% chance.
        if (--ticksUntilNextPathRecalculation <= 0) {
            this.ticksUntilNextPathRecalculation = 4 + f_25540_.m_217043_().m_188503_(7);
            if (distSqr > 1024.0) this.ticksUntilNextPathRecalculation += 10;
            else if (distSqr > 256.0) this.ticksUntilNextPathRecalculation += 5;
            if (!f_25540_.m_21573_().m_5624_(target, speedModifier)) this.ticksUntilNextPathRecalculation += 15;
            this.ticksUntilNextPathRecalculation = m_183277_(ticksUntilNextPathRecalculation);
        }
        this.ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        m_6739_(target, distSqr);
    }

    protected void m_6739_(LivingEntity enemy, double distToEnemySqr) {
        if (distToEnemySqr <= m_6639_(enemy) && ticksUntilNextAttack <= 0) {
            m_25563_();
            f_25540_.m_6674_(InteractionHand.MAIN_HAND);
            f_25540_.m_7327_(enemy);
        }
    }

    protected void m_25563_() {
        this.ticksUntilNextAttack = m_183277_(20);
    }

    protected double m_6639_(LivingEntity target) {
        return f_25540_.m_20205_() * 2.0F * f_25540_.m_20205_() * 2.0F + target.m_20205_();
    }
}
