package net.lorlelio.deluxelib.combat;

/**
 * Reusable poise bar for any {@link Staggerable}. It drains with every poise-staging hit,
 * regenerates after a quiet delay, and signals stagger-break when it empties.
 *
 * <p>Each hit restarts the regen delay; regen resumes after
 * {@link Staggerable#poiseRegenDelayTicks()}.</p>
 */
public final class PoiseTracker {

    private final Staggerable owner;
    private float current;
    private boolean initialized;
    /**
     * MAX_VALUE means "not hit since spawn or reset", so regen starts without a delay. The
     * increment in tick() saturates there instead of overflowing.
     */
    private int ticksSinceHit = Integer.MAX_VALUE;
    /**
     * -1 means nothing is staged. Any value of 0 or more is a real stage, including 0.
     */
    private float stagedPoise = -1f;

    public PoiseTracker(Staggerable owner) {
        this.owner = owner;
    }

    /**
     * Lazy init, so maxPoise() is not read until the owner is fully built.
     */
    private void ensureInit() {
        if (!initialized) {
            current = owner.maxPoise();
            initialized = true;
        }
    }

    /**
     * Apply poise damage. Returns {@code true} when the bar broke — the bar refills and the
     * caller is expected to trigger the stagger (see {@link Staggerable#applyPoiseDamage}).
     */
    public boolean damage(float amount) {
        ensureInit();
        ticksSinceHit = 0;
        current -= amount;
        // A hit that empties the bar refills it at once. Any overflow damage is not carried over.
        if (current <= 0) {
            current = owner.maxPoise();
            return true;
        }
        return false;
    }

    /** Regen + delay bookkeeping — driven once per tick via {@link Staggerable#tickPoise()}. */
    public void tick() {
        ensureInit();
        if (ticksSinceHit < Integer.MAX_VALUE) ticksSinceHit++;
        float max = owner.maxPoise();
        // Example: with defaults at half health, regen is 0.5 × (0.25 + 0.375) = 0.3125 per tick,
        // starting 60 ticks after the last hit.
        if (ticksSinceHit >= owner.poiseRegenDelayTicks() && current < max) {
            float regen = owner.poiseRegenPerTick() * owner.poiseRegenHealthScale();
            current = Math.min(max, current + regen);
        }
    }

    /** Refill the bar and clear the regen delay. */
    public void reset() {
        ensureInit();
        current = owner.maxPoise();
        ticksSinceHit = Integer.MAX_VALUE;
    }

    /** One-shot poise weight for the next hit delivered to this target. */
    public void stagePoise(float amount) { this.stagedPoise = amount; }

    public float consumeStagedPoise() {
        float v = stagedPoise;
        stagedPoise = -1f;
        return v;
    }

    public void clearStagedPoise() { stagedPoise = -1f; }

    /** Current bar value. */
    public float current() {
        ensureInit();
        return current;
    }

    /** Bar fill ratio relative to {@link Staggerable#maxPoise()}. */
    public float fraction() {
        ensureInit();
        // The divisor is floored at 0.01 so a zero max poise cannot divide by zero.
        return current / Math.max(0.01f, owner.maxPoise());
    }
}
