// Stand-in for the host: DefaultRandomPos, a random walkable spot around a mob.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    /** Up to ten tries at a spot within the ranges whose block is free and stands on a solid one. */
    public static Vec3 m_148403_(PathfinderMob mob, int horizontalRange, int verticalRange) {
        for (int i = 0; i < 10; i++) {
            int dx = mob.m_217043_().m_188503_(2 * horizontalRange + 1) - horizontalRange;
            int dy = mob.m_217043_().m_188503_(2 * verticalRange + 1) - verticalRange;
            int dz = mob.m_217043_().m_188503_(2 * horizontalRange + 1) - horizontalRange;
            BlockPos pos = mob.m_20183_().m_7918_(dx, dy, dz);
            if (mob.m_9236_().m_8055_(pos).m_60795_() && !mob.m_9236_().m_8055_(pos.m_7495_()).m_60795_()) {
                return Vec3.m_82539_(pos);
            }
        }
        return null;
    }
}
