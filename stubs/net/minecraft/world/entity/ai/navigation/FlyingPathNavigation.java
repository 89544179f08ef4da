// Stand-in for the host: FlyingPathNavigation, paths through the air.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FlyingPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors;

    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected int nodeY(double fromY, double toY, double t) {
        return Mth.m_14107_(fromY + (toY - fromY) * t);
    }

    public void m_26440_(boolean canOpenDoors) {
        // Stored only; Minecraft passes it to the node evaluator.
        this.canOpenDoors = canOpenDoors;
    }

    public void m_26443_(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }
}
