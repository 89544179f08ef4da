/*
 * Tests possession end to end through three client packets: ActivatePossessionServerPacket,
 * PossessedInputServerPacket and CancelPossessionServerPacket. Each one is sent with send, which
 * ticks once so the server handles it before the assertions run. Puppet implements Possessable
 * with plain fields, so a test can set the owner, an existing controller or a refusal directly.
 * PossessionManager holds which players are possessing, and hurtsPlayer checks that damage is
 * blocked only while a possession is active. endPossessions clears the manager after each test, so
 * no possession carries over.
 */
package net.lorlelio.deluxelib.entity.possession;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.lorlelio.deluxelib.DeluxeLib;
import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.network.AbstractNetworkPacket;
import net.lorlelio.deluxelib.network.packet.ActivatePossessionServerPacket;
import net.lorlelio.deluxelib.network.packet.CancelPossessionServerPacket;
import net.lorlelio.deluxelib.network.packet.PossessedInputServerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 12: possession through the three packets, the manager, damage immunity and clean-up. */
class PossessionTest extends GameTest {

    /** A mob its owner can take over; walks along the controller's yaw while forward is held. */
    static class Puppet extends PathfinderMob implements Possessable {
        /**
         * getOwnerUUID returns this field. Activation has to skip puppets whose owner is not the
         * sender, such as the stranger in the range test.
         */
        UUID owner;
        /**
         * -1 means free. Any other value means another player controls the puppet, and the tests
         * use 999 for that case.
         */
        int controller = -1;
        /**
         * When this is false, tryStartPossession leaves the controller unchanged and reports the
         * refusal.
         */
        boolean accepts = true;
        PossessionInput input;
        float yaw;

        Puppet(EntityType<? extends Puppet> type, Level level) {
            super(type, level);
        }

        @Override
        public int getControllerId() {
            return controller;
        }

        @Override
        public void setControlState(PossessionInput input, float yaw, float pitch) {
            // Only the input and the yaw are kept; the pitch is dropped because the movement below
            // uses the yaw alone.
            this.input = input;
            this.yaw = yaw;
        }

        @Override
        public boolean tryStartPossession(ServerPlayer player) {
            if (accepts) controller = player.m_19879_();
            return accepts;
        }

        @Override
        public void stopPossession() {
            controller = -1;
            // The input is cleared along with the controller, so a held forward flag cannot keep
            // moving the puppet after it is released.
            input = null;
        }

        @Override
        public UUID getOwnerUUID() {
            return owner;
        }

        /**
         * On each server tick, while the puppet is possessed and forward is held, it turns to the
         * stored yaw and moves 0.3 along that heading. Five ticks give up to 1.5 blocks, which
         * clears the test's requirement of more than 1.
         */
        @Override
        protected void m_8024_() {
            if (isPossessed() && input != null && input.forward()) {
                m_146922_(yaw);
                m_20256_(Vec3.m_82498_(0, yaw).m_82490_(0.3));
            }
        }
    }

    static final EntityType<Puppet> PUPPET = type("puppet", Puppet::new, 0.6F, 1.8F, Mob.m_21552_().m_22265_());

    /**
     * The owner is set right after spawning, before any packet is sent, so activation sees it.
     */
    private static Puppet puppet(double x, double z, UUID owner) {
        Puppet puppet = spawn(PUPPET, x, 0, z);
        puppet.owner = owner;
        return puppet;
    }

    /** From the client; the server handles it at the start of the next tick. */
    private static void send(AbstractNetworkPacket<?> packet) {
        DeluxeLib.NETWORK.sendToServer(packet);
        tick(1);
    }

    /**
     * Deals 3 damage from the player's m_269341_ source and reports whether health fell. Resetting
     * f_19802_ lets each call in a test be judged on its own.
     */
    private static boolean hurtsPlayer() {
        float before = player().m_21223_();
        player().f_19802_ = 0; // past the hurt cooldown of any earlier hit
        player().m_6469_(player().m_269291_().m_269341_(), 3F);
        return player().m_21223_() < before;
    }

    @AfterEach
    void endPossessions() {
        PossessionManager.clear();
    }

    @Test
    void aPlayerTakesOverItsMobDrivesItIsUnhurtAndLetsItGo() {
        Puppet puppet = puppet(3.5, 0.5, player().m_20148_());
        send(new ActivatePossessionServerPacket());
        assertEquals(player().m_19879_(), puppet.getControllerId());
        assertTrue(PossessionManager.isPossessing(player()));

        // The packet carries six flags, a yaw of -90 and a pitch of 10. The expected
        // PossessionInput has a seventh flag, false, which this packet does not set.
        send(new PossessedInputServerPacket(puppet.m_19879_(), true, false, false, true, false, true, -90F, 10F));
        assertEquals(new PossessionInput(true, false, false, true, false, true, false), puppet.input);
        double x = puppet.m_20185_();
        tick(5);
        assertTrue(puppet.m_20185_() > x + 1, "walked east along the sent yaw: " + puppet);

        assertFalse(hurtsPlayer(), "no damage while possessing");

        send(new CancelPossessionServerPacket(puppet.m_19879_()));
        assertFalse(puppet.isPossessed());
    }

    @Test
    void cancellingEndsTheDamageImmunity() {
        Puppet puppet = puppet(3.5, 0.5, player().m_20148_());
        send(new ActivatePossessionServerPacket());
        send(new CancelPossessionServerPacket(puppet.m_19879_()));
        assertFalse(PossessionManager.isPossessing(player()));
        assertTrue(hurtsPlayer());
    }

    @Test
    void activationTakesTheNearestFreeOwnedLivingMobInRange() {
        // The candidates are: the stranger at x 1.5 (wrong owner), taken at 2.5 (already
        // controlled by 999), refuses at 3.5, far at 40.5 (out of range), nearest at 5.5 and
        // farther at 6.5. Only nearest may end up controlled by the player.
        UUID me = player().m_20148_();
        Puppet stranger = puppet(1.5, 0.5, UUID.randomUUID());
        Puppet taken = puppet(2.5, 0.5, me);
        taken.controller = 999;
        Puppet refuses = puppet(3.5, 0.5, me);
        refuses.accepts = false;
        Puppet far = puppet(40.5, 0.5, me);
        Puppet farther = puppet(6.5, 0.5, me);
        Puppet nearest = puppet(5.5, 0.5, me);
        send(new ActivatePossessionServerPacket());
        assertEquals(player().m_19879_(), nearest.getControllerId());
        for (Puppet other : new Puppet[]{stranger, refuses, far, farther}) assertEquals(-1, other.getControllerId());
        assertEquals(999, taken.getControllerId());
    }

    @Test
    void packetsNamingAMobThePlayerDoesNotControlAreIgnored() {
        // The others puppet belongs to the player but is controlled by 999. Inputs and a cancel
        // that name it, or the unknown id 12345, must change neither puppet, and mine stays
        // possessed with no input.
        Puppet mine = puppet(3.5, 0.5, player().m_20148_());
        Puppet others = puppet(-3.5, 0.5, player().m_20148_());
        others.controller = 999;
        send(new ActivatePossessionServerPacket());
        send(new PossessedInputServerPacket(others.m_19879_(), true, false, false, false, false, false, 0F, 0F));
        send(new CancelPossessionServerPacket(others.m_19879_()));
        send(new PossessedInputServerPacket(12345, true, false, false, false, false, false, 0F, 0F));
        assertNull(others.input);
        assertEquals(999, others.getControllerId());
        assertNull(mine.input);
        assertTrue(mine.isPossessed());
    }

    @Test
    void possessionIsForgottenWhenTheMobLeavesThePlayerLogsOutOrTheServerStops() {
        Puppet puppet = puppet(3.5, 0.5, player().m_20148_());
        send(new ActivatePossessionServerPacket());
        // Three separate exits are checked in turn: the mob is removed through m_146870_, a logout
        // event is posted on the Forge bus, and the server stops.
        puppet.m_146870_();
        assertFalse(PossessionManager.isPossessing(player()), "mob removed");

        puppet = puppet(3.5, 0.5, player().m_20148_());
        send(new ActivatePossessionServerPacket());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player()));
        assertFalse(PossessionManager.isPossessing(player()), "player logged out");

        // The second puppet is reset to free here, whatever the logout did to it, so the next
        // activation can take it again.
        puppet.stopPossession();
        send(new ActivatePossessionServerPacket());
        assertTrue(PossessionManager.isPossessing(player()));
        GAME.server().stop();
        assertFalse(PossessionManager.isPossessing(player()), "server stopped");
        // Once the server has stopped, damage reaches the player again, so the immunity ended
        // along with the possession.
        assertTrue(hurtsPlayer());
    }
}
