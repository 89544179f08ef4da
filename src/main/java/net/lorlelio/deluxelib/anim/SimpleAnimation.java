package net.lorlelio.deluxelib.anim;

import org.jetbrains.annotations.NotNull;

/**
 * A plain animation that uses the default behaviour of {@link BaseAnimation}.
 */
public class SimpleAnimation extends BaseAnimation {

    /**
     * Layer comes before priority here, matching the BaseAnimation constructor order.
     */
    public SimpleAnimation(@NotNull String name, @NotNull AnimData data, @NotNull Loop loop, int layer, int priority, float duration) {
        super(name, data, loop, layer, priority, duration);
    }
}
