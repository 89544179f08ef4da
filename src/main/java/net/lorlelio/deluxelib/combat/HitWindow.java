package net.lorlelio.deluxelib.combat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.lorlelio.deluxelib.anim.BaseAnimation;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <b>An attack as a timed window over an animation — the animation declares the motion,
 * {@code HitWindow} declares the damage, and one {@code onFrame} per window tick schedules it.</b>
 *
 * <p>Describe a shape, an anchor and a frame range, then attach it with
 * {@link #applyTo(BaseAnimation)}.</p>
 *
 * <p><b>Continuous sweeps.</b> {@link #sweepAngle(float, float)} interpolates the facing across
 * the window and tests the shape <em>per sub-step</em>. One swing makes one attempt per
 * mob ({@code hitThisSwing}); {@code onStart} re-arms it.</p>
 *
 * <p><b>Facing sources</b>, in priority order: explicit {@link #facing(Function)} →
 * {@link #sweepAngle(float, float)} sub-steps relative to the attacker's body yaw (horizontal).</p>
 */
public final class HitWindow {

    /**
     * Both ends are inclusive, so of(3, 5) schedules ticks 3, 4 and 5, with the interpolation
     * parameter 0, 0.5 and 1.
     */
    private final int startTick;
    private final int endTick;

    private AttackShape shape = AttackShape.sector(1.5F, 120F);
    private AttackAnchor anchor = AttackAnchor.of(1.5F, 0F, 1.0F);

    // sub-step sweep state: linear angle interpolation across the window (when no facing provider)
    private float sweepAngleFrom = 0F;
    private float sweepAngleTo = 0F;
    /**
     * -1 means "no curve": resolveAnchor tests the From value against 0, so any negative From
     * falls back to the anchor's fixed forward or height.
     */
    private float sweepForwardFrom = -1F;
    private float sweepForwardTo = -1F;
    private float sweepHeightFrom = -1F;
    private float sweepHeightTo = -1F;

    private float damage = 4F;
    private float knockback = 0.4F;
    private float poiseDamage = -1F; // poise-enabled targets: stage this (per-hit, cleared after),
    //   in the target's own poise units. -1 = inherit the standard per-hit staging (weapon poise rules).
    private Predicate<LivingEntity> targetFilter = t -> true;
    private BiConsumer<LivingEntity, LivingEntity> onHit = (attacker, target) -> {};
    private SweepAction onSweep = (attacker, origin, facing, shape, hits) -> {};
    private Function<LivingEntity, DamageSource> damageSource =
            e -> e.m_269291_().m_269333_(e);

    @Nullable
    private Function<LivingEntity, Vec3> facingProvider;
    private boolean clipToBlocks;

    /**
     * Entity ids struck during the current swing, so each mob is damaged once per swing. Only the
     * onStart hook clears it.
     */
    private final Set<Integer> hitThisSwing = new HashSet<>();
    /**
     * The sweep angle reached on the previous tick. Sub-steps run from here to the current angle,
     * so no arc between two ticks goes untested.
     */
    private float lastSweepAngle;

    private HitWindow(int startTick, int endTick) {
        this.startTick = startTick;
        this.endTick = endTick;
    }

    @NotNull
    public static HitWindow of(int startTick, int endTick) {
        return new HitWindow(startTick, endTick);
    }

    // ---- builder ----

    @NotNull
    public HitWindow shape(@NotNull AttackShape newShape) {
        this.shape = newShape;
        return this;
    }

    @NotNull
    public HitWindow anchor(float forward, float side, float height) {
        this.anchor = AttackAnchor.of(forward, side, height);
        return this;
    }

    @NotNull
    public HitWindow anchor(@NotNull AttackAnchor newAnchor) {
        this.anchor = newAnchor;
        return this;
    }

    /** Explicit facing per tick (2D attacks, spells, homing) — overrides all sweep/look logic. */
    @NotNull
    public HitWindow facing(@NotNull Function<LivingEntity, Vec3> provider) {
        this.facingProvider = provider;
        return this;
    }

    /** Facing = the attacker's full look vector — for "attack where I look" (3D) actions. */
    @NotNull
    public HitWindow aimAlongLook() {
        return facing(e -> e.m_20252_(1.0F));
    }

    /**
     * Clamp a {@link AttackShape.Beam}'s length at the first solid block along the aim ray, so a
     * beam never punches through walls. Other shapes are untouched.
     */
    @NotNull
    public HitWindow clipToBlocks() {
        this.clipToBlocks = true;
        return this;
    }

    /** Look-relative sweep: the facing rotates linearly from {@code fromDegrees} to {@code toDegrees}. */
    @NotNull
    public HitWindow sweepAngle(float fromDegrees, float toDegrees) {
        this.sweepAngleFrom = fromDegrees;
        this.sweepAngleTo = toDegrees;
        return this;
    }

    /** Optional curves for horizontal reach and vertical offset across the window. */
    @NotNull
    public HitWindow sweepForward(float from, float to) {
        this.sweepForwardFrom = from;
        this.sweepForwardTo = to;
        return this;
    }

    @NotNull
    public HitWindow sweepHeight(float from, float to) {
        this.sweepHeightFrom = from;
        this.sweepHeightTo = to;
        return this;
    }

    @NotNull
    public HitWindow damage(float amount) {
        this.damage = amount;
        return this;
    }

    @NotNull
    public HitWindow knockback(float strength) {
        this.knockback = strength;
        return this;
    }

    /**
     * Force the poise stagger this attack stages on poise-enabled targets. Prefer tuning
     * {@link WeaponPoise} or the mob base poise instead; this is the one-off override.
     */
    @NotNull
    public HitWindow poiseDamage(float amount) {
        this.poiseDamage = amount;
        return this;
    }

    /** Who can be hit — default excludes nothing; exclude your owner / summons here. */
    @NotNull
    public HitWindow filter(@NotNull Predicate<LivingEntity> filter) {
        this.targetFilter = filter;
        return this;
    }

    /** Fires once per struck entity, after damage is applied (shake host, sound, heal attacker). */
    @NotNull
    public HitWindow onHit(@NotNull BiConsumer<LivingEntity, LivingEntity> action) {
        this.onHit = action;
        return this;
    }

    /** Fires once per window tick whether or not targets are present — visuals stay in lockstep. */
    @NotNull
    public HitWindow onSweep(@NotNull SweepAction action) {
        this.onSweep = action;
        return this;
    }

    /** Custom damage source (projectile naming, magic, elemental). */
    @NotNull
    public HitWindow damageSource(@NotNull Function<LivingEntity, DamageSource> source) {
        this.damageSource = source;
        return this;
    }

    /**
     * Apply the window: attaches {@code onStart} (re-arm) and one
     * {@code onFrame} per window frame. Other {@code onFrame}/{@code onStart}/{@code onEnd}
     * effects on the animation are untouched — use them for particles, pullbacks, smears.
     */
    @NotNull
    public BaseAnimation applyTo(@NotNull BaseAnimation anim) {
        anim.onStart(e -> {
            hitThisSwing.clear();
            lastSweepAngle = sweepAngleFrom;
        });
        // One onFrame per tick, each capturing its own tick value. A window of 0..4 registers five
        // callbacks.
        for (int t = startTick; t <= endTick; t++) {
            int tick = t;
            anim.onFrame(tick, attacker -> tickSweep(attacker, tick));
        }
        return anim;
    }

    // ---- internals ----

    private void tickSweep(@NotNull LivingEntity attacker, int tick) {
        // A one-tick window uses t = 1, which avoids dividing by zero and lands directly on the
        // end values.
        float t = endTick == startTick ? 1f : (float) (tick - startTick) / (endTick - startTick);
        var anchorNow = resolveAnchor(t);
        Vec3 origin = anchorNow.resolve(attacker);
        var facings = resolveFacings(attacker, t);

        var shapeNow = shape;
        // Captured before the loop, so onSweep gets the final sub-step facing whatever the loop
        // does.
        Vec3 lastFacing = facings.get(facings.size() - 1);
        var hits = new ArrayList<LivingEntity>();
        for (Vec3 facing : facings) {
            // Each sub-step may clip the beam at a different length. onSweep sees only the last
            // sub-step's shape.
            shapeNow = clippedShape(attacker, origin, facing);
            // A mob caught by several sub-steps is added more than once. The hitThisSwing check
            // below drops the repeats.
            hits.addAll(AttackHitbox.sweep(attacker, shapeNow, anchorNow, facing, targetFilter));
        }
        // onSweep gets the UNMODIFIABLE view — mutation here would change OUR iteration below, so
        // it's blocked rather than trusted ("don't mutate" can't become a silent per-mob bug).
        onSweep.accept(attacker, origin, lastFacing, shapeNow, Collections.unmodifiableList(hits));

        for (LivingEntity target : hits) {
            // Set.add returns false for an id already struck this swing, so repeats within the
            // tick and across ticks are skipped.
            if (!hitThisSwing.add(target.m_19879_())) continue;
            Staggerable staggerable =
                    poiseDamage >= 0 && target instanceof Staggerable s ? s : null;
            // The staged value is consumed by the hurt event inside m_6469_. Clearing it
            // afterwards stops a hit that raised no event from leaking the stage into an unrelated
            // later hit.
            if (staggerable != null) staggerable.poise().stagePoise(poiseDamage);
            target.m_6469_(damageSource.apply(attacker), damage);
            if (staggerable != null) staggerable.poise().clearStagedPoise();
            applyDirectionalKnockback(attacker, target);
            onHit.accept(attacker, target);
        }
    }

    /** Facings to test this tick: the explicit provider, or sweep sub-steps since the last tick. */
    @NotNull
    private List<Vec3> resolveFacings(@NotNull LivingEntity attacker, float t) {
        // A facing provider yields a single facing per tick, and then lastSweepAngle is never
        // advanced.
        if (facingProvider != null) return List.of(facingProvider.apply(attacker));
        float angleNow = Mth.m_14179_(t, sweepAngleFrom, sweepAngleTo);
        float traveled = Math.abs(angleNow - lastSweepAngle);
        // Example: sweeping 120 degrees in one tick with a 120-degree sector (60-degree steps)
        // gives 2 sub-steps. A stationary sweep still yields 1.
        int steps = Math.max(1, (int) Math.ceil(traveled / stepDegrees()));
        var facings = new ArrayList<Vec3>(steps);
        // Starts at s = 1 so the previous tick's angle, already tested, is not tested again.
        for (int s = 1; s <= steps; s++) {
            float stepAngle = Mth.m_14179_((float) s / steps, lastSweepAngle, angleNow);
            // The sweep angle is subtracted from body yaw, with pitch 0, so the sweep stays
            // horizontal.
            facings.add(Vec3.m_82498_(0, AttackAnchor.bodyYaw(attacker) - stepAngle));
        }
        lastSweepAngle = angleNow;
        return facings;
    }

    /** Shrink a beam to the first solid block along its aim ray ({@link #clipToBlocks()}). */
    @NotNull
    private AttackShape clippedShape(@NotNull LivingEntity attacker, @NotNull Vec3 origin,
                                     @NotNull Vec3 facing) {
        if (!clipToBlocks || !(shape instanceof AttackShape.Beam beam)) return shape;
        Vec3 dir = facing.m_82541_();
        // A zero facing vector cannot be normalised into a ray, so the beam is left unclipped.
        if (dir.m_82556_() < 1e-8) return beam;
        Vec3 end = origin.m_82549_(dir.m_82490_(beam.length()));
        var hit = attacker.m_9236_().m_45547_(new ClipContext(
                origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, attacker));
        if (hit.m_6662_() == HitResult.Type.MISS) return beam;
        // The beam is shortened to the distance from the origin to the block hit point.
        return beam.withLength((float) origin.m_82554_(hit.m_82450_()));
    }

    @NotNull
    private AttackAnchor resolveAnchor(float t) {
        float fwd = sweepForwardFrom >= 0
                ? Mth.m_14179_(t, sweepForwardFrom, sweepForwardTo) : anchor.forward();
        float h = sweepHeightFrom >= 0
                ? Mth.m_14179_(t, sweepHeightFrom, sweepHeightTo) : anchor.height();
        return anchor.withForward(fwd).withHeight(h);
    }

    /** Sub-step size: half a sector's arc (at least 10 degrees), or 20 degrees for other shapes. */
    private float stepDegrees() {
        // Example: a 120-degree sector steps every 60 degrees; a 15-degree sector steps every 10
        // degrees.
        return shape instanceof AttackShape.Sector s ? Math.max(10f, s.arcDegrees() / 2f) : 20f;
    }

    private void applyDirectionalKnockback(@NotNull LivingEntity attacker, @NotNull LivingEntity target) {
        // Zero or negative strength skips knockback entirely.
        if (knockback <= 0) return;
        Vec3 dir = target.m_20182_().m_82546_(attacker.m_20182_());
        // The direction is negated because this knockback call pushes away from the given vector,
        // so the target is driven away from the attacker.
        target.m_147240_(knockback, -dir.f_82479_, -dir.f_82481_);
    }

    /**
     * Per-tick sweep callback — fires once per window tick, hit or not (visuals stay in lockstep
     * with the hitbox). {@code hits} is read-only; damage is dispatched from it right after this
     * returns.
     */
    @FunctionalInterface
    public interface SweepAction {
        void accept(@NotNull LivingEntity attacker, @NotNull Vec3 origin, @NotNull Vec3 facing,
                    @NotNull AttackShape shape, @NotNull List<LivingEntity> hits);
    }
}
