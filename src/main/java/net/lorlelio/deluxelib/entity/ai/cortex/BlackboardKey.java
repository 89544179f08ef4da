package net.lorlelio.deluxelib.entity.ai.cortex;

import net.minecraft.world.phys.Vec3;

/**
 * Handle tipado para leer/escribir el Blackboard sin strings sueltos.
 * Creá las keys como constantes del módulo del mob.
 *
 * <pre>{@code
 * static final BlackboardKey<Integer> COMBO = BlackboardKey.ofInt("combo");
 * static final BlackboardKey<Long> SWING_AT = BlackboardKey.ofLong("swingAt");
 * }</pre>
 */
public record BlackboardKey<T>(String key, T defaultValue) {

    /**
     * defaultValue is what Blackboard.get returns while the board has no entry under this string.
     */
    public static <T> BlackboardKey<T> of(String key, T defaultValue) {
        return new BlackboardKey<>(key, defaultValue);
    }

    public static BlackboardKey<Integer> ofInt(String key) {
        // Typed factories fix the default to the type's zero, or false for booleans.
        return new BlackboardKey<>(key, 0);
    }

    public static BlackboardKey<Long> ofLong(String key) {
        return new BlackboardKey<>(key, 0L);
    }

    public static BlackboardKey<Float> ofFloat(String key) {
        return new BlackboardKey<>(key, 0F);
    }

    public static BlackboardKey<Double> ofDouble(String key) {
        return new BlackboardKey<>(key, 0D);
    }

    public static BlackboardKey<Boolean> ofBool(String key) {
        return new BlackboardKey<>(key, false);
    }

    public static BlackboardKey<String> ofString(String key) {
        return new BlackboardKey<>(key, "");
    }

    public static BlackboardKey<Vec3> ofVec3(String key) {
        return new BlackboardKey<>(key, Vec3.f_82478_);
    }
}
