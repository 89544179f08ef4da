package net.lorlelio.deluxelib.combat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Where an attack originates, as a <b>facing-relative</b> {@code (forward, side, height)}
 * offset from the attacker; used by {@link AttackHitbox}.
 *
 * <p>{@link Space#BODY_YAW} ({@link #of}) offsets from the entity's position along its
 * body yaw; {@link Space#LOOK_3D} ({@link #look}) offsets from the eye position along the
 * full look vector, so forward follows the aim pitch. {@code height} is always an
 * absolute Y offset.</p>
 *
 * <p>{@link #withHeight}/{@link #withForward} build derived anchors.</p>
 */
public record AttackAnchor(float forward, float side, float height, @NotNull Space space) {

    /**
     * Defaults to body-yaw space, matching of.
     */
    public AttackAnchor(float forward, float side, float height) {
        this(forward, side, height, Space.BODY_YAW);
    }

    /**
     * Which orientation axis the anchor's forward/side follow. Height is always an
     * absolute world-Y offset regardless of space.
     */
    public enum Space {
        /** Horizontal plane along the body yaw, from the entity's position. */
        BODY_YAW,
        /** Full 3D look direction (yaw + pitch), from the eye position. */
        LOOK_3D
    }

    /** An anchor in body-yaw space. */
    public static @NotNull AttackAnchor of(float forward, float side, float height) {
        return new AttackAnchor(forward, side, height, Space.BODY_YAW);
    }

    /** An anchor in the full 3D look direction. */
    public static @NotNull AttackAnchor look(float forward, float side, float height) {
        return new AttackAnchor(forward, side, height, Space.LOOK_3D);
    }

    /** Resolves the anchor to the world-space origin for this attacker. */
    public @NotNull Vec3 resolve(@NotNull LivingEntity entity) {
        // Any space other than LOOK_3D resolves in body-yaw space.
        return space == Space.LOOK_3D ? resolveLook(entity) : resolveBody(entity);
    }

    /** Raw body yaw (°) — the entity's {@code yBodyRot}, not interpolated. */
    public static float bodyYaw(@NotNull LivingEntity entity) {
        // Using the unsmoothed field keeps the server-side hit origin tied to the current tick.
        return entity.f_20883_;
    }

    private @NotNull Vec3 resolveBody(@NotNull LivingEntity entity) {
        float yaw = bodyYaw(entity);
        // Zero pitch makes forward strictly horizontal whatever the entity looks at.
        Vec3 fwd = Vec3.m_82498_(0f, yaw);        // horizontal forward
        // Yaw minus 90° gives the horizontal direction that positive side offsets move along.
        Vec3 left = Vec3.m_82498_(0f, yaw - 90f); // horizontal left
        // Offsets start at the feet position, so height is measured from the ground.
        return entity.m_20182_()
                .m_82549_(fwd.m_82490_(forward))
                .m_82549_(left.m_82490_(side))
                .m_82520_(0, height, 0);
    }

    private @NotNull Vec3 resolveLook(@NotNull LivingEntity entity) {
        // Full look vector gives the 3D forward (follows pitch); side stays horizontal
        // along the head yaw; height is an absolute Y offset from the eyes.
        Vec3 look = entity.m_20252_(1.0F);
        // Head yaw is used for side so the side offset turns with the aim rather than the body.
        Vec3 left = Vec3.m_82498_(0f, entity.f_20885_ - 90f);
        return entity.m_146892_()
                .m_82549_(look.m_82490_(forward))
                .m_82549_(left.m_82490_(side))
                .m_82520_(0, height, 0);
    }

    /** A derived anchor with a new forward reach, other components kept. */
    public @NotNull AttackAnchor withForward(float newForward) {
        return new AttackAnchor(newForward, side, height, space);
    }

    /** A derived anchor with a new height, other components kept. */
    public @NotNull AttackAnchor withHeight(float newHeight) {
        return new AttackAnchor(forward, side, newHeight, space);
    }
}
