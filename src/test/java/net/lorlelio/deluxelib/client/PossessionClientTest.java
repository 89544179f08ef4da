/*
 * Checks a possession client end to end: once the player possesses its own mob, the camera follows
 * the mob in third person and some overlays are hidden. Held keys steer the mob on the server, and
 * mouse clicks go to registered input handlers instead of the game. A static block registers two
 * handlers for the whole run. The first throws on attack only while firstHandlerThrows is set, and
 * the second appends each call it gets to CALLS. clearCalls resets the list, the flag and the open
 * screen after each test, so no test sees another's leftovers.
 */
package net.lorlelio.deluxelib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PossessionClientTest extends ClientGameTest {

    /**
     * Filled by the second handler in arrival order, so the assertions also check the order in
     * which clicks are dispatched.
     */
    private static final List<String> CALLS = new ArrayList<>();
    private static boolean firstHandlerThrows;

    static {
        // Handlers cannot be unregistered, so these two are registered once for the whole run.
        PossessionClient.registerInputHandler(new PossessionInputHandler() {
            @Override
            public void onAttack(LivingEntity possessed) {
                // Lets a test check that one handler's exception does not stop the handlers
                // registered after it.
                if (firstHandlerThrows) throw new IllegalStateException("test handler failure");
            }
        });
        PossessionClient.registerInputHandler(new PossessionInputHandler() {
            @Override
            public void onAttack(LivingEntity possessed) {
                CALLS.add("attack #" + possessed.m_19879_());
            }

            @Override
            public void onUse(LivingEntity possessed) {
                CALLS.add("use #" + possessed.m_19879_());
            }

            @Override
            public void onMouseButton(LivingEntity possessed, int button) {
                CALLS.add("button " + button + " #" + possessed.m_19879_());
            }
        });
    }

    @AfterEach
    void clearCalls() {
        CALLS.clear();
        firstHandlerThrows = false;
        // An open screen changes where middle clicks go, so each test starts with none.
        client().f_91080_ = null;
    }

    /**
     * Gives the player ownership of a mob 4 blocks along +Z and waits a tick so the client has it,
     * then asks to possess and waits two ticks for the answer.
     */
    private Possessed possessOwnMob() {
        Possessed mob = spawn(POSSESSED, 0, 0, 4);
        mob.owner = player().m_20148_();
        tick(1);
        PossessionClient.requestActivate();
        tick(2);
        return mob;
    }

    @Test
    void possessingMovesTheCameraSendsTheKeysAndHandsClicksToTheHandlers() {
        Possessed mob = possessOwnMob();
        assertEquals(player().m_19879_(), mob.getControllerId());
        assertSame(onClient(mob), client().m_91288_());
        assertSame(onClient(mob), PossessionClient.possessed());
        assertEquals(CameraType.THIRD_PERSON_BACK, client().f_91066_.m_92176_());
        assertFalse(overlays().contains("experience_bar") || overlays().contains("jump_bar"), overlays().toString());
        assertTrue(overlays().contains("hotbar"));

        GAME.execute("key W down");
        tick(3);
        assertTrue(mob.lastInput.forward() && !mob.lastInput.backward(), "the held key reached the server");
        assertEquals(0.0, client().f_91074_.m_20189_(), 1e-9, "the player itself does not walk");
        GAME.execute("key W up");
        tick(2);
        assertFalse(mob.lastInput.forward());

        // Stands in front of the camera, so a game attack would have a target; its unchanged
        // health shows the click was kept from the game.
        Possessed inSight = spawn(POSSESSED, 0, 0, 5.5);
        tick(1);
        GAME.execute("click pick");
        GAME.execute("click attack");
        GAME.execute("click use");
        tick(2);
        int id = mob.m_19879_();
        // The pick click arrives as button 2 through onMouseButton, and every entry names the
        // possessed mob, not the one in sight.
        assertEquals(List.of("button 2 #" + id, "attack #" + id, "use #" + id), CALLS);
        assertEquals(inSight.m_21233_(), inSight.m_21223_(), "the game's own attack did not run");

        PossessionClient.requestCancel();
        tick(2);
        assertEquals(-1, mob.getControllerId());
        assertSame(client().f_91074_, client().m_91288_());
        assertEquals(CameraType.FIRST_PERSON, client().f_91066_.m_92176_());
        assertTrue(overlays().contains("experience_bar"));
    }

    @Test
    void withoutPossessionClicksStayWithTheGame() {
        Possessed target = spawn(POSSESSED, 0, 0, 1.5);
        tick(1);
        // Pitches the view down so the crosshair meets the mob 1.5 blocks ahead.
        GAME.execute("look 0 40");
        float health = target.m_21223_();
        GAME.execute("click attack");
        GAME.execute("click pick");
        tick(2);
        assertTrue(target.m_21223_() < health, "the vanilla attack went through");
        assertEquals(List.of(), CALLS);
    }

    @Test
    void aFailingHandlerIsSkippedAndMiddleClicksGoToAnOpenScreen() {
        Possessed mob = possessOwnMob();
        firstHandlerThrows = true;
        GAME.execute("click attack");
        tick(1);
        // Only the second handler records, so this one entry shows it ran after the first one
        // threw.
        assertEquals(List.of("attack #" + mob.m_19879_()), CALLS, "the handler after the failing one still ran");

        client().f_91080_ = new Screen() { };
        GAME.execute("click pick");
        // CALLS still holds just the attack entry, so the pick click never reached onMouseButton.
        assertEquals(1, CALLS.size(), "a middle click is left to the open screen");
    }

    @Test
    void theCameraStaysThirdPersonAndComesBackToTheSavedTypeWhenTheMobIsGone() {
        client().f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);
        Possessed mob = possessOwnMob();
        assertEquals(CameraType.THIRD_PERSON_BACK, client().f_91066_.m_92176_());
        client().f_91066_.m_92157_(CameraType.FIRST_PERSON);
        tick(1);
        assertEquals(CameraType.THIRD_PERSON_BACK, client().f_91066_.m_92176_());

        // Removing the mob ends possession without a cancel request, and the camera returns to the
        // type saved before possession rather than to first person.
        mob.m_146870_();
        tick(2);
        assertSame(client().f_91074_, client().m_91288_());
        assertEquals(CameraType.THIRD_PERSON_FRONT, client().f_91066_.m_92176_());
    }
}
