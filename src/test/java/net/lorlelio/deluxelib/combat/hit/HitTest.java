/*
 * Exercises the melee hit API on test mobs: a HitWindow attached to a one-second swing clip,
 * AttackHitbox.sweep called directly, the geometry of each AttackShape and AttackAnchor, and the
 * point spacing of ParticleFx. Swinger is a bare PathfinderMob whose animator knows one swing
 * clip. SWINGER and ANVIL differ only in the attribute ANVIL sets to 1.0. Tests read damage
 * through health, hits through onHit callbacks and effects through level().sentParticles(). That
 * list is shared by the level, so the tests clear it around each use.
 */
package net.lorlelio.deluxelib.combat.hit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.anim.AnimSource;
import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.anim.Loop;
import net.lorlelio.deluxelib.anim.MobAnimator;
import net.lorlelio.deluxelib.anim.StandardAnimation;
import net.lorlelio.deluxelib.combat.AttackAnchor;
import net.lorlelio.deluxelib.combat.AttackHitbox;
import net.lorlelio.deluxelib.combat.AttackShape;
import net.lorlelio.deluxelib.combat.HitWindow;
import net.lorlelio.deluxelib.vfx.ParticleFx;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 10: attack shapes and anchors, AttackHitbox.sweep, HitWindow on an animation, ParticleFx. */
class HitTest extends GameTest {

    /** A mob with a one-second swing clip, as a mod author declares one. */
    static class Swinger extends PathfinderMob implements Animatable<Swinger> {
        final MobAnimator<Swinger> animator = new MobAnimator<>(this);
        /**
         * Lasts one second, 20 ticks, which the tick(21) below waits out.
         */
        final StandardAnimation swing = new StandardAnimation("swing", new AnimSource(() -> null), Loop.PLAY_ONCE, 0, 1, 1.0F);

        Swinger(EntityType<? extends Swinger> type, Level level) {
            super(type, level);
        }

        @Override
        public MobAnimator<Swinger> animator() {
            return animator;
        }

        @Override
        public void registerAnimations() {
            animator.register(swing);
        }
    }

    static final EntityType<Swinger> SWINGER = type("swinger", Swinger::new, 0.6F, 1.8F, Mob.m_21552_().m_22265_());
    /** Same mob, immovable: knockback does not shift it out of the swing. */
    static final EntityType<Swinger> ANVIL = type("anvil_swinger", Swinger::new, 0.6F, 1.8F,
            Mob.m_21552_().m_22268_(Attributes.f_22278_, 1.0).m_22265_());

    private static List<ServerLevel.SentParticles> particles() {
        return level().sentParticles();
    }

    @Test
    void aSwingDamagesEachMobInItsShapeOncePerSwingAndKnocksItBack() {
        Swinger attacker = spawn(SWINGER, 0.5, 0, 0.5);
        Swinger heavy = spawn(ANVIL, 1.2, 0, 2.5);
        Swinger light = spawn(SWINGER, -0.2, 0, 2.5);
        Swinger behind = spawn(SWINGER, 0.5, 0, -2.0);
        List<LivingEntity> struck = new ArrayList<>();
        List<Double> pushes = new ArrayList<>();
        // Strikes during swing ticks 2 to 6 inside a 90-degree, 2-block sector placed by anchor
        // (1, 0, 1); heavy and light stand inside it, and behind stands 2 blocks the other way.
        HitWindow.of(2, 6).shape(AttackShape.sector(2F, 90F)).anchor(1F, 0F, 1F).damage(5F).knockback(1.5F)
                .onHit((by, target) -> {
                    struck.add(target);
                    if (target == light) pushes.add(target.m_20184_().m_165924_());
                })
                .applyTo(attacker.swing);

        assertTrue(attacker.animator().play(attacker.swing));
        // 21 ticks outlast the 20-tick swing, so the clip has finished before the next play.
        tick(21);
        assertEquals(2, struck.size(), "each struck once, though in the shape for several ticks: " + struck);
        assertTrue(struck.containsAll(List.of(heavy, light)));
        // Each target fell from 20 to 15: one 5-point hit, although it stayed in the shape for
        // several window ticks.
        assertEquals(15F, heavy.m_21223_());
        assertEquals(15F, light.m_21223_());
        assertEquals(20F, behind.m_21223_());
        assertTrue(pushes.get(0) > 1.0, "knocked away: " + pushes);
        // The knockback carried light from z 2.5 past 3.5, out of the sector, so the next swing
        // cannot reach it.
        assertTrue(light.m_20189_() > 3.5, "moved away from the attacker: " + light);

        assertFalse(attacker.swing.isPlaying());
        assertTrue(attacker.animator().play(attacker.swing));
        tick(10);
        // Only heavy, held in place by its attribute, is still in reach, so there is one more
        // entry and 15 − 5 = 10 health.
        assertEquals(3, struck.size(), "the next swing strikes again");
        assertEquals(10F, heavy.m_21223_());
    }

    @Test
    void aSweepTestsEverySubStepAndABeamStopsAtAWall() {
        Swinger sweeper = spawn(SWINGER, 0.5, 0, 0.5);
        Swinger ahead = spawn(SWINGER, 0.5, 0, 2.5);
        Swinger behind = spawn(SWINGER, 0.5, 0, -1.5);
        List<LivingEntity> swept = new ArrayList<>();
        // A one-tick window that turns a narrow 20-degree sector from -90 to 90 degrees within
        // that tick.
        HitWindow.of(1, 1).shape(AttackShape.sector(3F, 20F)).anchor(0F, 0F, 0F).sweepAngle(-90F, 90F).knockback(0F)
                .onHit((by, target) -> swept.add(target)).applyTo(sweeper.swing);
        sweeper.animator().play(sweeper.swing);
        tick(3);
        // The turn passes through straight ahead, so ahead, 2 blocks forward, is hit, while
        // behind, 2 blocks the other way, is never faced.
        assertEquals(List.of(ahead), swept, "only the intermediate facings of the one-tick sweep reach ahead");

        // Blocks the line from caster at z 0.5 to walled at z 4.5; the finally block sets the
        // position back to f_50016_.
        level().m_46597_(new BlockPos(20, 0, 3), Blocks.f_50069_.m_49966_());
        try {
            Swinger caster = spawn(SWINGER, 20.5, 0, 0.5);
            Swinger near = spawn(SWINGER, 20.5, 0, 2.0);
            Swinger walled = spawn(SWINGER, 20.5, 0, 4.5);
            List<LivingEntity> beamed = new ArrayList<>();
            // A 6-block beam starting 0.5 ahead would reach both mobs, but clipToBlocks ends it at
            // the block at z 3, so only near at z 2.0 is hit.
            HitWindow.of(1, 1).shape(AttackShape.beam(6F, 0.4F)).anchor(0F, 0F, 0.5F).clipToBlocks().knockback(0F)
                    .onHit((by, target) -> beamed.add(target)).applyTo(caster.swing);
            caster.animator().play(caster.swing);
            tick(3);
            assertEquals(List.of(near), beamed);
        } finally {
            level().m_46597_(new BlockPos(20, 0, 3), Blocks.f_50016_.m_49966_());
        }
    }

    @Test
    void sweepHitsWhatIsInsideExceptTheAttackerAndDrawsItsShapeWhenDebugIsOn() {
        Swinger attacker = spawn(SWINGER, 0.5, 0, 0.5);
        Swinger inside = spawn(SWINGER, 0.5, 0, 2.5);
        Swinger filtered = spawn(ANVIL, 1.0, 0, 2.5);
        // Stands 5.5 blocks ahead, beyond the sector's reach of 3.
        spawn(SWINGER, 0.5, 0, 6.0);
        AttackShape shape = AttackShape.sector(3F, 60F);
        AttackAnchor anchor = AttackAnchor.of(0F, 0F, 0F);
        Vec3 forward = new Vec3(0, 0, 1);
        particles().clear();
        // Leaves out the attacker itself, standing at the anchor, and filtered, excluded by the
        // predicate; inside is 2 blocks straight ahead.
        assertEquals(List.of(inside), AttackHitbox.sweep(attacker, shape, anchor, forward, e -> e != filtered));
        assertTrue(particles().isEmpty(), "nothing drawn with debug off");

        AttackHitbox.setDebug(true);
        try {
            // With debug on, the sweep also draws its shape, and the particle type depends on
            // whether anything was hit.
            AttackHitbox.sweep(attacker, shape, anchor, forward, e -> true);
            assertTrue(particles().stream().anyMatch(p -> p.particle() == ParticleTypes.f_123748_));
            assertTrue(particles().stream().noneMatch(p -> p.particle() == ParticleTypes.f_123744_));
            particles().clear();
            assertTrue(AttackHitbox.sweep(attacker, shape, anchor, new Vec3(0, 0, -1), e -> true).isEmpty());
            assertTrue(particles().stream().anyMatch(p -> p.particle() == ParticleTypes.f_123744_), "a miss draws the other particle");
        } finally {
            AttackHitbox.setDebug(false);
            particles().clear();
        }
    }

    /** Whether the shape at the world origin, facing +Z, contains the target standing at (x, y, z). */
    private static boolean hits(AttackShape shape, LivingEntity target, double x, double y, double z) {
        // Moves the target itself, so each check overwrites the position set by the one before.
        target.m_6034_(x, y, z);
        return shape.contains(Vec3.f_82478_, new Vec3(0, 0, 1), target);
    }

    @Test
    void shapesAndAnchorsPlaceTheHitWhereTheAttackerAims() {
        Swinger attacker = spawn(SWINGER, 0.5, 0, 0.5);
        Swinger target = spawn(SWINGER, 0.5, 0, 0.5);
        // Sector: reach padded by half the width (0.3), half the arc either side, height ignored.
        assertTrue(hits(AttackShape.sector(2, 90), target, 0, 9, 2.25));
        // 2.25 lies inside the padded reach of 2.3 and 2.4 lies past it; the y of 9 in the check
        // above is ignored.
        assertFalse(hits(AttackShape.sector(2, 90), target, 0, 0, 2.4));
        // (1, 1.1) is about 42 degrees off +Z, inside the 45 allowed either side, while (1.1, 1)
        // is about 48 degrees and outside.
        assertTrue(hits(AttackShape.sector(2, 90), target, 1, 0, 1.1));
        assertFalse(hits(AttackShape.sector(2, 90), target, 1.1, 0, 1));
        // Capsule: horizontal distance from the flat segment, height ignored.
        assertTrue(hits(AttackShape.capsule(4, 1), target, 0.5, 0, 3.9));
        assertTrue(hits(AttackShape.capsule(4, 0.5F), target, 0, 0, 2), "standing level on the path from the feet");
        assertFalse(hits(AttackShape.capsule(4, 1), target, 1.4, 0, 2));
        // Sphere: 3D, from the body centre.
        assertTrue(hits(AttackShape.sphere(2), target, 0, 1, 0));
        assertFalse(hits(AttackShape.sphere(2), target, 0, 2, 0));
        // Box: flat rectangle; Box3D also bounds the height.
        assertTrue(hits(AttackShape.box(3, 0.5F), target, 0.7, 5, 3.2));
        assertFalse(hits(AttackShape.box(3, 0.5F), target, 0.9, 0, 1));
        assertTrue(hits(AttackShape.box3d(3, 0.5F, 1), target, 0, 0, 2));
        // Raised by 1.5, the target leaves the 1-high box that accepted it at ground level.
        assertFalse(hits(AttackShape.box3d(3, 0.5F, 1), target, 0, 1.5, 2));
        // Beam: follows a pitched aim in 3D, which a capsule flattens away.
        Vec3 up45 = new Vec3(0, 1, 1);
        // Feet at 2.1 put the centre at 3.0, on the 45-degree line through (0, 3, 3).
        target.m_6034_(0, 2.1, 3);
        assertTrue(AttackShape.beam(5, 0.3F).contains(Vec3.f_82478_, up45, target));
        target.m_6034_(0, 0, 3);
        assertFalse(AttackShape.beam(5, 0.3F).contains(Vec3.f_82478_, up45, target));
        // The capsule flattens the aim to +Z, so the target on the ground below the beam still
        // counts.
        assertTrue(AttackShape.capsule(5, 0.3F).contains(Vec3.f_82478_, up45, target));

        // Anchors: body-yaw space from the feet, look space from the eyes along the pitch.
        attacker.f_20883_ = 90; // body faces -X
        // From the feet at (0.5, 0, 0.5), the anchor lands 2 along the body's -X facing, 1 up and
        // 1 toward +Z.
        Vec3 body = AttackAnchor.of(2, 1, 1).resolve(attacker);
        assertEquals(-1.5, body.f_82479_, 1e-4);
        assertEquals(1.0, body.f_82480_, 1e-4);
        assertEquals(1.5, body.f_82481_, 1e-4);
        attacker.m_146922_(0);
        attacker.m_146926_(-90); // looking straight up
        // With the pitch straight up, all 2 go into height, and z stays at the attacker's 0.5.
        Vec3 look = AttackAnchor.look(2, 0, 0).resolve(attacker);
        assertEquals(attacker.m_20188_() + 2, look.f_82480_, 1e-4);
        assertEquals(0.5, look.f_82481_, 1e-4);
    }

    @Test
    void particleFxSpacesBeamsAndRingsAndPassesBurstsOn() {
        ServerLevel level = level();
        particles().clear();
        try {
            ParticleFx.beam(level, ParticleTypes.f_123810_, Vec3.f_82478_, new Vec3(2, 0, 0), 0.5);
            // From 0 to 2 every 0.5 gives four gaps and five points.
            assertEquals(List.of(0.0, 0.5, 1.0, 1.5, 2.0), particles().stream().map(p -> p.x()).toList(), "ends included");
            particles().clear();
            ParticleFx.beam(level, ParticleTypes.f_123810_, Vec3.f_82478_, new Vec3(2, 0, 0), 0.5, 2);
            // Skipping 2 drops the first two of those five points.
            assertEquals(3, particles().size(), "skipped from the start");
            particles().clear();
            ParticleFx.beam(level, ParticleTypes.f_123810_, Vec3.f_82478_, new Vec3(1, 0, 0), 0.0);
            // A spacing of 0 is raised to 0.05, so a 1-block beam gets 20 gaps and 21 points.
            assertEquals(21, particles().size(), "spacing floored at 0.05");
            particles().clear();
            ParticleFx.ring(level, ParticleTypes.f_123810_, new Vec3(0, 3, 0), 0.25);
            assertEquals(12, particles().size(), "at least 12 around a small ring");
            assertTrue(particles().stream().allMatch(p -> p.y() == 3 && Math.abs(Math.hypot(p.x(), p.z()) - 0.25) < 1e-9));
            particles().clear();
            ParticleFx.ring(level, ParticleTypes.f_123810_, Vec3.f_82478_, 2.0);
            assertEquals(32, particles().size());
            particles().clear();
            // The burst is passed on as one entry carrying count 8, a spread of 0.5 on each axis
            // and speed 0.1.
            ParticleFx.burst(level, ParticleTypes.f_123797_, new Vec3(1, 2, 3), 8, 0.5, 0.1);
            ServerLevel.SentParticles burst = particles().get(0);
            assertEquals(List.of(8, 0.5, 0.5, 0.5, 0.1), List.of(burst.count(), burst.xDist(), burst.yDist(), burst.zDist(), burst.speed()));
        } finally {
            particles().clear();
        }
    }
}
