// Stand-in for the host: BlockPos, a block column and height.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    public static BlockPos m_274446_(Vec3 pos) {
        return m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /**
     * Always a new object, even for a zero offset; the game returns this.
     */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    public BlockPos m_7495_() {
        return m_7918_(0, -1, 0);
    }

    public BlockPos m_7949_() {
        return this;
    }

    public static class MutableBlockPos extends BlockPos {
        private int mx;
        private int my;
        private int mz;

        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            // Superclass fields stay at the origin and coordinates live in mx, my and mz, unlike
            // the game, which mutates the shared fields.
            super(0, 0, 0);
            m_122178_(x, y, z);
        }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.mx = x;
            this.my = y;
            this.mz = z;
            return this;
        }

        public MutableBlockPos m_122173_(Direction direction) {
            return m_122178_(mx + direction.m_122429_(), my + direction.m_122430_(), mz + direction.m_122431_());
        }

        @Override
        public int m_123341_() {
            return mx;
        }

        @Override
        public int m_123342_() {
            return my;
        }

        @Override
        public int m_123343_() {
            return mz;
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(mx, my, mz);
        }
    }
}
