package net.lorlelio.deluxelib.combat;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Geometry for {@link AttackHitbox#sweep}. A small sealed set so call sites pick the
 * shape that matches the attack — a forward swing reads best as a {@link Sector}, a
 * thrown/charged projectile as a {@link Capsule}, and a burst (shockwave, area aura,
 * self-centred hit) as a {@link Sphere}.
 *
 * <p>{@link Sector}, {@link Capsule} and {@link Box} work in the horizontal plane;
 * {@link Sphere}, {@link Box3D} and {@link Beam} test in all three axes. Every shape
 * pads its extent by half the target's width.</p>
 */
public sealed interface AttackShape permits AttackShape.Sector, AttackShape.Capsule,
        AttackShape.Sphere, AttackShape.Box, AttackShape.Box3D, AttackShape.Beam {

    /** Radius of the broad-phase query around the origin. */
    float broadRadius();

    /**
     * Whether {@code target} falls inside this shape placed at {@code origin} and
     * oriented along {@code facing}.
     *
     * @param origin the resolved origin world position
     * @param facing the forward direction
     */
    boolean contains(@NotNull Vec3 origin, @NotNull Vec3 facing, @NotNull LivingEntity target);

    /**
     * A forward cone — wide short-reach standard melee.
     *
     * @param radius    reach in blocks
     * @param arcDegrees total cone angle
     */
    static @NotNull AttackShape sector(float radius, float arcDegrees) {
        // Arc is the full cone angle; containment compares against half of it.
        return new Sector(radius, arcDegrees);
    }

    /**
     * A thick forward capsule — heavy paths, lunges and projectiles.
     *
     * @param length travel distance in blocks
     * @param radius half-thickness in blocks
     */
    static @NotNull AttackShape capsule(float length, float radius) {
        return new Capsule(length, radius);
    }

    /**
     * An omnidirectional burst — shockwaves, area auras, self-centred hits.
     *
     * @param radius burst radius in blocks
     */
    static @NotNull AttackShape sphere(float radius) {
        return new Sphere(radius);
    }

    /**
     * A thin forward rectangle in the horizontal plane — precise narrow strikes
     * (thrusts, lances): {@code length} long × {@code 2·halfWidth} wide, height
     * not checked.
     *
     * @param length    depth along {@code facing} (local z) in blocks
     * @param halfWidth half-width in blocks (local x)
     */
    static @NotNull AttackShape box(float length, float halfWidth) {
        return new Box(length, halfWidth);
    }

    /**
     * A true 3D rectangular slab oriented along {@code facing}
     * (length × 2·halfWidth × 2·halfHeight), tested in all three axes.
     *
     * @param length     depth along {@code facing} (local z) in blocks
     * @param halfWidth  half-width across {@code facing}, horizontal (local x) in blocks
     * @param halfHeight half-thickness along the local up axis (local y) in blocks
     */
    static @NotNull AttackShape box3d(float length, float halfWidth, float halfHeight) {
        return new Box3D(length, halfWidth, halfHeight);
    }

    /**
     * A beam: the <b>segment</b> from the origin along the aim to {@code length},
     * padded by {@code radius}. Unlike {@link Capsule} it is exact in all three axes:
     * it tests the true distance from the 3D segment, not a horizontal reduction.
     *
     * @param length reach along the beam in blocks
     * @param radius half-width of the damage beam in blocks (padded about the line)
     */
    static @NotNull AttackShape beam(float length, float radius) {
        return new Beam(length, radius);
    }

    /** Forward wedge bounded by an angle; containment via the angle to {@code facing}. */
    record Sector(float radius, float arcDegrees) implements AttackShape {
        @Override
        public float broadRadius() {
            return radius;
        }

        @Override
        public boolean contains(@NotNull Vec3 origin, @NotNull Vec3 facing, @NotNull LivingEntity target) {
            Vec3 to = target.m_20182_().m_82546_(origin);
            // Horizontal only — height is not checked here.
            double horizSq = to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_;
            // Reach grows by half the target's width so a wide target counts once its edge is in
            // range.
            double reach = radius + target.m_20205_() / 2.0;
            if (horizSq > reach * reach) return false;
            // Below this distance the direction cannot be normalised, so an overlapping target is
            // always hit.
            if (horizSq < 1e-4) return true; // directly at the origin — inside the cone
            Vec3 dir = new Vec3(to.f_82479_, 0, to.f_82481_).m_82541_();
            Vec3 f = new Vec3(facing.f_82479_, 0, facing.f_82481_).m_82541_();
            // The dot product is clamped before acos because rounding can push it slightly past ±1
            // and make acos return NaN.
            double angle = Math.toDegrees(Math.acos(Mth.m_14008_(f.m_82526_(dir), -1.0, 1.0)));
            return angle <= arcDegrees / 2.0;
        }
    }

    /** Forward capsule; containment via the horizontal distance from the segment to the target's position. */
    record Capsule(float length, float radius) implements AttackShape {
        @Override
        public float broadRadius() {
            // Covers the far end of the segment plus its thickness.
            return length + radius;
        }

        @Override
        public boolean contains(@NotNull Vec3 origin, @NotNull Vec3 facing, @NotNull LivingEntity target) {
            Vec3 f = new Vec3(facing.f_82479_, 0, facing.f_82481_).m_82541_();
            Vec3 seg = f.m_82490_(length);                       // horizontal segment (y = 0)
            // The target's position taken at the origin's height, so the distance is horizontal
            // and the target's height plays no part.
            Vec3 center = new Vec3(target.m_20185_(), origin.f_82480_, target.m_20189_());
            // A zero facing or length makes seg zero; t is then 0 and the capsule is a circle
            // around the origin.
            double t = seg.m_82556_() > 1e-8
                    ? Mth.m_14008_(center.m_82546_(origin).m_82526_(seg) / seg.m_82556_(), 0.0, 1.0) : 0.0;
            Vec3 closest = origin.m_82549_(seg.m_82490_(t));      // stays at the origin's height
            double eff = radius + target.m_20205_() / 2.0;
            return center.m_82557_(closest) <= eff * eff;
        }
    }

    /** Sphere around the origin; containment via simple 3D distance to the target. */
    record Sphere(float radius) implements AttackShape {
        @Override
        public float broadRadius() {
            return radius;
        }

        @Override
        public boolean contains(@NotNull Vec3 origin, @NotNull Vec3 facing, @NotNull LivingEntity target) {
            // 3D distance to the target's body centre, out to radius + half its width.
            Vec3 center = target.m_20182_().m_82520_(0, target.m_20206_() / 2.0, 0);
            double eff = radius + target.m_20205_() / 2.0;
            return center.m_82557_(origin) <= eff * eff;
        }
    }

    /**
     * Thin forward rectangle; containment via the target's longitudinal/lateral offset
     * from the origin, padded by half the target's width.
     */
    record Box(float length, float halfWidth) implements AttackShape {
        @Override
        public float broadRadius() {
            // Distance from the origin to a far corner of the rectangle.
            return (float) Math.sqrt(length * length + halfWidth * halfWidth);
        }

        @Override
        public boolean contains(@NotNull Vec3 origin, @NotNull Vec3 facing, @NotNull LivingEntity target) {
            Vec3 f = new Vec3(facing.f_82479_, 0, facing.f_82481_).m_82541_();
            Vec3 right = new Vec3(-f.f_82481_, 0, f.f_82479_);
            Vec3 to = target.m_20182_().m_82546_(origin);
            double forward = to.f_82479_ * f.f_82479_ + to.f_82481_ * f.f_82481_;
            double side = to.f_82479_ * right.f_82479_ + to.f_82481_ * right.f_82481_;
            double halfExtra = target.m_20205_() / 2.0;
            // The rear end is padded too, so a target just behind the origin still counts.
            return forward >= -halfExtra && forward <= length + halfExtra
                    && Math.abs(side) <= halfWidth + halfExtra;
        }
    }

    /**
     * True 3D rectangular slab; containment via the target's body centre projected onto a
     * local frame (length along facing, halfWidth horizontally across it, halfHeight along
     * the local up axis), padded by half the target's width.
     */
    record Box3D(float length, float halfWidth, float halfHeight) implements AttackShape {
        private static final Vec3 WORLD_UP = new Vec3(0, 1, 0);

        @Override
        public float broadRadius() {
            // Diagonal to the far corner of the slab in all three axes.
            return (float) Math.sqrt(length * length + halfWidth * halfWidth + halfHeight * halfHeight);
        }

        @Override
        public boolean contains(@NotNull Vec3 origin, @NotNull Vec3 facing, @NotNull LivingEntity target) {
            Vec3 f = normalizedOrForward(facing);
            Vec3 right = rightOf(f);
            // forward × right, normalised, completes the frame so up tilts with a pitched facing.
            Vec3 up = f.m_82537_(right).m_82541_(); // re-orthogonalised up axis
            Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() / 2.0, 0).m_82546_(origin);
            double fwd = to.m_82526_(f);
            double side = to.m_82526_(right);
            double vert = to.m_82526_(up);
            double halfExtra = target.m_20205_() / 2.0;
            return fwd >= -halfExtra && fwd <= length + halfExtra
                    && Math.abs(side) <= halfWidth + halfExtra
                    && Math.abs(vert) <= halfHeight + halfExtra;
        }

        /** Stable horizontal right axis; degenerates to +X on a vertical aim. */
        static @NotNull Vec3 rightOf(@NotNull Vec3 forward) {
            // Close to straight up or down, the cross with world up nearly vanishes, so a fixed +X
            // keeps the frame defined.
            return Math.abs(forward.f_82480_) > 0.999 ? new Vec3(1, 0, 0)
                    : WORLD_UP.m_82537_(forward).m_82541_();
        }

        /** Unit forward, degenerating to +Z for a zero vector. */
        static @NotNull Vec3 normalizedOrForward(@NotNull Vec3 facing) {
            return facing.m_82556_() > 1e-8 ? facing.m_82541_() : new Vec3(0, 0, 1);
        }
    }

    /**
     * Padded segment; containment via the target's body-centre distance to the beam
     * segment vs. {@code radius + half-width}. 3D, so a pitched beam tracks an
     * elevated target exactly.
     *
     * @param length reach along the aim in blocks
     * @param radius half-width of the damage beam in blocks (padded about the line)
     */
    record Beam(float length, float radius) implements AttackShape {
        @Override
        public float broadRadius() {
            // Covers the far end of the beam plus its radius.
            return length + radius;
        }

        @Override
        public boolean contains(@NotNull Vec3 origin, @NotNull Vec3 facing, @NotNull LivingEntity target) {
            // Closest point on the segment to the target's body centre, in all three axes.
            Vec3 seg = facing.m_82541_().m_82490_(length);
            double segLenSq = seg.m_82556_();
            Vec3 center = target.m_20182_().m_82520_(0, target.m_20206_() / 2.0, 0);
            double eff = radius + target.m_20205_() / 2.0;
            // With no usable segment, the beam acts as a sphere of radius eff around the origin.
            if (segLenSq < 1e-8) return center.m_82557_(origin) <= eff * eff; // degenerate aim
            // Clamping t to [0, 1] measures from the end points beyond the segment, giving rounded
            // caps.
            double t = Mth.m_14008_(center.m_82546_(origin).m_82526_(seg) / segLenSq, 0.0, 1.0);
            Vec3 closest = origin.m_82549_(seg.m_82490_(t));
            return center.m_82557_(closest) <= eff * eff;
        }

        /** A copy with a new reach (never negative), keeping {@link #radius()}. */
        public @NotNull Beam withLength(float newLength) {
            return new Beam(Math.max(0f, newLength), radius);
        }
    }
}
