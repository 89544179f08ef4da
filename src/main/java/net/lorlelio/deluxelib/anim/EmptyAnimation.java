/*
 * Provides a no-op animation, shared through INSTANCE, whose start, tick and stop do nothing and
 * whose getters return fixed values instead of reading the constructor arguments.
 */
package net.lorlelio.deluxelib.anim;

import org.jetbrains.annotations.NotNull;

/**
 * This is an empty animation that does nothing.
 */
public final class EmptyAnimation extends BaseAnimation {

    public static final EmptyAnimation INSTANCE = new EmptyAnimation();

    public EmptyAnimation() {
        // Passes an empty name, the shared EMPTY_DATA, loop ONCE, layer and priority of -1 and
        // zero duration, in the order SimpleAnimation's constructor names them.
        super("", MobAnimator.EMPTY_DATA, Loop.ONCE,-1, -1, 0);
    }

    @Override
    public @NotNull String getName() {
        return "empty";
    }

    @Override
    public boolean canPlay() {
        return true;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public @NotNull Loop getLoop() {
        return Loop.ONCE;
    }

    @Override
    public @NotNull AnimData getData() {
        return MobAnimator.EMPTY_DATA;
    }

    @Override
    public void start() {
    }

    @Override
    public void tick(int delta) {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean canInterrupt() {
        return true;
    }

    @Override
    public int getPriority() {
        return -1;
    }

    @Override
    public int getLayer() {
        return -1;
    }

    @Override
    public @NotNull String toString() {
        return "Empty Animation";
    }
}
