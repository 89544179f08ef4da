/*
 * Sums noise offsets from a queue of shake layers into one camera move each frame. play enqueues a
 * layer per ShakeProfile, or first drops every queued layer when replace is set. applyIfPresent
 * first purges expired layers, then samples the rest; a layer fixes its start tick and dimension
 * on its first sample. The summed offset is clamped per axis to plus or minus MAX_OFFSET and
 * applied through the CameraInvoker cast.
 */
package net.lorlelio.deluxelib.client.camera;

import java.util.ArrayDeque;

import net.lorlelio.deluxelib.camera.ShakeProfile;
import net.lorlelio.deluxelib.mixin.client.CameraInvoker;
import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Layered, additive camera shake with FBM value-noise.
 * Applies offsets via CameraInvoker.deluxelib$move(...).
 */
public final class CameraShaker {
    /**
     * A layer leaves only when isExpired reports it, or when clear or a replacing play empties the
     * deque.
     */
    private static final ArrayDeque<ActiveShake> ACTIVE =
        new ArrayDeque<>();

    /**
     * While startTick holds this sentinel the layer has not been sampled, and isExpired treats it
     * as live.
     */
    private static final long UNSTARTED = Long.MIN_VALUE; // marker as long
    /**
     * Caps each axis of the summed offset; for example, three layers giving 2.0 each on x sum to
     * 6.0 but move only 4.0.
     */
    private static final float MAX_OFFSET = 4.0f;

    private CameraShaker() {}

    public static void play(ShakeProfile profile) {
        play(profile, false);
    }

    public static void play(ShakeProfile profile, boolean replace) {
        if (profile == null) return;
        // Replaced layers stop at once instead of fading out.
        if (replace) ACTIVE.clear();
        ACTIVE.addLast(new ActiveShake(profile));
    }

    public static void clear() {
        ACTIVE.clear();
    }

    public static void applyIfPresent(Player player, Camera camera, float partialTick) {
        if (player == null || camera == null || ACTIVE.isEmpty()) return;

        Level level = player.m_9236_();

        // purge finished layers
        ACTIVE.removeIf(active -> active.isExpired(level, partialTick));
        // If every layer just expired, the camera is not moved at all.
        if (ACTIVE.isEmpty()) return;

        // accumulate in double, then clamp to +-MAX_OFFSET before moving
        double ox = 0.0, oy = 0.0, oz = 0.0;
        for (ActiveShake active : ACTIVE) {
            Offset o = active.sample(level, partialTick);
            ox += o.x; oy += o.y; oz += o.z;
        }

        // The clamp works on the float-cast sum, and the result is widened back to double.
        ox = Mth.m_14036_((float) ox, -MAX_OFFSET, +MAX_OFFSET);
        oy = Mth.m_14036_((float) oy, -MAX_OFFSET, +MAX_OFFSET);
        oz = Mth.m_14036_((float) oz, -MAX_OFFSET, +MAX_OFFSET);

        ((CameraInvoker) camera).deluxelib$move(ox, oy, oz);
    }

    private static final class ActiveShake {
        private final ShakeProfile profile;
        /**
         * Set together with dimension on the first sample, so dimension stays null until then.
         */
        private long startTick = UNSTARTED;          // keep as long
        private ResourceKey<Level> dimension;

        private ActiveShake(ShakeProfile profile) {
            this.profile = profile;
        }

        private void ensureStarted(Level level) {
            if (startTick == UNSTARTED) {
                startTick = level.m_46467_();
                dimension = level.m_46472_();
            }
        }

        private boolean isExpired(Level level, float partialTick) {
            // A missing level expires every layer.
            if (level == null) return true;
            if (startTick == UNSTARTED) return false;
            // dimension key comparison
            if (level.m_46472_() != dimension) return true;

            // Example: a layer started at tick 100, now at tick 130 with partial tick 0.5, has
            // elapsed 30.5, so a 30-tick profile is expired.
            float elapsed = (level.m_46467_() - startTick) + partialTick;
            return elapsed >= profile.durationTicks();
        }

        private Offset sample(Level level, float partialTick) {
            ensureStarted(level);

            // dimension key comparison
            if (level.m_46472_() != dimension) {
                return Offset.ZERO;
            }

            float t = (level.m_46467_() - startTick) + partialTick;
            float envelope = envelope(t);
            if (envelope <= 0f) return Offset.ZERO;

            // Ticks become seconds at 20 per second and are scaled by frequency; for example, t=10
            // with frequency 4 gives time 2.0.
            float time = (t / 20.0f) * profile.frequency();
            // Each axis XORs the seed with a different constant, so the three axes follow separate
            // noise curves from one profile seed.
            float nx = fbm(profile.seed() ^ 0xA2F1D3B4C5L, time) * profile.amplitudeX() * envelope;
            float ny = fbm(profile.seed() ^ 0xC7E91F2A33L,  time) * profile.amplitudeY() * envelope;
            float nz = fbm(profile.seed() ^ 0x9B1C4D5E66L,  time) * profile.amplitudeZ() * envelope;

            return new Offset(nx, ny, nz);
        }

        /**
         * Multiplies a linear fade-in by a linear fade-out and shapes the product with the
         * profile's easing. Example with duration 40 and both fades 10: base is 0.5 at t=5, 1 at
         * t=20, 0.5 at t=35, and 0 from t=40.
         */
        private float envelope(float t) {
            float duration = profile.durationTicks();

            float fadeIn = 1f;
            if (profile.fadeInTicks() > 0) {
                fadeIn = Mth.m_14036_(t / profile.fadeInTicks(), 0f, 1f);
            }

            float fadeOut = 1f;
            if (profile.fadeOutTicks() > 0) {
                fadeOut = Mth.m_14036_((duration - t) / profile.fadeOutTicks(), 0f, 1f);
            }

            float base = Mth.m_14036_(fadeIn * fadeOut, 0f, 1f);
            return profile.easing().interpolate(0f, 1f, base);
        }

        /**
         * Divides the weighted sum by the total amplitude, so with non-negative persistence the
         * result stays within [-1, 1); for example, 2 octaves at persistence 0.5 give norm 1.5.
         * With zero octaves it returns 0.
         */
        private float fbm(long seed, float time) {
            float amp = 1f, freq = 1f, sum = 0f, norm = 0f;
            for (int i = 0; i < profile.octaves(); i++) {
                // Offsetting the seed per octave gives each octave its own lattice values.
                sum += valueNoise(seed + i * 0x9E3779B97F4A7C15L, time * freq) * amp;
                norm += amp;
                amp  *= profile.persistence();
                freq *= profile.lacunarity();
            }
            return norm > 0f ? (sum / norm) : 0f;
        }
    }

    /**
     * Example: x=2.25 gives i0=2, frac 0.25 and smoothstep weight 0.15625 between the lattice
     * values n0 and n1.
     */
    private static float valueNoise(long seed, float x) {
        int i0 = Mth.m_14143_(x);
        float frac = x - i0;

        float n0 = hashSigned(seed + i0);
        float n1 = hashSigned(seed + i0 + 1);

        float t = frac * frac * (3f - 2f * frac); // smoothstep
        return Mth.m_14179_(t, n0, n1);
    }

    /**
     * Scrambles the seed with shift-xor and multiply rounds, then maps its top 24 bits to [-1, 1).
     */
    private static float hashSigned(long seed) {
        long z = seed;
        z ^= (z >>> 33);
        z *= 0xff51afd7ed558ccdL;
        z ^= (z >>> 33);
        z *= 0xc4ceb9fe1a85ec53L;
        z ^= (z >>> 33);
        // 24 bits fit exactly in a float mantissa, so unit is evenly spaced over [0, 1).
        int u24 = (int)(z >>> 40);
        float unit = u24 / (float)(1 << 24);
        return unit * 2f - 1f;
    }

    /**
     * Components are doubles, so the layer sums in applyIfPresent add up in double before the
     * clamp.
     */
    private record Offset(double x, double y, double z) {
        static final Offset ZERO = new Offset(0.0, 0.0, 0.0);
    }
}
