/*
 * Carries a statue block's facing and optional config into rendering; facing defaults to north and
 * config stays null until set.
 */
package net.lorlelio.deluxelib.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public class StatueRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    @Nullable public StatueConfig config;
}
