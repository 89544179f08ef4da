package net.lorlelio.deluxelib.anim;

import org.jetbrains.annotations.NotNull;

public interface IAnimation {
    @NotNull String getName();

    boolean canPlay();

    /**
     * Reports whether another animation may cut this one off while it runs.
     */
    boolean canInterrupt();

    int getPriority();

    int getLayer();

    /**
     * The unit of delta is fixed by the implementing class.
     */
    void tick(int delta);

    /**
     * Called when the animation starts playing.
     */
    void start();

    /**
     * Called when the animation stops playing.
     */
    void stop();

    boolean isPlaying();

    /**
     * Returns the loop type of the animation.
     *
     * @return The loop type of the animation.
     */
    @NotNull Loop getLoop();

    /**
     * Must never return null; EmptyAnimation returns the shared empty data.
     */
    @NotNull AnimData getData();

}
