package net.lorlelio.deluxelib.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SmartFlyingNavigation extends FlyingPathNavigation {

    public SmartFlyingNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    // Direct movement only if the end isn't inside a solid block and nothing collides on the way.
    @Override
    protected boolean m_183431_(Vec3 start, Vec3 end) {
        BlockPos endPos = BlockPos.m_274446_(end);

        // An end point inside a solid block cannot be reached directly, so the path follower is
        // used instead.
        if (this.f_26495_.m_8055_(endPos).m_280296_()) return false;

        HitResult result = this.f_26495_.m_45547_(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this.f_26494_
        ));

        // Collider shapes and no fluids: water and lava do not block a straight flight, blocks do.
        return result.m_6662_() == HitResult.Type.MISS;
    }

    @Override
    public void m_7638_() {
        super.m_7638_();

        // Skip the next node once the mob is within 2 blocks of it.
        if (this.f_26496_ != null && !this.f_26496_.m_77392_()) {
            Vec3 nextPos = this.f_26496_.m_77380_(this.f_26494_);
            // Squared distance: 4.0 means within 2 blocks of the next node.
            if (this.f_26494_.m_20275_(nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_) < 4.0D) {
                // Advancing here skips a node that the base follower would otherwise make the mob
                // hover toward exactly.
                this.f_26496_.m_77374_();
            }
        }
    }
}
