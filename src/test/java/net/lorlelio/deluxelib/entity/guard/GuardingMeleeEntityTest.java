/*
 * Checks GuardingMeleeEntity's guard against player melee and projectiles. A Knight playing its
 * invulnerable guard clip blocks hits from the front, loses poise instead of health, and staggers
 * into its stun clip when a blocked hit empties the poise bar. Every test runs with the player
 * holding the unregistered AXE, swapped in before and restored after, so expected poise follows
 * from the axe's 7. Results are read from health, poise, the block sounds the level records and
 * the client's copy of the knight.
 */
package net.lorlelio.deluxelib.entity.guard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.anim.AnimSource;
import net.lorlelio.deluxelib.anim.BaseAnimation;
import net.lorlelio.deluxelib.anim.Loop;
import net.lorlelio.deluxelib.anim.MobAnimator;
import net.lorlelio.deluxelib.anim.StandardAnimation;
import net.lorlelio.deluxelib.entity.GuardingMeleeEntity;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.Level.PlayedSound;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 6: a guarding mob blocks frontal melee and projectiles, losing poise instead, and staggers on a break. */
class GuardingMeleeEntityTest extends GameTest {

    /** Unregistered, so its poise is the axe class value 7; a swing right after another stages 7 x 0.325. */
    static final Item AXE = new AxeItem(3.0F, new Item.Properties());

    static final EntityType<Knight> KNIGHT = type("t2_knight", Knight::new, 0.6F, 1.8F, Mob.m_21552_().m_22265_());
    static final EntityType<Dart> DART = type("t2_dart", Dart::new, 0.5F, 0.5F, null);

    static final class Knight extends GuardingMeleeEntity {
        final MobAnimator<Knight> animator = new MobAnimator<>(this);
        /**
         * Five seconds is long enough to keep the guard up through each test unless it is stopped.
         */
        final BaseAnimation guard = clip("guard", 1, 5.0F).invulnerable();
        final BaseAnimation stun = clip("stun", 0, 1.0F);

        Knight(EntityType<Knight> type, Level level) {
            super(type, level);
        }

        /**
         * The same StandardAnimation shape as GoalsTest's helper, but this one varies the fourth
         * argument and fixes the fifth at 0.
         */
        static StandardAnimation clip(String name, int layer, float seconds) {
            return new StandardAnimation(name, new AnimSource(() -> name), Loop.PLAY_ONCE, layer, 0, seconds);
        }

        @Override
        public MobAnimator<Knight> animator() {
            return animator;
        }

        @Override
        public void registerAnimations() {
            animator.register(guard).registerStagger(stun);
        }
    }

    static final class Dart extends AbstractArrow {
        Dart(EntityType<Dart> type, Level level) {
            super(type, level);
        }

        @Override
        protected ItemStack m_7941_() {
            return ItemStack.f_41583_;
        }
    }

    private ItemStack held;

    @BeforeEach
    void holdTheAxe() {
        // Keeps the original main-hand stack so giveTheSwordBack can put it back for later tests.
        held = player().m_21205_();
        player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(AXE));
    }

    @AfterEach
    void giveTheSwordBack() {
        player().m_21008_(InteractionHand.MAIN_HAND, held);
    }

    /** Facing +z, towards the player at the origin. */
    static Knight guardingKnight() {
        Knight knight = spawn(KNIGHT, 0, 0, -3);
        // A few ticks to settle before the guard starts.
        tick(5);
        knight.animator().play(knight.guard);
        return knight;
    }

    static long shieldBlocks() {
        // Counts the recorded sounds equal to one SoundEvents constant; tests compare counts
        // before and after an action, not totals.
        return level().playedSounds().stream().filter(s -> s.sound() == SoundEvents.f_12346_).count();
    }

    /** Two swings in a row: a warm-up on the dummy, then a barely charged one on the target. */
    static void swingAt(LivingEntity dummy, LivingEntity target) {
        // The swing on the dummy comes first, so the second one follows at once, barely charged;
        // that gives the 0.325 factor in the expected poise.
        player().m_5706_(dummy);
        player().m_5706_(target);
    }

    @Test
    void aFrontalHitIsBlockedForHalfItsPoiseWhileOneFromBehindLands() {
        Knight knight = guardingKnight();
        Knight dummy = spawn(KNIGHT, 3, 0, 0);
        tick(1);
        long blocks = shieldBlocks();
        swingAt(dummy, knight);
        assertEquals(20.0F, knight.m_21223_(), "blocked");
        // Blocked: 7 * 0.325 * 0.5 = 1.1375 poise lost, with health untouched.
        assertEquals(20.0F - 7.0F * 0.325F * 0.5F, knight.poise().current(), 1e-4);
        assertEquals(1, shieldBlocks() - blocks);
        PlayedSound block = level().playedSounds().get(level().playedSounds().size() - 1);
        // z -2.5 is half a block in front of the knight at -3, toward the player.
        assertEquals(-2.5, block.z(), 1e-9, "played at the knight's block");

        knight.m_146922_(180.0F);
        tick(10);
        swingAt(dummy, knight);
        assertTrue(knight.m_21223_() < 20.0F, "a hit from behind lands");
        // Unblocked, the full 7 * 0.325 = 2.275 comes on top of the earlier 1.1375, a total of
        // 3.4125, written as 1.5 times the hit.
        assertEquals(20.0F - 7.0F * 0.325F * 1.5F, knight.poise().current(), 1e-4, "with its whole poise");
        assertEquals(1, shieldBlocks() - blocks);
    }

    @Test
    void aFrontalProjectileIsStoppedWhileGuardingAndLandsOnceTheGuardIsDown() {
        Knight knight = guardingKnight();
        long blocks = shieldBlocks();
        Dart blocked = shoot();
        tick(3);
        assertEquals(20.0F, knight.m_21223_());
        assertFalse(blocked.m_213877_());
        // Zero z motion with the dart still present: stopped, not destroyed.
        assertEquals(0.0, blocked.m_20184_().f_82481_, 1e-9, "stopped, left to drop");
        assertTrue(shieldBlocks() > blocks);
        PlayedSound block = level().playedSounds().get(level().playedSounds().size() - 1);
        assertTrue(block.pitch() >= 1.1F && block.pitch() <= 1.3F);
        blocked.m_146870_();

        // With the guard clip stopped, the knight no longer blocks, so the second dart deals
        // damage.
        knight.animator().stop(knight.guard);
        Dart landed = shoot();
        tick(3);
        assertTrue(knight.m_21223_() < 20.0F);
        assertTrue(landed.m_213877_());
    }

    static Dart shoot() {
        Dart dart = DART.m_20615_(level());
        dart.m_7678_(0, 1.0, 0, 0, 0);
        dart.m_5602_(player());
        dart.m_6686_(0, 0, -1, 1.5F, 0);
        level().m_7967_(dart);
        return dart;
    }

    @Test
    void aBlockedHitThatBreaksTheBarStaggersAndTheClientBarReadsEmpty() {
        Knight knight = guardingKnight();
        tick(1);
        // A staged 40 is still 20 after the block halves it, draining the full 20-point bar, so
        // the blocked hit breaks the guard.
        knight.poise().stagePoise(40.0F);
        player().m_5706_(knight);
        assertEquals(20.0F, knight.m_21223_());
        assertTrue(knight.isStaggered());
        assertTrue(knight.animator().isPlaying("stun"));
        tick(1);
        // Looks up the client-side copy by id one tick later, after the server state has reached
        // the client.
        Knight copy = (Knight) client().f_91073_.m_6815_(knight.m_19879_());
        assertEquals(0.0F, copy.getPoiseFractionClient());
        tick(20);
        // Twenty ticks later, the 1-second stun length, the client's bar reads full again.
        assertEquals(1.0F, copy.getPoiseFractionClient());
    }
}
