/*
 * Static getters for the client's player and level, read as fields of the object
 * Minecraft.m_91087_() returns; either may be null, and the class cannot be instantiated.
 */
package net.lorlelio.deluxelib.network;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

public final class ClientNetworkAccessor {

    private ClientNetworkAccessor() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    @Contract(pure = true)
    @Nullable
    public static Player getClientPlayer() {
        return Minecraft.m_91087_().f_91074_;
    }

    @Contract(pure = true)
    @Nullable
    public static Level getClientLevel() {
        return Minecraft.m_91087_().f_91073_;
    }
}
