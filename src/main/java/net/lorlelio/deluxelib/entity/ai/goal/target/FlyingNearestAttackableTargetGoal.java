/*
 * Both constructors store a vertical reach, and the overridden search-box method uses it so
 * targets are sought within the horizontal follow distance and within that fixed height above and
 * below the mob.
 */
package net.lorlelio.deluxelib.entity.ai.goal.target;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * {@link NearestAttackableTargetGoal} for flying mobs: the target search box extends
 * {@code verticalRange} blocks above and below the mob instead of vanilla's fixed vertical band.
 */
public class FlyingNearestAttackableTargetGoal<T extends LivingEntity> extends NearestAttackableTargetGoal<T> {

    /**
     * Amount added to each vertical side of the box, independent of the horizontal distance.
     */
    private final double verticalRange;

    public FlyingNearestAttackableTargetGoal(@NotNull Mob mob, @NotNull Class<T> targetType, boolean mustSee, double verticalRange) {
        super(mob, targetType, mustSee);
        this.verticalRange = verticalRange;
    }

    public FlyingNearestAttackableTargetGoal(@NotNull Mob mob, @NotNull Class<T> targetType,
                                             boolean mustSee, double verticalRange, @NotNull Predicate<LivingEntity> condition) {
        // The 10 and false are the base class's random start interval and must-reach flag; the
        // condition further filters candidates.
        super(mob, targetType, 10, mustSee, false, condition);
        this.verticalRange = verticalRange;
    }

    @Override
    @NotNull
    protected AABB m_7255_(double targetDistance) {
        // The mob's bounding box is inflated on each side: with targetDistance 16 and
        // verticalRange 4 it grows 16 blocks along x and z, and 4 up and down.
        return this.f_26135_.m_20191_().m_82377_(targetDistance, this.verticalRange, targetDistance);
    }
}
