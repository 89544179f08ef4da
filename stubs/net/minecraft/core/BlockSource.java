// Stand-in for the host: BlockSource, the dispenser block that is dispensing.
package net.minecraft.core;

import net.minecraft.server.level.ServerLevel;

public record BlockSource(ServerLevel level, BlockPos pos, Direction facing) {
    public ServerLevel m_7727_() {
        return level;
    }

    public BlockPos m_7961_() {
        return pos;
    }
}
