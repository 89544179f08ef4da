// Stand-in for the host: Block, a kind of block; solid blocks fill their whole cube.
package net.minecraft.world.level.block;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class Block implements ItemLike {
    private final boolean solid;
    private BlockState defaultState;

    public Block(boolean solid) {
        this.solid = solid;
        this.defaultState = new BlockState(this, java.util.Map.of());
    }

    public boolean isSolid() {
        return solid;
    }

    /** A block with properties gives its default state their values. */
    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public String m_7705_() {
        var id = ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    @Override
    public Item m_5456_() {
        return Item.f_41371_;
    }
}
