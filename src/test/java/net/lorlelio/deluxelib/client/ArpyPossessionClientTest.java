/*
 * Checks arpy possession on the client: using an arpy hands control to the player, switches the
 * camera to it in third person and hides the experience and jump bars. From there W flies it,
 * attack makes it hit, and H gives control back. A second test shows that an H pressed before
 * possession does not end the new bond. A third sends attack packets straight to the server for an
 * arpy nobody controls and checks that they do nothing.
 */
package net.lorlelio.deluxelib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.lorlelio.deluxelib.DeluxeLib;
import net.lorlelio.deluxelib.network.packet.ArpyAttackServerPacket;
import net.lorlelio.deluxelib.test.ArpyEntity;
import net.minecraft.client.CameraType;

import org.junit.jupiter.api.Test;

class ArpyPossessionClientTest extends ClientGameTest {

    /** An arpy two blocks ahead, used while looking down at it. */
    private ArpyEntity useArpy() {
        // Spawned two blocks along z from the player, who stands at the origin after each reset;
        // the tick lets the client see it before the use click.
        ArpyEntity arpy = spawn(DeluxeLib.ARPY.get(), 0, 0, 2);
        tick(1);
        GAME.execute("look 0 30");
        GAME.execute("click use");
        tick(2);
        return arpy;
    }

    private Possessed victimAhead(ArpyEntity arpy, double distance) {
        // Placed distance blocks along z from the arpy, the direction it faces with the view at
        // look 0 0.
        Possessed victim = spawn(POSSESSED, arpy.m_20185_(), arpy.m_20186_(), arpy.m_20189_() + distance);
        victim.m_20242_(true);
        tick(1);
        return victim;
    }

    @Test
    void usingAnArpyFliesItWithTheKeysAttacksWithTheMouseAndHLetsItGo() {
        ArpyEntity arpy = useArpy();
        assertEquals(player().m_19879_(), arpy.getControllerId());
        assertSame(onClient(arpy), client().m_91288_());
        assertEquals(CameraType.THIRD_PERSON_BACK, client().f_91066_.m_92176_());
        assertFalse(overlays().contains("experience_bar") || overlays().contains("jump_bar"), overlays().toString());

        // With the view level the arpy flies along +z, the axis the assertion measures.
        GAME.execute("look 0 0");
        double z = arpy.m_20189_();
        GAME.execute("key W down");
        tick(10);
        GAME.execute("key W up");
        assertTrue(arpy.m_20189_() - z > 2.0, "flew " + (arpy.m_20189_() - z) + " blocks along the view");
        // The player's own z stays at the 0 the reset gave it, so W moved only the arpy.
        assertEquals(0.0, client().f_91074_.m_20189_(), 1e-9, "the player stays put");

        // Ten more ticks after W is released before the victim spawns ahead.
        tick(10);
        Possessed victim = victimAhead(arpy, 2.0);
        float health = victim.m_21223_();
        GAME.execute("click attack");
        tick(2);
        assertTrue(victim.m_21223_() < health, "the arpy hit the mob in front of it");

        GAME.execute("key H");
        tick(2);
        // -1 is the no-controller value, as in Possessed.
        assertEquals(-1, arpy.getControllerId());
        assertSame(client().f_91074_, client().m_91288_());
        assertEquals(CameraType.FIRST_PERSON, client().f_91066_.m_92176_());
    }

    @Test
    void anHPressedBeforeTheBondIsDrainedInsteadOfEndingIt() {
        // H is pressed while nothing is possessed; three ticks after the use, the player still
        // controls the arpy, so that earlier press was not kept to end this bond.
        GAME.execute("key H");
        tick(1);
        ArpyEntity arpy = useArpy();
        tick(3);
        assertEquals(player().m_19879_(), arpy.getControllerId());
    }

    @Test
    void onlyTheControllerCanMakeAnArpyAttack() {
        ArpyEntity arpy = spawn(DeluxeLib.ARPY.get(), 0, 0, 6);
        arpy.m_20242_(true);
        Possessed victim = victimAhead(arpy, 1.5);
        float health = victim.m_21223_();
        // Nobody controls this arpy; the first packet names it and the second the victim itself,
        // and the victim's health must stay as it was.
        DeluxeLib.NETWORK.sendToServer(new ArpyAttackServerPacket(arpy.m_19879_()));
        DeluxeLib.NETWORK.sendToServer(new ArpyAttackServerPacket(victim.m_19879_()));
        tick(2);
        assertEquals(health, victim.m_21223_(), "a free arpy ignores attack requests");
    }
}
