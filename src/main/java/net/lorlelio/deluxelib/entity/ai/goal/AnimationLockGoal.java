package net.lorlelio.deluxelib.entity.ai.goal;

import java.util.EnumSet;

import net.lorlelio.deluxelib.anim.Animatable;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Goal that locks movement while the mob's animator reports a movement lock.
 *
 * <p>This goal is intentionally non-invasive: it does<br>
 * not change aggro state and only suppresses movement.<br>
 * While the lock is active, every tick<br>
 * the goal forces a full movement freeze by stopping the navigation and zeroing horizontal velocity<br>
 * while preserving vertical velocity.
 */
public class AnimationLockGoal extends Goal {

    private final Mob mob;
    private final Animatable<?> animatable;

    public AnimationLockGoal(@NotNull Mob mob) {
        if (mob instanceof Animatable<?> a) {
            this.mob = mob;
            this.animatable = a;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        } else {
            throw new IllegalArgumentException(mob.getClass().getName() + " must implement Animatable");
        }
    }

    @Override
    public boolean m_8036_() {
        // Checked again on every tick, so the goal ends on the first tick the animator releases
        // the lock.
        return animatable.animator().isMovementLocked();
    }

    @Override
    public boolean m_8045_() {
        return this.m_8036_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        // Also applied on start, so the very first locked tick is already frozen.
        this.plant();
    }

    @Override
    public void m_8037_() {
        this.plant();
    }

    private void plant() {
        this.mob.m_21573_().m_26573_();
        Vec3 v = this.mob.m_20184_();
        // Only the vertical component survives, so the mob keeps falling while it is locked.
        this.mob.m_20334_(0.0, v.f_82480_, 0.0);
    }
}
