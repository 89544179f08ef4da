/*
 * Collects camera shake settings in a ShakeProfile.Builder and, on fire, sends the built profile
 * either to one player or around a level. Each of the two static factories sets exactly one of
 * level and player and leaves the other null, and fire picks the target by checking player first.
 * Each setter forwards its value to the builder and returns this, so calls can be chained before
 * fire.
 */
package net.lorlelio.deluxelib.camera;

import java.util.Objects;

import net.lorlelio.deluxelib.math.Interpolation;
import net.lorlelio.deluxelib.network.packet.CameraShakeClientboundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

public final class ScreenShake {

    private final ShakeProfile.Builder builder = ShakeProfile.builder();
    private final ServerLevel level;
    private final ServerPlayer player;
    /**
     * Sent along with the profile on every fire; it stays false unless replacing() is called, and
     * nothing here sets it back to false.
     */
    private boolean replace = false;

    private ScreenShake(ServerLevel level, ServerPlayer player) {
        this.level = level;
        this.player = player;
    }

    public static @NotNull ScreenShake around(@NotNull ServerLevel level) {
        return new ScreenShake(Objects.requireNonNull(level, "level"), null);
    }

    public static @NotNull ScreenShake forPlayer(@NotNull ServerPlayer player) {
        return new ScreenShake(null, Objects.requireNonNull(player, "player"));
    }

    /**
     * Every setter from here down hands its value to the shared builder unchanged; they can be
     * called in any order before fire.
     */
    public ScreenShake duration(int ticks) {
        builder.durationTicks(ticks);
        return this;
    }

    public ScreenShake fadeIn(int ticks) {
        builder.fadeInTicks(ticks);
        return this;
    }

    public ScreenShake fadeOut(int ticks) {
        builder.fadeOutTicks(ticks);
        return this;
    }

    public ScreenShake frequency(float value) {
        builder.frequency(value);
        return this;
    }

    public ScreenShake octaves(int value) {
        builder.octaves(value);
        return this;
    }

    public ScreenShake persistence(float value) {
        builder.persistence(value);
        return this;
    }

    public ScreenShake lacunarity(float value) {
        builder.lacunarity(value);
        return this;
    }

    public ScreenShake easing(Interpolation easing) {
        builder.easing(easing);
        return this;
    }

    public ScreenShake amplitude(float uniform) {
        builder.amplitude(uniform);
        return this;
    }

    public ScreenShake amplitude(float x, float y, float z) {
        builder.amplitude(x, y, z);
        return this;
    }

    public ScreenShake seed(long value) {
        builder.seed(value);
        return this;
    }

    public ScreenShake replacing() {
        this.replace = true;
        return this;
    }

    /**
     * The profile is built at call time, so fire may be called more than once on the same
     * instance, and settings changed between calls apply to the next send.
     */
    public void fire() {
        ShakeProfile profile = builder.build();
        if (player != null) {
            CameraShakeClientboundPacket.sendTo(player, profile, replace);
        } else {
            CameraShakeClientboundPacket.sendAround(level, profile, replace);
        }
    }
}
