package net.lorlelio.deluxelib.anim;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a play condition for an animation.
 * This interface is used to determine whether an animation can play.
 */
@FunctionalInterface
public interface IPlayCondition {
    /**
     * Receives the animation being checked so one condition can serve several animations.
     */
    boolean canPlay(@NotNull BaseAnimation animation);
}
