/*
 * Checks the poise cycle on Brute, a mob whose PoiseTracker bar starts at 20. Hits drain the bar,
 * and a drained bar breaks into a stagger that plays the registered stun clip and doubles damage.
 * The bar refills after a quiet delay, and a break during a hyper-armour clip waits for that clip
 * to end. Player hits use AXE, which each test holds in the main hand and swaps back afterwards;
 * mob hits use a second Brute's 8 attack damage. Sounds and particles are counted from the level's
 * records before and after the break.
 */
package net.lorlelio.deluxelib.combat.poise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.anim.AnimSource;
import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.anim.BaseAnimation;
import net.lorlelio.deluxelib.anim.Loop;
import net.lorlelio.deluxelib.anim.MobAnimator;
import net.lorlelio.deluxelib.anim.StandardAnimation;
import net.lorlelio.deluxelib.combat.PoiseTracker;
import net.lorlelio.deluxelib.combat.Staggerable;
import net.lorlelio.deluxelib.config.DeluxeServerConfig;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 4: poise regen, poise damage on hurt in WeaponPoise order, bar break into stagger, staggered damage. */
class PoiseStaggerTest extends GameTest {

    /**
     * An axe no data file names: the axe class value of 7 poise. Tests wait five ticks after spawning, the time
     * the player's swing needs to charge; a swing right after another is barely charged.
     */
    static final Item AXE = new AxeItem(3.0F, new Item.Properties());

    static final EntityType<Brute> BRUTE = type("t2_brute", Brute::new, 0.6F, 1.8F,
            Mob.m_21552_().m_22268_(Attributes.f_22276_, 100.0).m_22268_(Attributes.f_22281_, 8.0).m_22265_());

    static final class Brute extends PathfinderMob implements Animatable<Brute>, Staggerable {
        final MobAnimator<Brute> animator = new MobAnimator<>(this);
        final PoiseTracker poise = new PoiseTracker(this);
        final BaseAnimation stun = clip("stun", 0, 1.0F);
        /**
         * The half-second slam on layer 1 carries hyperArmor, so a break during it is held back
         * instead of playing stun at once.
         */
        final BaseAnimation slam = clip("slam", 1, 0.5F).hyperArmor();

        Brute(EntityType<Brute> type, Level level) {
            super(type, level);
        }

        static StandardAnimation clip(String name, int layer, float seconds) {
            return new StandardAnimation(name, new AnimSource(() -> name), Loop.PLAY_ONCE, layer, 0, seconds);
        }

        @Override
        public MobAnimator<Brute> animator() {
            return animator;
        }

        @Override
        public void registerAnimations() {
            // registerStagger names stun as the clip a break plays.
            animator.register(slam).registerStagger(stun);
        }

        @Override
        public PoiseTracker poise() {
            return poise;
        }

        @Override
        public float staggeredDamageMultiplier() {
            // While staggered, damage is doubled, so a Brute's 8 becomes 16.
            return 2.0F;
        }
    }

    private ItemStack held;

    @BeforeEach
    void holdTheAxe() {
        // Saves the item held before the test so giveTheSwordBack can restore it.
        held = player().m_21205_();
        player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(AXE));
    }

    @AfterEach
    void giveTheSwordBack() {
        player().m_21008_(InteractionHand.MAIN_HAND, held);
    }

    static long played(net.minecraft.sounds.SoundEvent sound) {
        return level().playedSounds().stream().filter(s -> s.sound() == sound).count();
    }

    @Test
    void mobHitsDrainTheBarUntilItBreaksIntoAStaggerThatDoublesDamage() {
        Brute brute = spawn(BRUTE, 2, 0, 0), attacker = spawn(BRUTE, 3, 0, 0);
        // A mob hit costs its 8 damage times the configured mob_poise_per_damage; three such hits
        // empty the bar, but two do not.
        float perHit = 8.0F * (float) DeluxeServerConfig.mobPoisePerDamage();
        tick(5);
        attacker.m_7327_(brute);
        assertEquals(20.0F - perHit, brute.poise().current(), 1e-4);
        tick(10);
        attacker.m_7327_(brute);
        assertEquals(20.0F - 2 * perHit, brute.poise().current(), 1e-4);
        assertFalse(brute.isStaggered());

        long breaks = played(SoundEvents.f_12347_);
        int particles = level().sentParticles().size();
        tick(10);
        attacker.m_7327_(brute);
        assertTrue(brute.isStaggered());
        assertTrue(brute.animator().isPlaying("stun"));
        assertEquals(20.0F, brute.poise().current(), 1e-4, "the broken bar refills");
        assertEquals(1, played(SoundEvents.f_12347_) - breaks);
        assertTrue(level().sentParticles().size() > particles);

        tick(10);
        float health = brute.m_21223_();
        attacker.m_7327_(brute);
        assertEquals(health - 16.0F, brute.m_21223_(), 1e-4, "8 damage doubled while staggered");
        assertEquals(20.0F, brute.poise().current(), 1e-4, "no poise damage while staggered");
        tick(10);
        // Twenty ticks after the break, the one-second stun clip has run out and the stagger has
        // ended.
        assertFalse(brute.isStaggered());
    }

    @Test
    void stagedPoiseComesFirstOnceThenTheWeaponClassScaledByChargeAndNothingWithoutAnAttacker() {
        Brute staged = spawn(BRUTE, 2, 0, 0), weak = spawn(BRUTE, 0, 0, 2), world = spawn(BRUTE, -2, 0, 0);
        tick(5);
        // Sets the poise of the next hit to 5 in place of the axe's value, so the bar goes from 20
        // to 15.
        staged.poise().stagePoise(5.0F);
        player().m_5706_(staged);
        assertEquals(15.0F, staged.poise().current(), 1e-4);
        // A swing right after another is barely charged: a quarter of the axe's 7, plus 0.1 of the rest.
        player().m_5706_(weak);
        // 0.25 × 7 + 0.1 × 0.75 × 7 = 7 × 0.325 ≈ 2.275 off the bar.
        assertEquals(20.0F - 7.0F * 0.325F, weak.poise().current(), 1e-4);
        tick(10);
        // Swinging at weak first leaves the swing at staged barely charged again, so staged loses
        // the same 2.275 as weak did.
        player().m_5706_(weak);
        player().m_5706_(staged);
        assertEquals(15.0F - 7.0F * 0.325F, staged.poise().current(), 1e-4, "the stage was spent on one hit");

        world.m_6469_(level().m_269111_().m_269341_(), 5.0F);
        assertEquals(95.0F, world.m_21223_(), 1e-4);
        assertEquals(20.0F, world.poise().current(), 1e-4, "no attacker, no poise");
    }

    @Test
    void aFullyChargedSwingStagesTheWholeWeaponValue() {
        Brute brute = spawn(BRUTE, 2, 0, 0);
        // Ten ticks charge the swing fully, so the axe's whole 7 is expected to leave 20 − 7 = 13.
        tick(10);
        player().m_5706_(brute);
        assertEquals(13.0F, brute.poise().current(), 1e-4); // is 17.725: the charge is always read as 0.1
    }

    @Test
    void theBarRegeneratesAfterAQuietDelayScaledByHealthUpToItsMaximum() {
        Brute brute = spawn(BRUTE, 2, 0, 0);
        tick(5);
        // Staging 7 takes the bar to 13, and setting health to 50 of 100 gives the 0.5 factor in
        // the regen step checked below.
        brute.poise().stagePoise(7.0F);
        player().m_5706_(brute);
        brute.m_21153_(50.0F);
        // Nothing regenerates for the first 59 ticks after the hit, and the 60th tick adds one
        // step.
        tick(59);
        assertEquals(13.0F, brute.poise().current(), 1e-4);
        tick(1);
        assertEquals(13.0F + 0.5F * 0.625F, brute.poise().current(), 1e-4);
        // Forty more steps of 0.3125 would add 12.5, more than the 7 missing, so the bar stops at
        // its maximum of 20.
        tick(40);
        assertEquals(20.0F, brute.poise().current(), 1e-4);
    }

    @Test
    void aBreakUnderHyperArmourWaitsForTheArmourAndIsDroppedWhenTheMobDies() {
        Brute brute = spawn(BRUTE, 2, 0, 0), dying = spawn(BRUTE, -2, 0, 0);
        tick(5);
        for (Brute b : new Brute[]{brute, dying}) {
            b.animator().play(b.slam);
            // 25 exceeds the whole 20-point bar, so one hit breaks it while slam is playing.
            b.poise().stagePoise(25.0F);
            player().m_5706_(b);
            assertFalse(b.isStaggered());
            assertTrue(b.animator().isPendingStagger());
        }
        // 200 damage kills the 100-health mob while its break is still pending.
        dying.m_6469_(level().m_269111_().m_269341_(), 200.0F);
        tick(9);
        assertFalse(brute.isStaggered(), "held while the slam plays");
        // Slam lasts 0.5 s, 10 ticks from its start, so 9 ticks in it still holds the break, and
        // by 11 ticks stun has started.
        tick(2);
        assertTrue(brute.isStaggered());
        assertTrue(brute.animator().isPlaying("stun"));
        assertFalse(dying.animator().isPendingStagger());
        assertFalse(dying.isStaggered());
    }
}
