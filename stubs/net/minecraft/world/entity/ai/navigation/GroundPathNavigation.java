// Stand-in for the host: GroundPathNavigation, paths along the ground.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected int nodeY(double fromY, double toY, double t) {
        // Nodes keep the start height until the last; Minecraft's follow the terrain.
        return Mth.m_14107_(t < 1.0 ? fromY : toY);
    }
}
