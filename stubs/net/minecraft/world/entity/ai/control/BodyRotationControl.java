// Stand-in for the host: BodyRotationControl. A moving body faces its heading; a still one follows the head.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

public class BodyRotationControl {
    private final Mob mob;

    public BodyRotationControl(Mob mob) {
        this.mob = mob;
    }

    public void m_8121_() {
        if (m_24884_()) {
            mob.f_20883_ = mob.m_146908_();
        } else if (Math.abs(Mth.m_14118_(mob.f_20883_, mob.f_20885_)) > 15.0F) {
            mob.f_20883_ = Mth.m_14148_(mob.f_20883_, mob.f_20885_, 10.0F);
        }
        mob.f_20885_ = Mth.m_14094_(mob.f_20885_, mob.f_20883_, mob.m_8085_());
    }

    private boolean m_24884_() {
        double dx = mob.m_20185_() - mob.f_19854_;
        double dz = mob.m_20189_() - mob.f_19856_;
        return dx * dx + dz * dz > 2.5000003E-7;
    }
}
