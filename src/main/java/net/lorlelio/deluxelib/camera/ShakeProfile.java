/*
 * Holds one camera shake's timing, noise settings, per-axis amplitude and seed as values fixed at
 * construction. A Builder starts from defaults, callers change what they need, and build copies
 * every value into a new profile. encode and decode carry a profile over the network. decode reads
 * through the same builder, so each field must be read in the order encode writes it, and adding a
 * field means changing both.
 */
package net.lorlelio.deluxelib.camera;

import java.util.concurrent.ThreadLocalRandom;

import net.lorlelio.deluxelib.math.Interpolation;
import net.minecraft.network.FriendlyByteBuf;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable description of one camera shake: how long it lasts and fades, the shape of its noise
 * and how far it moves the camera on each axis. Built with {@link #builder()} and sent to clients
 * with {@link #encode}/{@link #decode}.
 */
public final class ShakeProfile {

    private final int durationTicks;
    private final int fadeInTicks;
    private final int fadeOutTicks;
    private final float frequency;
    private final int octaves;
    private final float persistence;
    private final float lacunarity;
    private final Interpolation easing;
    private final float amplitudeX, amplitudeY, amplitudeZ;
    private final long seed;

    /**
     * Every field is a primitive or an enum constant, so a profile does not change when its
     * builder is set again and built a second time.
     */
    private ShakeProfile(Builder b) {
        this.durationTicks = b.durationTicks;
        this.fadeInTicks = b.fadeInTicks;
        this.fadeOutTicks = b.fadeOutTicks;
        this.frequency = b.frequency;
        this.octaves = b.octaves;
        this.persistence = b.persistence;
        this.lacunarity = b.lacunarity;
        this.easing = b.easing;
        this.amplitudeX = b.amplitudeX;
        this.amplitudeY = b.amplitudeY;
        this.amplitudeZ = b.amplitudeZ;
        this.seed = b.seed;
    }

    /**
     * Each builder draws its own random seed, so two profiles from separate builders differ in
     * seed unless one is set.
     */
    public static @NotNull Builder builder() {
        return new Builder();
    }

    public int durationTicks() {
        return durationTicks;
    }

    public int fadeInTicks() {
        return fadeInTicks;
    }

    public int fadeOutTicks() {
        return fadeOutTicks;
    }

    /** Noise cycles per second. */
    public float frequency() {
        return frequency;
    }

    public int octaves() {
        return octaves;
    }

    public float persistence() {
        return persistence;
    }

    public float lacunarity() {
        return lacunarity;
    }

    public @NotNull Interpolation easing() {
        return easing;
    }

    public float amplitudeX() {
        return amplitudeX;
    }

    public float amplitudeY() {
        return amplitudeY;
    }

    public float amplitudeZ() {
        return amplitudeZ;
    }

    public long seed() {
        return seed;
    }

    /** Every field, in declaration order; the easing goes by its ordinal. */
    public void encode(@NotNull FriendlyByteBuf buf) {
        buf.m_130130_(durationTicks);
        buf.m_130130_(fadeInTicks);
        buf.m_130130_(fadeOutTicks);
        buf.writeFloat(frequency);
        buf.m_130130_(octaves);
        buf.writeFloat(persistence);
        buf.writeFloat(lacunarity);
        // The ordinal depends on the declaration order of Interpolation's constants, so both ends
        // must share that order. On decode, an ordinal past the last constant throws
        // ArrayIndexOutOfBoundsException.
        buf.m_130130_(easing.ordinal());
        buf.writeFloat(amplitudeX);
        buf.writeFloat(amplitudeY);
        buf.writeFloat(amplitudeZ);
        // The seed travels with the shake, so each receiving client gets the seed the server built
        // with rather than drawing its own.
        buf.writeLong(seed);
    }

    public static @NotNull ShakeProfile decode(@NotNull FriendlyByteBuf buf) {
        // Java evaluates the chained calls and their arguments left to right, so the three
        // amplitude floats come back as x, y, z, matching encode. The builder draws a random seed
        // first, which the sent seed then replaces.
        return builder()
                .durationTicks(buf.m_130242_())
                .fadeInTicks(buf.m_130242_())
                .fadeOutTicks(buf.m_130242_())
                .frequency(buf.readFloat())
                .octaves(buf.m_130242_())
                .persistence(buf.readFloat())
                .lacunarity(buf.readFloat())
                .easing(Interpolation.values()[buf.m_130242_()])
                .amplitude(buf.readFloat(), buf.readFloat(), buf.readFloat())
                .seed(buf.readLong())
                .build();
    }

    /**
     * Starts as a one-second shake of 0.3 blocks on each axis that fades out over its last half
     * second, with two octaves of noise at 8 cycles per second and a random seed.
     */
    public static final class Builder {
        private int durationTicks = 20;
        private int fadeInTicks = 0;
        private int fadeOutTicks = 10;
        private float frequency = 8.0f;
        private int octaves = 2;
        private float persistence = 0.5f;
        private float lacunarity = 2.0f;
        private Interpolation easing = Interpolation.LINEAR;
        private float amplitudeX = 0.3f, amplitudeY = 0.3f, amplitudeZ = 0.3f;
        /**
         * ThreadLocalRandom lets builders be made on any thread without sharing one generator.
         */
        private long seed = ThreadLocalRandom.current().nextLong();

        private Builder() {}

        public Builder durationTicks(int ticks) {
            this.durationTicks = ticks;
            return this;
        }

        public Builder fadeInTicks(int ticks) {
            this.fadeInTicks = ticks;
            return this;
        }

        public Builder fadeOutTicks(int ticks) {
            this.fadeOutTicks = ticks;
            return this;
        }

        public Builder frequency(float value) {
            this.frequency = value;
            return this;
        }

        public Builder octaves(int value) {
            this.octaves = value;
            return this;
        }

        public Builder persistence(float value) {
            this.persistence = value;
            return this;
        }

        public Builder lacunarity(float value) {
            this.lacunarity = value;
            return this;
        }

        public Builder easing(@NotNull Interpolation easing) {
            this.easing = easing;
            return this;
        }

        /**
         * Sets all three axes to one value; amplitude(0.5f) gives 0.5 on x, y and z.
         */
        public Builder amplitude(float uniform) {
            return amplitude(uniform, uniform, uniform);
        }

        public Builder amplitude(float x, float y, float z) {
            this.amplitudeX = x;
            this.amplitudeY = y;
            this.amplitudeZ = z;
            return this;
        }

        /**
         * Replaces the seed drawn when the builder was made.
         */
        public Builder seed(long value) {
            this.seed = value;
            return this;
        }

        /**
         * Values are taken as set: nothing here checks ranges, so a fade longer than the duration,
         * or zero octaves, reaches the profile unchanged. The same builder can be built again for
         * further profiles.
         */
        public @NotNull ShakeProfile build() {
            return new ShakeProfile(this);
        }
    }
}
