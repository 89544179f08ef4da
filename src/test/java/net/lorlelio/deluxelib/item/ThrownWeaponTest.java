/*
 * Defines a thrown weapon the way a mod would and tests it. Javelin extends ThrownWeapon and keeps
 * the ItemStack it was created with. JavelinItem builds a Javelin both for a player's throw and
 * for a dispenser, and Target is a plain mob to hit. The tests drive the client's use button and
 * position, ticking so the server sees each change, and then inspect the javelins found in the
 * level, the target's health, the pickup mode and the inventory.
 * standAtTheOriginLookingSouthWithTheSword runs before and after each test, so every test starts
 * at the origin, outside creative mode, with only slot 0 filled.
 */
package net.lorlelio.deluxelib.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.entity.projectile.ThrownWeapon;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.BlockSource;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 11: a thrown weapon item and its projectile, as a mod author writes them; the dispense behaviour. */
class ThrownWeaponTest extends GameTest {

    /** The projectile: keeps the stack it was thrown with and hits for 6 with some knockback. */
    static class Javelin extends ThrownWeapon {
        /**
         * Starts as the empty stack for the type-only constructor that the entity type uses. The
         * other two constructors replace it with the stack they are given.
         */
        private ItemStack stack = ItemStack.f_41583_;
        Vec3 pushAfterHit;

        Javelin(EntityType<? extends Javelin> type, Level level) {
            super(type, level);
        }

        Javelin(Level level, LivingEntity owner, ItemStack stack) {
            super(JAVELIN, level, owner, stack);
            this.stack = stack;
            m_36735_(2);
        }

        /**
         * The dispenser constructor reads its start coordinates from the Position's three getters.
         */
        Javelin(Level level, Position at, ItemStack stack) {
            super(JAVELIN, level, at.m_7096_(), at.m_7098_(), at.m_7094_(), stack);
            this.stack = stack;
        }

        @Override
        protected ItemStack m_7941_() {
            return stack;
        }

        /**
         * The tests expect the target's health to read 14 after exactly one hit of this amount.
         */
        @Override
        protected float thrownDamage() {
            return 6F;
        }

        /**
         * Records the target's motion right after the hit, so the test can check that the
         * knockback has a horizontal length above 1.
         */
        @Override
        protected void m_7761_(LivingEntity target) {
            pushAfterHit = target.m_20184_();
        }
    }

    static class JavelinItem extends ThrownWeaponItem {
        JavelinItem() {
            super(new Item.Properties().m_41487_(16));
        }

        @Override
        protected ThrownWeapon createThrown(Level level, LivingEntity shooter, ItemStack stack) {
            return new Javelin(level, shooter, stack);
        }

        @Override
        protected ThrownWeapon createDispensed(Level level, Position pos, ItemStack stack) {
            return new Javelin(level, pos, stack);
        }
    }

    static class Target extends PathfinderMob {
        Target(EntityType<? extends Target> type, Level level) {
            super(type, level);
        }
    }

    static final EntityType<Javelin> JAVELIN = type("javelin", Javelin::new, 0.5F, 0.5F, null);
    /**
     * ANCHORED differs from TARGET only by setting f_22278_ to 1.0. It is used in the test where
     * the javelin reaches the mob slowed down.
     */
    static final EntityType<Target> TARGET = type("javelin_target", Target::new, 0.6F, 1.8F, Mob.m_21552_().m_22265_());
    static final EntityType<Target> ANCHORED = type("javelin_anchored", Target::new, 0.6F, 1.8F,
            Mob.m_21552_().m_22268_(Attributes.f_22278_, 1.0).m_22265_());
    static final JavelinItem ITEM = new JavelinItem();

    /**
     * Collects every Javelin from level().m_104735_() in iteration order. Tests that throw once
     * take get(0).
     */
    private static List<Javelin> javelins() {
        List<Javelin> found = new java.util.ArrayList<>();
        level().m_104735_().forEach(e -> {
            if (e instanceof Javelin j) found.add(j);
        });
        return found;
    }

    /**
     * Returns the very stack placed in the main hand, so a test can watch its count change after a
     * throw.
     */
    private static ItemStack holdJavelins(int count) {
        ItemStack stack = new ItemStack(ITEM, count);
        player().m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** Holds the use button for the given server ticks of use, then lets go (the client tells the server each). */
    private static void useFor(int ticks) {
        // Mouse button 1 is pressed on the client, and the server counts the held ticks. After
        // release, two more ticks let the release reach the server so the throw can happen.
        KeyMapping.press(InputConstants.Type.MOUSE, 1, true);
        tick(ticks);
        KeyMapping.press(InputConstants.Type.MOUSE, 1, false);
        tick(2);
    }

    /** The client moves its player; the server learns where it is on the next tick, and the player touches what is there. */
    private static void walkTo(Entity entity) {
        client().f_91074_.m_7678_(entity.m_20185_(), 0, entity.m_20189_(), 0, 0);
        tick(2);
    }

    @BeforeEach
    @AfterEach
    void standAtTheOriginLookingSouthWithTheSword() {
        // Resets the client player to the origin with rotation 0, turns off the flag the tests use
        // for creative mode, and leaves a single f_42383_ stack in slot 0.
        client().f_91074_.m_7678_(0, 0, 0, 0, 0);
        player().m_150110_().f_35937_ = false;
        for (int slot = 0; slot < 36; slot++) player().m_150109_().m_6836_(slot, ItemStack.f_41583_);
        player().m_150109_().m_6836_(0, new ItemStack(Items.f_42383_));
    }

    @Test
    void aHeldThrowHitsAMobAndThePlayerPicksTheWeaponBackUp() {
        Target target = spawn(TARGET, 0.0, 0, 6.0);
        ItemStack held = holdJavelins(1);
        // The sound count is saved first, so only sounds played after the throw are searched for
        // the throw sound.
        int sounds = level().playedSounds().size();
        // Ten ticks of use are enough to throw. The short-draw test shows that 9 ticks throw
        // nothing.
        useFor(10);
        assertEquals(0, held.m_41613_(), "the thrown javelin left the stack");
        Javelin javelin = javelins().get(0);
        assertSame(player(), javelin.m_19749_());
        assertEquals(AbstractArrow.Pickup.ALLOWED, javelin.f_36705_);
        assertTrue(level().playedSounds().subList(sounds, level().playedSounds().size()).stream()
                .anyMatch(s -> s.sound() == SoundEvents.f_12520_), "throw sound");

        tick(5);
        assertEquals(14F, target.m_21223_(), "hit for 6");
        assertTrue(javelin.pushAfterHit.m_165924_() > 1.0, "knocked back along the flight: " + javelin.pushAfterHit);
        // After 40 ticks the javelin should be at rest. Two positions one tick apart must match,
        // with a height below 0.1.
        tick(40);
        Vec3 landed = javelin.m_20182_();
        tick(1);
        assertTrue(javelin.m_6084_() && landed.equals(javelin.m_20182_()) && landed.f_82480_ < 0.1, "lying on the ground: " + javelin);

        // The throw left the held stack at 0, so the picked-up javelin is expected back in slot 0.
        walkTo(javelin);
        assertFalse(javelin.m_6084_(), "picked up");
        assertTrue(player().m_150109_().m_8020_(0).m_150930_(ITEM), "back in the inventory");
    }

    @Test
    void aJavelinSlowedJustShortOfAMobKnockbackCannotMoveHurtsItOnlyOnce() {
        Target target = spawn(ANCHORED, 0.0, 0, 4.5);
        // The javelin starts at height 1 with a speed of 2.5 along z, toward the mob at z 4.5.
        // Over 40 ticks it may keep touching the mob, yet only one hit of 6 is allowed.
        Javelin javelin = new Javelin(level(), new Vec3(0, 1, 0), new ItemStack(ITEM));
        javelin.m_20256_(new Vec3(0, 0, 2.5));
        level().m_7967_(javelin);
        tick(40);
        assertEquals(14F, target.m_21223_(), "one hit for 6, though the slowed javelin creeps on into the mob");
    }

    @Test
    void aShortDrawThrowsNothingAndACreativeThrowKeepsTheStackForCreativePickupOnly() {
        ItemStack held = holdJavelins(3);
        useFor(9);
        assertEquals(3, held.m_41613_());
        assertTrue(javelins().isEmpty());

        // In creative mode a 12-tick throw leaves the count at 3 and marks the javelin
        // CREATIVE_ONLY. A survival player walking onto it leaves it lying, and turning creative
        // on takes it on the next tick without growing the stack.
        player().m_150110_().f_35937_ = true;
        useFor(12);
        assertEquals(3, held.m_41613_(), "creative throws cost nothing");
        Javelin javelin = javelins().get(0);
        assertEquals(AbstractArrow.Pickup.CREATIVE_ONLY, javelin.f_36705_);
        tick(40);
        player().m_150110_().f_35937_ = false;
        walkTo(javelin);
        assertTrue(javelin.m_6084_(), "not for a survival player");
        player().m_150110_().f_35937_ = true;
        tick(1);
        assertFalse(javelin.m_6084_(), "a creative player takes it");
        assertEquals(3, held.m_41613_(), "without adding to the stack");
    }

    @Test
    void aDispenserShootsOneJavelinThatAnyoneMayPickUp() {
        ItemStack stack = new ItemStack(ITEM, 4);
        // The BlockSource sits at (0, 3, 0) facing south. From 4 javelins, one is shot with a
        // weapon stack of 1 and pickup set to ALLOWED, leaving 3.
        ItemStack left = ITEM.dispenseBehavior().m_6115_(new BlockSource(level(), new BlockPos(0, 3, 0), Direction.SOUTH), stack);
        assertEquals(3, left.m_41613_());
        List<Javelin> shot = javelins();
        assertEquals(1, shot.size());
        Javelin javelin = shot.get(0);
        assertEquals(1, javelin.getWeaponStack().m_41613_());
        assertEquals(AbstractArrow.Pickup.ALLOWED, javelin.f_36705_);
        assertTrue(javelin.m_20184_().f_82481_ > 0.5, "flies out of the south face: " + javelin.m_20184_());
    }
}
