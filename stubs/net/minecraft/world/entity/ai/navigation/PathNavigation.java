// Stand-in for the host: PathNavigation. Paths are straight lines of nodes to the target (no real pathfinding);
// the mob is steered node by node through its move control.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected Path f_26496_;
    protected double f_26497_;
    private boolean canFloat;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /** The y the path runs at for a target block; ground paths keep to the target's height. */
    protected abstract int nodeY(double fromY, double toY, double t);

    public Path createPath(BlockPos target) {
        Vec3 from = f_26494_.m_20182_();
        double tx = target.m_123341_() + 0.5, ty = target.m_123342_(), tz = target.m_123343_() + 0.5;
        double dx = tx - from.f_82479_, dy = ty - from.f_82480_, dz = tz - from.f_82481_;
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz)));
        List<Node> nodes = new ArrayList<>();
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            Node node = new Node(Mth.m_14107_(from.f_82479_ + dx * t), nodeY(from.f_82480_, ty, t), Mth.m_14107_(from.f_82481_ + dz * t));
            Node last = nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
            if (last == null || last.f_77271_ != node.f_77271_ || last.f_77272_ != node.f_77272_ || last.f_77273_ != node.f_77273_) {
                nodes.add(node);
            }
        }
        return new Path(nodes, target, true);
    }

    public Path createPath(Entity entity) {
        return createPath(BlockPos.m_274446_(entity.m_20182_()));
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        return m_26536_(createPath(BlockPos.m_274561_(x, y, z)), speed);
    }

    public boolean m_5624_(Entity entity, double speed) {
        return m_26536_(createPath(entity), speed);
    }

    public boolean m_26536_(Path path, double speed) {
        if (path == null || path.m_77398_() == 0) {
            this.f_26496_ = null;
            return false;
        }
        this.f_26496_ = path;
        this.f_26497_ = speed;
        return true;
    }

    public Path m_26570_() {
        return f_26496_;
    }

    public boolean m_26571_() {
        return f_26496_ == null || f_26496_.m_77392_();
    }

    public boolean m_26572_() {
        return !m_26571_();
    }

    public void m_26573_() {
        this.f_26496_ = null;
    }

    public void m_7864_() {
        if (m_26571_()) return;
        // Minecraft also runs stuck detection while following, dropping a path on which the mob
        // stops making progress; this stub has none.
        m_7638_();
        if (!m_26571_()) {
            Vec3 next = f_26496_.m_77380_(f_26494_);
            f_26494_.m_21566_().m_6849_(next.f_82479_, next.f_82480_, next.f_82481_, f_26497_);
        }
    }

    /** Skips the nodes the mob has reached, or all those it can go to directly. */
    protected void m_7638_() {
        Vec3 pos = f_26494_.m_20182_();
        float reach = f_26494_.m_20205_() > 0.75F ? f_26494_.m_20205_() / 2.0F : 0.75F - f_26494_.m_20205_() / 2.0F;
        Vec3 next = f_26496_.m_77380_(f_26494_);
        if (Math.abs(pos.f_82479_ - next.f_82479_) < reach && Math.abs(pos.f_82481_ - next.f_82481_) < reach
                && Math.abs(pos.f_82480_ - next.f_82480_) < 1.0) {
            f_26496_.m_77374_();
        }
        while (!f_26496_.m_77392_() && f_26496_.m_77399_() + 1 < f_26496_.m_77398_()
                && m_183431_(pos, f_26496_.m_77382_(f_26494_, f_26496_.m_77399_() + 1))) {
            f_26496_.m_77374_();
        }
    }

    protected boolean m_183431_(Vec3 from, Vec3 to) {
        // Always false, so the loop in m_7638_ never skips a node; Minecraft's flying navigation
        // overrides this with a clear-line test.
        return false;
    }

    public void m_7008_(boolean canFloat) {
        // Only stored; Minecraft hands it to the node evaluator.
        this.canFloat = canFloat;
    }
}
