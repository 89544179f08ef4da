// Stand-in for the host: NearestAttackableTargetGoal, targets the nearest entity of a class in the search box.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> f_26048_;
    protected final int f_26049_;
    protected LivingEntity f_26050_;
    private final Predicate<LivingEntity> selector;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
                                       Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.f_26048_ = targetType;
        this.f_26049_ = m_186073_(randomInterval);
        this.selector = selector;
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (f_26049_ > 0 && f_26135_.m_217043_().m_188503_(f_26049_) != 0) return false;
        m_26073_();
        return f_26050_ != null;
    }

    protected AABB m_7255_(double targetDistance) {
        return f_26135_.m_20191_().m_82377_(targetDistance, 4.0, targetDistance);
    }

    protected void m_26073_() {
        this.f_26050_ = null;
        double best = Double.MAX_VALUE;
        // Minecraft filters with combat targeting conditions instead, which also drop creative or
        // spectator players, allies and anything beyond follow range.
        for (T candidate : f_26135_.m_9236_().m_6443_(f_26048_, m_7255_(m_7623_()), e -> e != f_26135_ && e.m_6084_())) {
            if (selector != null && !selector.test(candidate)) continue;
            if (f_26136_ && !f_26135_.m_21574_().m_148306_(candidate)) continue;
            double d = f_26135_.m_20280_(candidate);
            if (d < best) {
                best = d;
                this.f_26050_ = candidate;
            }
        }
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(f_26050_);
        this.f_26137_ = f_26050_;
    }
}
