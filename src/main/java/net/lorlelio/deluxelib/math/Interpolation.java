package net.lorlelio.deluxelib.math;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.NotNull;

/**
 * A shared set of easing curves that interpolate between two values by a factor.
 *
 * <p>A curve only reshapes the factor; the start and end values stay as the caller set them.
 *
 * <p>Implements {@link StringRepresentable} so a curve can be referred to by its lowercase name
 * through {@link #CODEC}.
 */
public enum Interpolation implements StringRepresentable {
    /**
     * Curves do not clamp alpha; values outside 0 to 1 extrapolate.
     */
    LINEAR {
        @Override
        public float interpolate(final float start, final float end, final float alpha) {
            // Example: start 2, end 10, alpha 0.25 gives 4.
            return start + (end - start) * alpha;
        }
    },
    SMOOTH {
        @Override
        public float interpolate(final float start, final float end, final float alpha) {
            // 6t^5 - 15t^4 + 10t^3: zero slope at both ends, so no snap at the join.
            final float smooth = alpha * alpha * alpha * (alpha * (alpha * 6F - 15F) + 10F);
            return start + (end - start) * smooth;
        }
    },
    EASE_IN {
        @Override
        public float interpolate(final float start, final float end, final float alpha) {
            // Quadratic, so it starts slow; alpha 0.5 gives a factor of 0.25.
            return start + (end - start) * (alpha * alpha);
        }
    },
    EASE_OUT {
        @Override
        public float interpolate(final float start, final float end, final float alpha) {
            // Mirror of EASE_IN, so it ends slow; alpha 0.5 gives a factor of 0.75.
            return start + (end - start) * (1F - (1F - alpha) * (1F - alpha));
        }
    };

    /**
     * The codec looks curves up by the lowercase names from the method below, so renaming a
     * constant changes its serialized name.
     */
    public static final Codec<Interpolation> CODEC = StringRepresentable.m_216439_(Interpolation::values);

    /** Lowercase name, e.g. {@code "smooth"}. {@link StringRepresentable} contract. */
    @Override
    public @NotNull String m_7912_() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * @param start the value at {@code alpha == 0}.
     * @param end   the value at {@code alpha == 1}.
     * @param alpha the interpolation factor.
     */
    public abstract float interpolate(final float start, final float end, final float alpha);
}
