/*
 * Keeps one live override of a single statue config's x, y, z and scale, changed from the numpad
 * while tuning is on. onKeyInput hands key events to the inherited handleInput, and handleKey maps
 * numpad pairs to per-axis nudges. The static getters that StatueRenderer calls return the
 * override only while tuning is active and the config is the current target. Overrides start null
 * and are filled from the config on first read, so resetValues or a new target falls back to the
 * configured values.
 */
package net.lorlelio.deluxelib.block;

import net.lorlelio.deluxelib.client.render.NumpadAxisTuner;
import net.minecraft.ChatFormatting;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side debug tool that nudges one statue's translation and scale live
 * with the numpad, so the result can be read off as a {@code StatueConfig}
 * entry and committed to the statue's own registration site.
 *
 * <p>Subscribed to {@link InputEvent.Key}.
 */
@Mod.EventBusSubscriber(modid = "deluxelib", value = Dist.CLIENT)
public final class StatueTuner extends NumpadAxisTuner {

    /**
     * The one instance holding all tuning state, since every public entry point is static.
     */
    private static final StatueTuner INSTANCE = new StatueTuner();

    private static final float POS_STEP = 0.02f;
    private static final float SCALE_STEP = 0.05f;

    /**
     * Compared with ==, so only the exact config instance registered in StatueRegistry, which the
     * renderer passes in, matches.
     */
    @Nullable
    private StatueConfig target;
    /**
     * Boxed so that null means not tuned yet, read as the config's own value.
     */
    @Nullable
    private Float x;
    @Nullable
    private Float y;
    @Nullable
    private Float z;
    @Nullable
    private Float scale;

    private StatueTuner() {}

    /** Toggles tuning; returns the new state. */
    public static boolean toggle() {
        // Toggling leaves tuned values in place, so turning tuning back on shows the earlier
        // adjustments.
        INSTANCE.active = !INSTANCE.active;
        return INSTANCE.active;
    }

    /** The statue currently being tuned; switching target resets to its configured values. */
    public static void setTarget(StatueConfig config) {
        // Choosing the same target again keeps its tuned values; only a different instance clears
        // them.
        if (INSTANCE.target != config) {
            INSTANCE.target = config;
            INSTANCE.resetValues();
        }
    }

    public static void reset() {
        INSTANCE.resetValues();
    }

    /** Translation for a statue: tuned value while tuning it, else its configured value. */
    public static float x(StatueConfig config) {
        if (INSTANCE.active && INSTANCE.target == config) {
            // Seeds the override from the config on first read, so nudges start from the
            // configured value.
            if (INSTANCE.x == null) INSTANCE.x = config.x();
            return INSTANCE.x;
        }
        // Inactive tuning or any other config always yields the configured value.
        return config.x();
    }

    public static float y(StatueConfig config) {
        if (INSTANCE.active && INSTANCE.target == config) {
            if (INSTANCE.y == null) INSTANCE.y = config.y();
            return INSTANCE.y;
        }
        return config.y();
    }

    public static float z(StatueConfig config) {
        if (INSTANCE.active && INSTANCE.target == config) {
            if (INSTANCE.z == null) INSTANCE.z = config.z();
            return INSTANCE.z;
        }
        return config.z();
    }

    public static float scale(StatueConfig config) {
        if (INSTANCE.active && INSTANCE.target == config) {
            if (INSTANCE.scale == null) INSTANCE.scale = config.scale();
            return INSTANCE.scale;
        }
        return config.scale();
    }

    @Override
    protected void resetValues() {
        x = null;
        y = null;
        z = null;
        scale = null;
    }

    /** Numpad-only layout: 8/2 Z, 4/6 X, 3/9 Y, 1/7 scale. */
    @Override
    protected boolean handleKey(int key) {
        if (target == null) {
            return false;
        }
        // The checked non-null target is held in a final local for the lambdas to use.
        final var t = target;
        // Each lambda adds the step to the current value read through the getter, which seeds it
        // from the config when null; for example, z of 0.50 and a step of 0.02 give 0.52 or 0.48.
        // Scale is kept at least 0.05, so 0.08 less 0.05 becomes 0.05, not 0.03.
        return nudge(key,
                new KeyAxis(GLFW.GLFW_KEY_KP_8, GLFW.GLFW_KEY_KP_2, POS_STEP, d -> z = z(t) + d),
                new KeyAxis(GLFW.GLFW_KEY_KP_4, GLFW.GLFW_KEY_KP_6, POS_STEP, d -> x = x(t) + d),
                new KeyAxis(GLFW.GLFW_KEY_KP_3, GLFW.GLFW_KEY_KP_9, POS_STEP, d -> y = y(t) + d),
                new KeyAxis(GLFW.GLFW_KEY_KP_1, GLFW.GLFW_KEY_KP_7, SCALE_STEP, d -> scale = Math.max(0.05f, scale(t) + d))
        );
    }

    @Override
    protected Component status() {
        if (target == null) {
            return Component.m_237113_("[STATUE] no target").m_130940_(ChatFormatting.AQUA);
        }
        // Reading through the getters also seeds any override that is still null.
        return Component.m_237113_(String.format("[STATUE:%s] x %.2f | y %.2f | z %.2f | scale %.2f",
                target.name(), x(target), y(target), z(target), scale(target)))
                .m_130940_(ChatFormatting.AQUA);
    }

    /** Single-line, paste-ready args for the tuned statue's pose fields. */
    @Override
    protected void printValues(@NotNull LocalPlayer player) {
        if (target == null) {
            return;
        }
        player.m_213846_(Component.m_237113_(
                "[statuetune] paste over the pose args in the '" + target.name() + "' StatueConfig(...) call at its own registration site:").m_130940_(ChatFormatting.GOLD));
        // Three decimals with an F suffix, in the x, y, z, scale order of the StatueConfig
        // constructor, so the line can replace those arguments directly.
        player.m_213846_(Component.m_237113_(String.format("%.3fF, %.3fF, %.3fF, %.3fF,   // x, y, z, scale", x(target), y(target), z(target), scale(target)))
                .m_130940_(ChatFormatting.GREEN));
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.@NotNull Key event) {
        INSTANCE.handleInput(event.getKey(), event.getAction());
    }

    /** Feedback text describing the tuner's current state. */
    public static Component helpMessage(boolean enabled) {
        // When disabled, the target is not read.
        if (!enabled) {
            return Component.m_237113_("[statuetune] tuner OFF").m_130940_(ChatFormatting.GRAY);
        }
        final String target = INSTANCE.target == null ? "none" : INSTANCE.target.name();
        return Component.m_237113_("[statuetune] tuner ON (target: " + target + ") — NUMPAD: 8/2 Z, 4/6 X, 9/3 Y, 7/1 scale. 0 prints, . resets")
                .m_130940_(ChatFormatting.GOLD);
    }
}
