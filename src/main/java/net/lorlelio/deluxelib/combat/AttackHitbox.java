package net.lorlelio.deluxelib.combat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.lorlelio.deluxelib.vfx.ParticleFx;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Sweeps a {@link AttackShape} from an {@link AttackAnchor} and returns the
 * entities hit. This is a stateless snapshot query, not a per-tick active window;
 * applying damage to the returned targets is up to the caller.
 *
 * <p>Debug visualization: {@link #toggleDebug()} / {@link #setDebug(boolean)}
 * draws the resolved shape with particles on every sweep on a server level, with a
 * different particle depending on whether anything was hit. The outline is drawn
 * from the shape's own dimensions.</p>
 */
public final class AttackHitbox {

    /** Global debug toggle — a developer aid, off by default. */
    private static boolean debugHitboxes = false;

    /**
     * Static utility holder; not instantiable.
     */
    private AttackHitbox() {}

    /** Flips hitbox debug visualization. */
    public static void toggleDebug() {
        // Shared across every level and caller in the process, not per player.
        debugHitboxes = !debugHitboxes;
    }

    /** Turns hitbox debug visualization on or off. */
    public static void setDebug(boolean on) {
        debugHitboxes = on;
    }

    /** Whether hitbox debug visualization is on. */
    public static boolean isDebugEnabled() {
        return debugHitboxes;
    }

    /**
     * Queries the living entities hit by {@code shape} from {@code anchor}, oriented along
     * {@code dir}, for {@code attacker}. Candidates come from a box around the resolved
     * origin sized by {@link AttackShape#broadRadius()} plus one block, and are then
     * tested with {@link AttackShape#contains}. The attacker and dead entities are skipped.
     *
     * @param filter predicate selecting valid targets
     */
    public static @NotNull List<LivingEntity> sweep(
            @NotNull LivingEntity attacker,
            @NotNull AttackShape shape,
            @NotNull AttackAnchor anchor,
            @NotNull Vec3 dir,
            @NotNull Predicate<LivingEntity> filter) {

        Vec3 origin = anchor.resolve(attacker);
        // The extra block widens the broad phase so targets whose centre lies outside broadRadius
        // but whose width still reaches in are not dropped before the exact test.
        AABB scan = new AABB(origin, origin).m_82400_(shape.broadRadius() + 1.0);

        List<LivingEntity> hits = new ArrayList<>();
        for (LivingEntity t : attacker.m_9236_().m_6443_(LivingEntity.class,
                scan, e -> e != attacker && e.m_6084_() && filter.test(e))) {
            if (shape.contains(origin, dir, t)) {
                hits.add(t);
            }
        }

        // Particles can only be sent from a server level, so sweeps on a client level draw
        // nothing.
        if (debugHitboxes && attacker.m_9236_() instanceof ServerLevel sl) {
            drawDebug(sl, origin, dir, shape, !hits.isEmpty());
        }
        return hits;
    }

    private static void drawDebug(
            @NotNull ServerLevel sl, @NotNull Vec3 origin, @NotNull Vec3 facing,
            @NotNull AttackShape shape, boolean hit) {
        // Choose the particle from whether this sweep hit anything.
        ParticleOptions p = hit ? ParticleTypes.f_123748_ : ParticleTypes.f_123744_;
        if (shape instanceof AttackShape.Sphere sph) {
            ring(sl, p, origin, sph.radius());
        } else if (shape instanceof AttackShape.Sector sec) {
            sectorOutline(sl, p, origin, facing, sec.radius(), sec.arcDegrees());
        } else if (shape instanceof AttackShape.Capsule cap) {
            // Capsule containment works in the horizontal plane, so the drawn axis drops facing's
            // vertical part.
            Vec3 f = new Vec3(facing.f_82479_, 0, facing.f_82481_).m_82541_();
            Vec3 end = origin.m_82549_(f.m_82490_(cap.length()));
            line(sl, p, origin, end);
            ring(sl, p, origin, cap.radius());
            ring(sl, p, end, cap.radius());
        } else if (shape instanceof AttackShape.Box box) {
            boxOutline(sl, p, origin, facing, box.length(), box.halfWidth());
        } else if (shape instanceof AttackShape.Box3D box3d) {
            boxOutline3D(sl, p, origin, facing, box3d.length(), box3d.halfWidth(), box3d.halfHeight());
        } else if (shape instanceof AttackShape.Beam beam) {
            // Beams are drawn along the full 3D facing, matching their containment test.
            Vec3 dir = facing.m_82541_();
            Vec3 end = origin.m_82549_(dir.m_82490_(beam.length()));
            line(sl, p, origin, end);
            ring(sl, p, origin, beam.radius());
            ring(sl, p, end, beam.radius());
        }
    }

    /** Outlines a box as a closed horizontal rectangle at the origin's height. */
    private static void boxOutline(
            @NotNull ServerLevel sl, @NotNull ParticleOptions p,
            @NotNull Vec3 origin, @NotNull Vec3 facing, float length, float halfWidth) {
        Vec3 f = new Vec3(facing.f_82479_, 0, facing.f_82481_).m_82541_();
        // Rotating the horizontal forward a quarter turn gives the side axis used by Box
        // containment.
        Vec3 right = new Vec3(-f.f_82481_, 0, f.f_82479_);
        // Four horizontal corners of the rectangle.
        Vec3 nearLeft = origin.m_82549_(right.m_82490_(-halfWidth));
        Vec3 nearRight = origin.m_82549_(right.m_82490_(halfWidth));
        Vec3 farLeft = nearLeft.m_82549_(f.m_82490_(length));
        Vec3 farRight = nearRight.m_82549_(f.m_82490_(length));
        line(sl, p, nearLeft, nearRight);
        line(sl, p, nearRight, farRight);
        line(sl, p, farRight, farLeft);
        line(sl, p, farLeft, nearLeft);
    }

    /** Outlines a true 3D box as its wireframe edges — mirrors
     *  {@link AttackShape.Box3D}'s local-frame containment. */
    private static void boxOutline3D(
            @NotNull ServerLevel sl, @NotNull ParticleOptions p, @NotNull Vec3 origin,
            @NotNull Vec3 facing, float length, float halfWidth, float halfHeight) {
        // Uses the same frame helpers as Box3D containment, so the drawn edges match the tested
        // volume.
        Vec3 f = AttackShape.Box3D.normalizedOrForward(facing);
        Vec3 right = AttackShape.Box3D.rightOf(f);
        Vec3 up = f.m_82537_(right).m_82541_();
        // Eight corners: ± along right (side), up (height), and f (depth). Indexed
        // [sideIdx*2 + heightIdx] at the near face; the far face is +length along f.
        Vec3[] near = new Vec3[4];
        Vec3[] far = new Vec3[4];
        int i = 0;
        for (float ws : new float[]{-halfWidth, halfWidth}) {
            for (float hs : new float[]{-halfHeight, halfHeight}) {
                Vec3 corner = origin.m_82549_(right.m_82490_(ws)).m_82549_(up.m_82490_(hs));
                near[i] = corner;
                far[i] = corner.m_82549_(f.m_82490_(length));
                i++;
            }
        }
        // Near face (0..3 = [--,-+,+-,++]): cycle 0-1-3-2; far face likewise; + 4 depth edges.
        int[] loop = {0, 1, 3, 2, 0};
        for (int e = 0; e < loop.length - 1; e++) {
            line(sl, p, near[loop[e]], near[loop[e + 1]]);
            line(sl, p, far[loop[e]], far[loop[e + 1]]);
        }
        for (int c = 0; c < 4; c++) {
            line(sl, p, near[c], far[c]);
        }
    }

    /** Draws a ring of particles around {@code center}. */
    private static void ring(@NotNull ServerLevel sl, @NotNull ParticleOptions p, @NotNull Vec3 center, float radius) {
        ParticleFx.ring(sl, p, center, radius);
    }

    /** Outlines a sector by its two edge rays and the arc at full radius. */
    private static void sectorOutline(
            @NotNull ServerLevel sl, @NotNull ParticleOptions arcParticle,
            @NotNull Vec3 origin, @NotNull Vec3 facing, float radius, float arcDegrees) {
        Vec3 f = new Vec3(facing.f_82479_, 0, facing.f_82481_).m_82541_();
        float half = arcDegrees / 2f;
        // Two straight edges (dense particles so they read as lines).
        for (float sign : new float[]{-1f, 1f}) {
            Vec3 edge = f.m_82524_((float) Math.toRadians(half * sign));
            // Edge points start half a block out and stop at the last 0.5 step within radius.
            for (float d = 0.5f; d <= radius; d += 0.5f) {
                Vec3 pt = origin.m_82549_(edge.m_82490_(d));
                sl.m_8767_(ParticleTypes.f_123810_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0, 0, 0, 0);
            }
        }
        // Far arc.
        int steps = Math.max(2, (int) (arcDegrees / 8f));
        for (int i = 0; i <= steps; i++) {
            float deg = -half + arcDegrees * i / steps;
            Vec3 pt = origin.m_82549_(f.m_82524_((float) Math.toRadians(deg)).m_82490_(radius));
            ParticleFx.at(sl, arcParticle, pt);
        }
    }

    /** Draws a sparse line segment between two points. */
    private static void line(@NotNull ServerLevel sl, @NotNull ParticleOptions p, @NotNull Vec3 a, @NotNull Vec3 b) {
        // 0.25 is the particle spacing along the segment, in blocks.
        ParticleFx.beam(sl, p, a, b, 0.25);
    }

}
