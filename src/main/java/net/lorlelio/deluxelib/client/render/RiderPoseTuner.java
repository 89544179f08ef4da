/*
 * An in-game tool for tuning an extra translation and rotation on the local player's rider
 * transform using numpad keys. The riderpose command toggles it, and all its state lives in static
 * fields. RiderPassengerLayer calls apply after the handler's transform. onKey edits the offset or
 * rotation and shows the new values to the player. Keypad 0 prints the values as pose-stack code
 * in chat, ready to copy into a handler.
 */
package net.lorlelio.deluxelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
public final class RiderPoseTuner {

    /**
     * Distance moved along one axis for each key press.
     */
    private static final float POS_STEP = 0.05f;

    /**
     * Degrees added for each key press in rotate mode.
     */
    private static final float ROT_STEP = 5f;

    /**
     * Gates both apply and onKey; reset leaves it unchanged.
     */
    private static boolean active = false;

    /**
     * Chooses which nudge method the numpad keys drive.
     */
    private static boolean rotateMode = false;

    private static final Vector3f offset = new Vector3f();

    /**
     * Angles in degrees: x is pitch, y is yaw and z is roll, applied in the order y, x, z.
     */
    private static final Vector3f rotation = new Vector3f();

    private RiderPoseTuner() {
    }

    public static boolean toggle() {
        active = !active;
        return active;
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Zeroes offset and rotation but keeps active and rotateMode as they were.
     */
    public static void reset() {
        offset.zero();
        rotation.zero();
    }

    public static void apply(@NotNull PoseStack poseStack) {
        if (!active) return;
        // The translation comes first, so the rotations pivot around the shifted origin. Zero
        // angles are skipped.
        poseStack.m_252880_(offset.x, offset.y, offset.z);
        if (rotation.y != 0f) poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation.y));
        if (rotation.x != 0f) poseStack.m_252781_(Axis.f_252529_.m_252977_(rotation.x));
        if (rotation.z != 0f) poseStack.m_252781_(Axis.f_252403_.m_252977_(rotation.z));
    }

    public static void onKey(int key, int action) {
        // Key releases are ignored so each press counts once, while held-key repeats still nudge
        // again.
        if (!active || action == GLFW.GLFW_RELEASE) return;

        Minecraft mc = Minecraft.m_91087_();
        // Does nothing while a screen is open, so typing in menus or chat does not move the rider.
        if (mc.f_91080_ != null) return;
        // Needs a local player who is riding something.
        if (mc.f_91074_ == null || !mc.f_91074_.m_20159_()) return;

        boolean changed = true;
        switch (key) {
            case GLFW.GLFW_KEY_KP_5 -> {
                // changed stays true, so the status line shows the new mode.
                rotateMode = !rotateMode;
            }
            case GLFW.GLFW_KEY_KP_0 -> {
                print(mc.f_91074_);
                // Returns without the status line because print sends its own chat lines.
                return;
            }
            case GLFW.GLFW_KEY_KP_DECIMAL -> reset();
            // Example: in MOVE mode KP_8 lowers offset.z by 0.05. Keys the nudge methods don't
            // handle return false, so no message is sent.
            default -> changed = rotateMode ? nudgeRotation(key) : nudgeOffset(key);
        }

        if (changed) {
            mc.f_91074_.m_5661_(status(), true);
        }
    }

    private static boolean nudgeOffset(int key) {
        switch (key) {
            case GLFW.GLFW_KEY_KP_8 -> offset.z -= POS_STEP;
            case GLFW.GLFW_KEY_KP_2 -> offset.z += POS_STEP;
            case GLFW.GLFW_KEY_KP_4 -> offset.x -= POS_STEP;
            case GLFW.GLFW_KEY_KP_6 -> offset.x += POS_STEP;
            case GLFW.GLFW_KEY_KP_9 -> offset.y -= POS_STEP;
            case GLFW.GLFW_KEY_KP_3 -> offset.y += POS_STEP;
            default -> {
                return false;
            }
        }
        return true;
    }

    private static boolean nudgeRotation(int key) {
        switch (key) {
            // 8/2 drive pitch, 4/6 yaw and 7/1 roll, matching the help text.
            case GLFW.GLFW_KEY_KP_8 -> rotation.x -= ROT_STEP;
            case GLFW.GLFW_KEY_KP_2 -> rotation.x += ROT_STEP;
            case GLFW.GLFW_KEY_KP_4 -> rotation.y -= ROT_STEP;
            case GLFW.GLFW_KEY_KP_6 -> rotation.y += ROT_STEP;
            case GLFW.GLFW_KEY_KP_7 -> rotation.z -= ROT_STEP;
            case GLFW.GLFW_KEY_KP_1 -> rotation.z += ROT_STEP;
            default -> {
                return false;
            }
        }
        return true;
    }

    private static Component status() {
        // Example: move mode with offset (0, 0.1, -0.05) shows "[MOVE] pos 0.00 0.10 -0.05 | rot 0
        // 0 0".
        return Component.m_237113_(String.format(
                        "[%s] pos %.2f %.2f %.2f | rot %.0f %.0f %.0f",
                        rotateMode ? "ROTATE" : "MOVE",
                        offset.x, offset.y, offset.z,
                        rotation.x, rotation.y, rotation.z))
                .m_130940_(rotateMode ? ChatFormatting.AQUA : ChatFormatting.YELLOW);
    }

    private static void print(@NotNull Player player) {
        StringBuilder code = new StringBuilder();
        // Mirrors apply: the translate is always written, then only non-zero rotations in y, x, z
        // order, with three decimals for position and one for degrees.
        code.append(String.format("poseStack.translate(%.3fF, %.3fF, %.3fF);",
                offset.x, offset.y, offset.z));
        if (rotation.y != 0f) code.append(String.format(" mulPose(Axis.YP, %.1f°);", rotation.y));
        if (rotation.x != 0f) code.append(String.format(" mulPose(Axis.XP, %.1f°);", rotation.x));
        if (rotation.z != 0f) code.append(String.format(" mulPose(Axis.ZP, %.1f°);", rotation.z));

        player.m_5661_(Component.m_237113_("[riderpose] additional transform on top of applyRiderTransform:")
                .m_130940_(ChatFormatting.GOLD), false);
        player.m_5661_(Component.m_237113_(code.toString()).m_130940_(ChatFormatting.GREEN), false);
    }

    /**
     * nowActive is the value toggle has just returned.
     */
    public static Component helpMessage(boolean nowActive) {
        if (!nowActive) {
            return Component.m_237113_("[riderpose] tuner OFF").m_130940_(ChatFormatting.GRAY);
        }
        return Component.m_237113_("[riderpose] tuner ON — mount and use the NUMPAD: "
                        + "8/2 fwd/back, 4/6 left/right, 9/3 up/down, "
                        + "5 toggles rotate mode (then 8/2 pitch, 4/6 yaw, 7/1 roll), "
                        + "0 prints code, . resets")
                .m_130940_(ChatFormatting.GOLD);
    }
}
