package net.lorlelio.deluxelib.anim;

import org.jetbrains.annotations.NotNull;

/**
 * The general-purpose {@link Animation}: a named timeline on one layer at one priority,
 * with everything {@link BaseAnimation} offers.
 */
public class StandardAnimation extends BaseAnimation {
    /**
     * All behaviour comes from BaseAnimation; this class only makes it constructible.
     */
    public StandardAnimation(@NotNull String name, @NotNull AnimSource data, @NotNull Loop loop, int layer, int priority, float duration) {
        super(name, data, loop, layer, priority, duration);
    }
}
