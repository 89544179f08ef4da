package net.lorlelio.deluxelib.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Ajustes de servidor compartidos de DeluxeLib.
 */
public final class DeluxeServerConfig {
    /**
     * Especificación completa de la config de servidor.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Cuánto aguante drena el golpe de un mob por cada punto de daño; un golpe bloqueado drena la mitad.
     *
     * 0 = los mobs nunca drenan aguante.
     */
    public static final ForgeConfigSpec.DoubleValue MOB_POISE_PER_DAMAGE;

    static {
        final ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.push("poise");

        // The range is 0.0 to 10.0 and the value is read live on each call, so a change takes
        // effect without a restart.
        MOB_POISE_PER_DAMAGE = builder
                .comment(
                        "Poise a mob's hit drains per point of damage. A blocked hit drains half.",
                        "0 = mobs never drain poise. A player's hit keeps its weapon-based poise.",
                        "Takes effect immediately."
                )
                .defineInRange("mob_poise_per_damage", 1.0, 0.0, 10.0);

        builder.pop();

        SPEC = builder.build();
    }

    /**
     * Drenaje de aguante por punto de daño del golpe de un mob, o el valor por defecto si la config aún no está cargada.
     */
    public static double mobPoisePerDamage() {
        // Before the server config loads, get() cannot be read, so callers fall back to the
        // default of 1.0 instead of failing at startup or during datagen.
        return SPEC.isLoaded() ? MOB_POISE_PER_DAMAGE.get() : MOB_POISE_PER_DAMAGE.getDefault();
    }

    private DeluxeServerConfig() {
    }
}
