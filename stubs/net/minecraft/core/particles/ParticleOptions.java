// Stand-in for the host: ParticleOptions, a particle to show.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
}
