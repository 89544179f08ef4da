package net.lorlelio.deluxelib.network;

import net.minecraftforge.fml.LogicalSide;

import org.jetbrains.annotations.NotNull;

/**
 * Declares execution side for packet handling.
 * Used with the {@link PacketSide} annotation.
 *
 * @see PacketSide
 * @see PacketContext
 */
public enum Side {
    CLIENT,
    SERVER;

    /**
     * True when this constant names the same logical side, e.g. SERVER matches LogicalSide.SERVER
     * only.
     */
    public boolean matches(@NotNull LogicalSide side) {
        return this == CLIENT ? side.isClient() : side.isServer();
    }
}
