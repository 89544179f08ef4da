package net.lorlelio.deluxelib.combat;

/**
 * Poise for hits dealt by non-player mobs, scaled from the hit's damage amount by the
 * {@code mobPoisePerDamage} multiplier.
 */
public final class MobPoise {

    /**
     * Poise a mob's hit stages on its target. Zero for non-positive, NaN or infinite amounts.
     */
    public static float fromDamage(float amount, double poisePerDamage) {
        // The check !(amount > 0) also rejects NaN. Example: 6 damage at 0.5 poise per damage
        // gives 3 poise.
        if (!(amount > 0) || Float.isInfinite(amount)) return 0f;
        return (float) (amount * poisePerDamage);
    }

    private MobPoise() {}
}
