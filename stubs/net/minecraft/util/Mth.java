// Stand-in for the host: Mth, the game's float and angle helpers.
package net.minecraft.util;

import java.util.function.IntPredicate;

public final class Mth {
    public static final float f_13994_ = (float) Math.PI;

    public static float m_14031_(float value) {
        return (float) Math.sin(value);
    }

    public static float m_14089_(float value) {
        return (float) Math.cos(value);
    }

    public static int m_14143_(float value) {
        return (int) Math.floor(value);
    }

    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static float m_14177_(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    /** Signed shortest turn from a to b, in degrees. */
    public static float m_14118_(float a, float b) {
        return m_14177_(b - a);
    }

    /** Turns current towards target by at most max degrees. */
    public static float m_14148_(float current, float target, float max) {
        float diff = m_14118_(current, target);
        return current + m_14036_(diff, -max, max);
    }

    /** Keeps angle within max degrees of base. */
    public static float m_14094_(float angle, float base, float max) {
        float diff = m_14118_(base, angle);
        float clamped = m_14036_(diff, -max, max);
        return angle - diff + clamped;
    }

    /** Lerps between two angles along the shortest turn. */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }

    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    /** First index in [from, to) for which the test holds, or to. */
    public static int m_14049_(int from, int to, IntPredicate test) {
        int count = to - from;
        while (count > 0) {
            int half = count / 2;
            int mid = from + half;
            if (test.test(mid)) {
                count = half;
            } else {
                from = mid + 1;
                count -= half + 1;
            }
        }
        return from;
    }

    public static int m_14167_(double value) {
        return (int) Math.ceil(value);
    }
}
