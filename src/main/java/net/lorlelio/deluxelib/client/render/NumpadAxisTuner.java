package net.lorlelio.deluxelib.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Shared skeleton for a numpad tuner: while active, drives values with the numpad, and acts only when
 * a player exists and no screen is open. {@code KP_0} prints the current values; {@code KP_Decimal}
 * reverts them.
 *
 * <p>Implementers only describe what to tune: {@link #resetValues}, {@link #handleKey}, {@link #status},
 * and {@link #printValues}. Use {@link #nudge} to drive numpad axes.</p>
 */
public abstract class NumpadAxisTuner {

    /** Whether the tuner currently reacts to input. */
    protected boolean active;

    /** Extra gate layered on top of {@code active}; defaults to allowing input. */
    protected boolean canTune(Minecraft mc) {
        // Subclasses override this to add conditions; it runs only after the screen and player
        // checks.
        return true;
    }

    protected abstract void resetValues();

    /** Handles a tuning key; returns {@code true} if it was consumed. */
    protected abstract boolean handleKey(int key);

    /** Applies a signed step to one tuned value. */
    @FunctionalInterface
    public interface Nudge {
        void by(float delta);
    }

    /** One axis bound to the numpad: minus key, plus key, a step, and how to apply it. */
    public record KeyAxis(int decreaseKey, int increaseKey, float step, Nudge nudge) {
        /**
         * The decrease key is checked first, so one key bound to both sides always steps down.
         */
        boolean apply(int key) {
            if (key == decreaseKey) {
                nudge.by(-step);
                return true;
            }
            if (key == increaseKey) {
                nudge.by(step);
                return true;
            }
            return false;
        }
    }

    /** Applies the first matching axis and reports whether the key was consumed. */
    protected static boolean nudge(int key, KeyAxis... axes) {
        for (KeyAxis axis : axes) {
            if (axis.apply(key)) return true;
        }
        return false;
    }

    protected abstract Component status();

    protected abstract void printValues(LocalPlayer player);

    /** Handles a press or repeat while active, with a player present and no screen open. */
    protected final void handleInput(int key, int action) {
        // Key repeats count as presses, so holding a key keeps stepping; releases are ignored.
        if (!active || action == GLFW.GLFW_RELEASE) return;

        Minecraft mc = Minecraft.m_91087_();
        // Returns when a GUI screen is open or there is no local player, so typing in menus never
        // tunes.
        if (mc.f_91080_ != null || mc.f_91074_ == null || !canTune(mc)) return;

        boolean handled = true;
        switch (key) {
            // Printing returns early, so the status line is not refreshed afterwards.
            case GLFW.GLFW_KEY_KP_0 -> {
                printValues(mc.f_91074_);
                return;
            }
            case GLFW.GLFW_KEY_KP_DECIMAL -> resetValues();
            default -> handled = handleKey(key);
        }

        if (handled) {
            // true sends the status to the action bar, not chat.
            mc.f_91074_.m_5661_(status(), true);
        }
    }
}
