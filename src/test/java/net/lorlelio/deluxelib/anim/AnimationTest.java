/*
 * Exercises the mob animator through the running game with Dancer, a test mob that registers
 * eleven clips and a death clip. Each test spawns a dancer and ticks once so the server object and
 * its client copy have both joined and registered their clips. It then drives play and stop,
 * priorities, repeating clips, sounds, walk selection or client requests, and checks both sides
 * through copyOf. Tick counts follow from clip lengths at 20 ticks per second.
 */
package net.lorlelio.deluxelib.anim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.entity.possession.Possessable;
import net.lorlelio.deluxelib.entity.possession.PossessionInput;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Job 3: the mob animator as the game drives it (join, living tick, death) and its sync packets. */
class AnimationTest extends GameTest {

    /**
     * played compares by identity, so each sound must be a distinct object; all three use the
     * deluxelibtest namespace.
     */
    static final SoundEvent STEP = sound("step"), CAST = sound("cast"), MUTED = sound("muted");

    /**
     * type() registers once per id, so every test in the run shares this one type.
     */
    static final EntityType<Dancer> DANCER = type("t2_dancer", Dancer::new, 0.6F, 1.8F,
            Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.25).m_22265_());

    /** A mob as a mod author writes one: clips built once, registered when it joins a level. */
    static final class Dancer extends PathfinderMob implements Animatable<Dancer>, Possessable {
        final MobAnimator<Dancer> animator = new MobAnimator<>(this);
        /**
         * Layer 0, priority 1, 0.5 seconds, which is 10 ticks, so the first test sees it end after
         * 1 + 9 ticks with one STEP at frame 3.
         */
        final BaseAnimation swing = clip("swing", Loop.PLAY_ONCE, 0, 1, 0.5F).sound(3, STEP);
        final BaseAnimation wave = clip("wave", Loop.PLAY_ONCE, 1, 1, 1.0F);
        final BaseAnimation taunt = clip("taunt", Loop.PLAY_ONCE, 1, 2, 1.0F);
        /**
         * a and b share layer 2 and priority 3, so b displaces a. c's 6 then displaces b, and d's
         * 1 plays beside c without stopping it.
         */
        final BaseAnimation a = clip("a", Loop.PLAY_ONCE, 2, 3, 5F), b = clip("b", Loop.PLAY_ONCE, 2, 3, 5F);
        final BaseAnimation c = clip("c", Loop.PLAY_ONCE, 2, 6, 5F), d = clip("d", Loop.PLAY_ONCE, 2, 1, 5F);
        /**
         * idle is 4 ticks on layer 3 with priority 5. emote has the same 5 and bow has 6, and both
         * run 5 ticks, which sets the waits in the priority test.
         */
        final BaseAnimation idle = clip("idle", Loop.REPEATING, 3, 5, 0.2F);
        final BaseAnimation emote = clip("emote", Loop.PLAY_ONCE, 3, 5, 0.25F);
        final BaseAnimation bow = clip("bow", Loop.PLAY_ONCE, 3, 6, 0.25F);
        /**
         * hum lasts 4 ticks at priority 0 on layer 4. It plays STEP at frame 1 on every cycle and
         * CAST at frame 2 only once. MUTED is gated by a condition that is always false.
         */
        final BaseAnimation hum = clip("hum", Loop.REPEATING, 4, 0, 0.2F)
                .sound(AnimSound.at(1, STEP).volume(0.3F).pitch(0.5F))
                .sound(AnimSound.at(2, CAST).once())
                .sound(AnimSound.at(0, MUTED).condition(e -> false));
        // The older twin joined to the fuller one: a SimpleAnimation over AnimData plays the death.
        final BaseAnimation death = new SimpleAnimation("death", new AnimData(() -> "death"), Loop.PLAY_ONCE, 0, 0, 1.5F);
        /**
         * Read by the play conditions set in the constructor, so changing one takes effect on the
         * next tick.
         */
        boolean idling, humming;
        /**
         * Null until a test sets it to the player's UUID, which is what lets that player's client
         * requests through.
         */
        UUID owner;

        Dancer(EntityType<Dancer> type, Level level) {
            super(type, level);
            idle.setPlayCondition(x -> idling);
            hum.setPlayCondition(x -> humming);
        }

        @Override
        public MobAnimator<Dancer> animator() {
            return animator;
        }

        @Override
        public void registerAnimations() {
            animator.register(swing, wave, taunt, a, b, c, d, idle, emote, bow, hum).registerDeath(death);
        }

        @Override
        public int getControllerId() {
            // -1 means no controller here, so only ownership decides whether the client may
            // animate this mob.
            return -1;
        }

        @Override
        public void setControlState(PossessionInput input, float forward, float strafe) {
        }

        @Override
        public boolean tryStartPossession(ServerPlayer player) {
            return false;
        }

        @Override
        public void stopPossession() {
        }

        @Override
        public UUID getOwnerUUID() {
            return owner;
        }

        @Override
        protected void m_6153_() {
            // The animator takes over the death ticks; the first test shows the mob kept until its
            // 30-tick death clip ends, then removed.
            animator.tickDeath();
        }
    }

    static StandardAnimation clip(String name, Loop loop, int layer, int priority, float seconds) {
        return new StandardAnimation(name, new AnimSource(() -> name), loop, layer, priority, seconds);
    }

    static SoundEvent sound(String path) {
        return SoundEvent.m_262824_(new ResourceLocation("deluxelibtest", path));
    }

    static Dancer copyOf(Dancer dancer) {
        // Finds the entity with the same id in the client's level, which is the copy that the sync
        // packets update.
        return (Dancer) client().f_91073_.m_6815_(dancer.m_19879_());
    }

    static long played(SoundEvent sound) {
        // Counts every recorded play of that exact sound; tests compare before and after values so
        // that earlier plays don't count.
        return level().playedSounds().stream().filter(s -> s.sound() == sound).count();
    }

    @Test
    void aClipPlaysOnBothSidesEndsOnTicksAndTheDeathClipRunsBeforeRemoval() {
        Dancer dancer = spawn(DANCER, 3, 0, 0);
        tick(1);
        Dancer copy = copyOf(dancer);
        assertSame(copy.swing, copy.animator().getByName("swing"), "the client copy registered its clips on joining");

        long steps = played(STEP);
        assertTrue(dancer.animator().play(dancer.swing));
        tick(1);
        assertTrue(copy.swing.isPlaying(), "the server's play reached the client copy");
        assertEquals(dancer.swing.getTick(), copy.swing.getTick());
        tick(9);
        assertFalse(dancer.swing.isPlaying());
        assertFalse(copy.swing.isPlaying());
        assertEquals(1, played(STEP) - steps, "the swing's frame-3 sound played once");

        // The 100-damage hit is expected to kill it and start the death clip within this call,
        // before any tick.
        dancer.m_6469_(level().m_269111_().m_269341_(), 100.0F);
        assertTrue(dancer.death.isPlaying());
        assertEquals("death", dancer.animator().getCurrentDeathAnimation());
        assertTrue(dancer.swing.canInterrupt() && !dancer.death.canInterrupt(), "only the death clip is made uninterruptible");
        tick(29);
        assertTrue(copy.death.isPlaying(), "the death clip reached the client copy");
        // At 30 ticks the clip has just run out, yet the mob stays one more tick; it is gone on
        // the 31st.
        tick(1);
        assertFalse(dancer.m_213877_(), "kept for the 30-tick clip and the removal tick");
        tick(1);
        assertTrue(dancer.m_213877_());
        assertTrue(level().entityEvents().contains(dancer.m_19879_() + ":60"));
        tick(1);
        assertTrue(copy.m_213877_(), "the removal reached the client");
    }

    @Test
    void anEqualOrLargerPriorityValueDisplacesASmallerOneIsKeptAndLayersAreApart() {
        Dancer dancer = spawn(DANCER, 3, 0, 0);
        tick(1);
        MobAnimator<Dancer> animator = dancer.animator();
        animator.play(dancer.swing);
        animator.play(dancer.a);
        assertTrue(animator.play(dancer.b));
        assertFalse(dancer.a.isPlaying(), "same priority displaced");
        assertTrue(animator.play(dancer.c));
        assertFalse(dancer.b.isPlaying(), "smaller value displaced");
        assertTrue(animator.play(dancer.d));
        assertTrue(dancer.c.isPlaying(), "larger value kept alongside");
        assertSame(dancer.d, animator.getCurrent(2));
        assertFalse(animator.play(dancer.d), "already playing");
        assertTrue(dancer.swing.isPlaying(), "another layer is untouched");
        assertTrue(animator.stop(dancer.d));
        assertFalse(animator.stop(dancer.d));
        assertSame(dancer.c, animator.getCurrent(2));
        // A layer with nothing playing gives MobAnimator.EMPTY rather than null.
        assertSame(MobAnimator.EMPTY, animator.getCurrent(9));

        // A repeating clip starts by itself while it may play, stays down while an equal or larger value
        // plays, comes back after, and the server stops it when its condition fails.
        dancer.idling = true;
        tick(1);
        assertTrue(dancer.idle.isPlaying());
        animator.play(dancer.emote);
        // emote's priority equals idle's, so playing it stops idle in the same call.
        assertFalse(dancer.idle.isPlaying());
        tick(4);
        assertFalse(dancer.idle.isPlaying());
        // The 5-tick emote is over after 4 + 2 ticks, and idle restarts by itself.
        tick(2);
        assertTrue(dancer.idle.isPlaying());
        animator.play(dancer.bow);
        // bow's larger value also holds idle down, and after 1 + 5 ticks bow's 5 ticks are done.
        tick(1);
        assertFalse(dancer.idle.isPlaying());
        tick(5);
        assertTrue(dancer.idle.isPlaying());
        dancer.idling = false;
        tick(1);
        assertFalse(dancer.idle.isPlaying());
    }

    @Test
    void soundsFireAtTheirFramesEachCycleOnceOnlyOnceAndNotWhenTheirConditionFails() {
        Dancer dancer = spawn(DANCER, 3, 0, 0);
        tick(1);
        long steps = played(STEP), casts = played(CAST), muted = played(MUTED);
        dancer.humming = true;
        // 12 ticks are three 4-tick cycles: three STEPs, one CAST despite three passes over frame
        // 2, and no MUTED.
        tick(12);
        assertEquals(3, played(STEP) - steps, "frame 1 of a 4-tick repeating clip, three cycles");
        assertEquals(1, played(CAST) - casts);
        assertEquals(0, played(MUTED) - muted);
        var last = level().playedSounds().stream().filter(s -> s.sound() == STEP).reduce((x, y) -> y).orElseThrow();
        assertEquals(0.3F, last.volume());
        assertEquals(0.5F, last.pitch());
        assertEquals(dancer.m_20185_(), last.x(), 1e-6);
    }

    @Test
    void theWalkSelectorRunsEveryAnimatorTickOnItsWalkRoles() {
        Dancer dancer = spawn(DANCER, 3, 0, 0);
        dancer.animator().registerWalk("run", new AnimSource(() -> "runDefinition"));
        // The selector picks run at 1.5 while the navigation's m_26572_ call is true, and stand at
        // 1.0 otherwise.
        dancer.animator().setWalkSelector((mob, animator) ->
                animator.setWalk(mob.m_21573_().m_26572_() ? "run" : "stand", mob.m_21573_().m_26572_() ? 1.5F : 1.0F));
        tick(1);
        assertEquals("stand", dancer.animator().getCurrentWalkName());
        dancer.m_21573_().m_26519_(12, 0, 0, 1.0);
        tick(1);
        assertEquals("run", dancer.animator().getCurrentWalkName());
        assertEquals(1.5F, dancer.animator().getWalkSpeedModifier());
        assertEquals("runDefinition", dancer.animator().getWalkDefinition(dancer.animator().getCurrentWalkName()));
    }

    @Test
    void aClientPlayAndStopReachTheServerWhichRefusesAClipThatMayNotPlay() {
        Dancer dancer = spawn(DANCER, 3, 0, 0);
        tick(1);
        Dancer copy = copyOf(dancer);
        copy.animator().play(copy.wave);
        tick(1);
        // With no owner and a controller id of -1, the server ignores the client's play.
        assertFalse(dancer.wave.isPlaying(), "a mob the player neither owns nor controls is not animated from its client");
        copy.animator().stop(copy.wave);
        tick(1);

        dancer.owner = player().m_20148_();
        copy.animator().play(copy.wave);
        tick(1);
        assertTrue(dancer.wave.isPlaying(), "the client's play reached the server");
        copy.animator().stop(copy.wave);
        tick(1);
        assertFalse(dancer.wave.isPlaying(), "the client's stop reached the server");

        dancer.taunt.setPlayCondition(x -> false);
        // The client starts the clip locally; the server's refusal reaches the copy only a tick
        // after the request arrives.
        assertTrue(copy.animator().play(copy.taunt));
        tick(1);
        assertFalse(dancer.taunt.isPlaying());
        tick(1);
        assertFalse(copy.taunt.isPlaying(), "the server's refusal stopped the client copy");
    }
}
