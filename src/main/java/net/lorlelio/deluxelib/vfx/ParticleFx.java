/*
 * Server-side helpers that spawn particles as a line, a flat ring, a single cluster or a point.
 * beam samples evenly spaced points and hands each to at, which either spawns the particle
 * normally or sends it to every player in the level with the long-distance flag.
 */
package net.lorlelio.deluxelib.vfx;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public final class ParticleFx {
    private static final double MIN_SPACING = 0.05;

    private ParticleFx() {}

    public static void beam(@NotNull ServerLevel level, @NotNull ParticleOptions particle,
            @NotNull Vec3 from, @NotNull Vec3 to, double spacing) {
        beam(level, particle, from, to, spacing, 0);
    }

    public static void beam(@NotNull ServerLevel level, @NotNull ParticleOptions particle,
            @NotNull Vec3 from, @NotNull Vec3 to, double spacing, int skipSteps) {
        beam(level, particle, from, to, spacing, skipSteps, false);
    }

    public static void beam(@NotNull ServerLevel level, @NotNull ParticleOptions particle,
            @NotNull Vec3 from, @NotNull Vec3 to, double spacing, int skipSteps, boolean longDistance) {
        // For example, a length of 3 with spacing 0.5 gives 6 steps, so seven particles are placed
        // at fractions 0, 1/6 and so on up to 1, with both ends included.
        int steps = steps(from.m_82554_(to), spacing);
        // skipSteps drops points from the start end; negative values count as zero, and a value
        // above steps draws nothing.
        for (int i = Math.max(0, skipSteps); i <= steps; i++) {
            at(level, particle, from.m_165921_(to, i / (double) steps), longDistance);
        }
    }

    public static void ring(@NotNull ServerLevel level, @NotNull ParticleOptions particle,
            @NotNull Vec3 center, double radius) {
        // Uses at least 12 points and otherwise 16 per unit of radius, so radius 0.5 gives 12 and
        // radius 2 gives 32.
        int segments = Math.max(12, (int) (radius * 16.0));
        for (int i = 0; i < segments; i++) {
            double a = 2.0 * Math.PI * i / segments;
            // Only the first and third coordinates are offset, and the centre's second coordinate
            // is kept, so the ring lies flat.
            level.m_8767_(particle, center.f_82479_ + Math.cos(a) * radius, center.f_82480_,
                    center.f_82481_ + Math.sin(a) * radius, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    public static void burst(@NotNull ServerLevel level, @NotNull ParticleOptions particle,
            @NotNull Vec3 center, int count, double spread, double speed) {
        level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_, count,
                spread, spread, spread, speed);
    }

    public static void at(@NotNull ServerLevel level, @NotNull ParticleOptions particle, @NotNull Vec3 pos) {
        at(level, particle, pos, false);
    }

    public static void at(@NotNull ServerLevel level, @NotNull ParticleOptions particle,
            @NotNull Vec3 pos, boolean longDistance) {
        if (!longDistance) {
            level.m_8767_(particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            return;
        }
        // Send to each player with the long-distance flag so the particle shows beyond the normal range
        for (ServerPlayer player : level.m_6907_()) {
            level.m_8624_(player, particle, true, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                    0.0, 0.0, 0.0, 0.0);
        }
    }

    private static int steps(double length, double spacing) {
        // Spacing below 0.05 is raised to 0.05, which caps the density; a zero length still yields
        // one step, so a beam between equal points spawns two particles at that spot.
        return Math.max(1, (int) Math.round(length / Math.max(MIN_SPACING, spacing)));
    }
}
