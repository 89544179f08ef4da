// Stand-in for the host: Path, nodes followed one after another.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    public void m_77374_() {
        ++nextNodeIndex;
    }

    public boolean m_77392_() {
        return nextNodeIndex >= nodes.size();
    }

    public Node m_77375_(int index) {
        return nodes.get(index);
    }

    public int m_77398_() {
        return nodes.size();
    }

    public int m_77399_() {
        return nextNodeIndex;
    }

    public void m_77393_(int index) {
        this.nextNodeIndex = index;
    }

    /** Where the entity stands at a node: the block's bottom centre, offset by half the entity's width. */
    public Vec3 m_77382_(Entity entity, int index) {
        Node node = nodes.get(index);
        double half = (int) (entity.m_20205_() + 1.0F) * 0.5;
        return new Vec3(node.f_77271_ + half, node.f_77272_, node.f_77273_ + half);
    }

    public Vec3 m_77380_(Entity entity) {
        return m_77382_(entity, nextNodeIndex);
    }

    public BlockPos m_77406_() {
        return target;
    }
}
