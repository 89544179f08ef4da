/*
 * Keeps a static, process-wide table of named ShakeProfiles and offers shortcuts that send a
 * profile to one player or around a level. Profiles can be played directly or looked up by name;
 * play by name throws when nothing is registered under that name and always passes replace as
 * false.
 */
package net.lorlelio.deluxelib.camera;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.lorlelio.deluxelib.network.packet.CameraShakeClientboundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScreenShakes {

    /**
     * A ConcurrentHashMap lets registrations and lookups come from different threads, and it
     * rejects null names and profiles with NullPointerException.
     */
    private static final Map<String, ShakeProfile> REGISTRY = new ConcurrentHashMap<>();

    private ScreenShakes() {}

    public static ShakeProfile register(@NotNull String name, @NotNull ShakeProfile profile) {
        // putIfAbsent checks and inserts in one atomic step, so of two registrations under one
        // name the first is kept and the second throws.
        if (REGISTRY.putIfAbsent(name, profile) != null) {
            throw new IllegalStateException("Screen shake already registered: " + name);
        }
        return profile;
    }

    public static @Nullable ShakeProfile get(@NotNull String name) {
        return REGISTRY.get(name);
    }

    public static void play(@NotNull ServerLevel level, @NotNull ShakeProfile profile) {
        play(level, profile, false);
    }

    public static void play(@NotNull ServerLevel level, @NotNull ShakeProfile profile, boolean replace) {
        CameraShakeClientboundPacket.sendAround(level, profile, replace);
    }

    public static void play(@NotNull ServerPlayer player, @NotNull ShakeProfile profile) {
        play(player, profile, false);
    }

    public static void play(@NotNull ServerPlayer player, @NotNull ShakeProfile profile, boolean replace) {
        CameraShakeClientboundPacket.sendTo(player, profile, replace);
    }

    public static void play(@NotNull ServerLevel level, @NotNull String name) {
        play(level, require(name));
    }

    public static void play(@NotNull ServerPlayer player, @NotNull String name) {
        play(player, require(name));
    }

    /**
     * Unlike get, which returns null for an unknown name, this lookup ends in
     * IllegalArgumentException, so play by name never sends a null profile.
     */
    private static @NotNull ShakeProfile require(@NotNull String name) {
        ShakeProfile profile = REGISTRY.get(name);
        if (profile == null) {
            throw new IllegalArgumentException("No screen shake registered under: " + name);
        }
        return profile;
    }
}
