package net.lorlelio.deluxelib.anim;

import org.jetbrains.annotations.NotNull;

/**
 * Defines the general contract or blueprint for an animation.
 * <p>
 * Includes lifecycle methods (start, stop, tick) and basic transition conditions.
 */
public interface Animation {

    /**
     * Returns the unique identifier of the animation.
     *
     * @return The name of the animation.
     */
    @NotNull
    String getName();

    /**
     * Evaluates if the animation is currently eligible to be safely played
     * based on external states or conditional logic.
     *
     * @return true if the animation is ready to be played, false otherwise.
     */
    boolean canPlay();

    /**
     * Determines whether this animation can be interrupted by another animation
     * before it has naturally finished.
     *
     * @return true if it can be interrupted, false if it must play to completion.
     */
    boolean canInterrupt();

    /**
     * Retrieves the priority level of this animation.
     * Among playing animations on the same layer, the lowest value is the current one.
     *
     * @return The animation's priority.
     */
    int getPriority();

    /**
     * Fetches the layer this animation belongs to.
     *
     * @return The layer ID.
     */
    int getLayer();

    /**
     * Advances the internal logic of the animation by one game tick.
     * Evaluates state transitions involving elapsed time.
     *
     * @param tick The current tick.
     */
    void tick(int tick);

    /**
     * Starts the animation.
     */
    void start();

    /**
     * Cleanly concludes the animation execution.
     */
    void stop();

    /**
     * Checks whether this animation is currently active and being executed.
     *
     * @return true if playing, false otherwise.
     */
    boolean isPlaying();

    /**
     * Gets the type of looping behavior used by this animation.
     *
     * @return The {@link Loop} type.
     */
    @NotNull
    Loop getLoop();

    /**
     * Returns the underlying visual representation or data source used by this
     * animation definition.
     *
     * @return The {@link AnimSource} of this animation.
     */
    @NotNull
    AnimSource source();
}
