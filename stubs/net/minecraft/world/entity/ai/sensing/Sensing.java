// Stand-in for the host: Sensing, a mob's per-tick cache of what it can see.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;

public class Sensing {
    private final Mob mob;
    private final Map<Integer, Boolean> seen = new HashMap<>();

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public void m_26789_() {
        seen.clear();
    }

    /** True when no solid block stands between the two entities' eyes. */
    public boolean m_148306_(Entity entity) {
        return seen.computeIfAbsent(entity.m_19879_(), id -> entity.m_9236_() == mob.m_9236_()
                && mob.m_9236_().m_45547_(new ClipContext(mob.m_146892_(), entity.m_146892_(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, mob)).m_6662_() == HitResult.Type.MISS);
    }
}
