// Stand-in for the host: RandomSource, the game's seedable random over java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() {
        // Seeds straight from System.nanoTime; the game mixes in a changing counter so sources
        // made at once still differ.
        return m_216335_(System.nanoTime());
    }

    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public int m_188503_(int bound) { return random.nextInt(bound); }
            @Override public int m_188502_() { return random.nextInt(); }
            @Override public float m_188501_() { return random.nextFloat(); }
            @Override public double m_188500_() { return random.nextDouble(); }
            @Override public boolean m_188499_() { return random.nextBoolean(); }
            @Override public double m_188583_() { return random.nextGaussian(); }
            @Override public long m_188505_() { return random.nextLong(); }
        };
    }

    int m_188503_(int bound);

    int m_188502_();

    float m_188501_();

    double m_188500_();

    boolean m_188499_();

    double m_188583_();

    long m_188505_();
}
