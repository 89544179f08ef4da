// Stand-in for the host: LookControl. Turns a mob's head (yaw and pitch) towards what it is told to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob f_24937_;
    protected float f_24938_;
    protected float f_24939_;
    protected int f_186068_;
    protected double f_24941_;
    protected double f_24942_;
    protected double f_24943_;

    public LookControl(Mob mob) {
        this.f_24937_ = mob;
    }

    public void m_148051_(Entity entity) {
        m_24960_(entity, 10.0F, 40.0F);
    }

    public void m_24960_(Entity entity, float yMax, float xMax) {
        m_24950_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), yMax, xMax);
    }

    public void m_24946_(double x, double y, double z) {
        m_24950_(x, y, z, 10.0F, 40.0F);
    }

    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        this.f_24941_ = x;
        this.f_24942_ = y;
        this.f_24943_ = z;
        this.f_24938_ = yMax;
        this.f_24939_ = xMax;
        this.f_186068_ = 2;
    }

    public void m_8128_() {
        if (f_186068_ > 0) {
            --f_186068_;
            double dx = f_24941_ - f_24937_.m_20185_();
            double dy = f_24942_ - f_24937_.m_20188_();
            double dz = f_24943_ - f_24937_.m_20189_();
            float yaw = (float) (Mth.m_14136_(dz, dx) * (180F / Math.PI)) - 90.0F;
            float pitch = (float) (-(Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * (180F / Math.PI)));
            f_24937_.f_20885_ = Mth.m_14148_(f_24937_.f_20885_, yaw, f_24938_);
            f_24937_.m_146926_(Mth.m_14148_(f_24937_.m_146909_(), pitch, f_24939_));
        } else {
            f_24937_.f_20885_ = Mth.m_14148_(f_24937_.f_20885_, f_24937_.f_20883_, 10.0F);
        }
        // Minecraft clamps the head to the body this way only while the mob's navigation has a
        // path; here it happens on every tick.
        f_24937_.f_20885_ = Mth.m_14094_(f_24937_.f_20885_, f_24937_.f_20883_, f_24937_.m_8085_());
    }
}
