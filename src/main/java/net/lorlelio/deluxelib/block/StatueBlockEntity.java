package net.lorlelio.deluxelib.block;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.NotNull;

/**
 * Generic block entity for statue blocks, carrying the {@link StatueType} it renders as.
 */
public class StatueBlockEntity extends BlockEntity {

    /**
     * Fixed at construction; the renderer looks up this statue's config by this key on every
     * frame.
     */
    private final StatueType statueType;

    public StatueBlockEntity(BlockEntityType<?> type, @NotNull BlockPos pos, @NotNull BlockState state,
                             StatueType statueType) {
        super(type, pos, state);
        this.statueType = statueType;
    }

    public StatueType statueType() {
        return statueType;
    }

    /**
     * Registers a {@link StatueBlockEntity} type valid for exactly {@code block}.
     */
    public static RegistryObject<BlockEntityType<StatueBlockEntity>> registerType(
            DeferredRegister<BlockEntityType<?>> registry, String name,
            Supplier<? extends Block> block, StatueType statueType) {
        // block.get() runs inside the supplier, so the block is resolved only when the registry
        // builds the type, not when registerType is called.
        return registry.register(name, () -> {
            // the factory needs the type it belongs to, so it reads it back through this holder
            final BlockEntityType<StatueBlockEntity>[] self = new BlockEntityType[1];
            // The valid-block set holds only this one block, and no data-fixer type is passed.
            self[0] = new BlockEntityType<>((pos, state) -> new StatueBlockEntity(self[0], pos, state, statueType),
                    Set.of(block.get()), null);
            // self[0] is set before this returns, and the factory runs only after that, so it
            // never reads an empty holder.
            return self[0];
        });
    }
}
