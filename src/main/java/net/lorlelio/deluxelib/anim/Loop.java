package net.lorlelio.deluxelib.anim;

/**
 * Determines the execution behavior of an animation once it completes its timeline.
 */
public enum Loop {

    /**
     * The animation plays exactly once and concludes.
     */
    PLAY_ONCE,

    /**
     * The animation repeats indefinitely until explicitly stopped or evaluated false by conditions.
     */
    REPEATING;

    /**
     * Convenience method to check if this loop type enforces repetition.
     *
     * @return true if the behavior is {@link #REPEATING}, false otherwise.
     */
    public boolean repeats() {
        // Only REPEATING repeats; the sound and tick logic treats every other value as play-once.
        return this == REPEATING;
    }
}
