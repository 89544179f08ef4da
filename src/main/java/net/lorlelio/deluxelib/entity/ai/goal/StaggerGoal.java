package net.lorlelio.deluxelib.entity.ai.goal;

import java.util.EnumSet;

import net.lorlelio.deluxelib.anim.Animatable;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps a mob rooted in place while its animator reports a stagger: stops navigation
 * every tick and holds the MOVE and LOOK flags so other goals using them yield.
 */
public class StaggerGoal extends Goal {

    private final Mob mob;
    private final Animatable<?> animatable;

    public StaggerGoal(@NotNull Mob mob) {
        // Fails at construction so the cast below cannot fail later.
        if (!(mob instanceof Animatable<?>)) {
            throw new IllegalArgumentException(mob.getClass().getName() + " must implement Animatable");
        }
        this.mob = mob;
        this.animatable = (Animatable<?>) mob;
        // Holding MOVE and LOOK makes goals that need those flags yield while staggering; JUMP is
        // left free.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return this.animatable.animator().isStaggering();
    }

    @Override
    public boolean m_8045_() {
        // Continues exactly as long as the animator reports a stagger, with no minimum duration.
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        this.mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        // Stopped again every tick because other code may start a path while the goal runs.
        this.mob.m_21573_().m_26573_();
    }
}
