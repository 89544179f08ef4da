// Stand-in for the host: ParticleTypes, the particles the mod sends.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = new SimpleParticleType("angry_villager");
    public static final SimpleParticleType f_123748_ = new SimpleParticleType("crit");
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("explosion");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("smoke");
}
