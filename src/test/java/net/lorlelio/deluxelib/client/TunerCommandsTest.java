/*
 * Drives two numpad tuners through chat commands and key presses, and reads their feedback from
 * the chat log and the action bar. The item tuner edits one display context of a target item at a
 * time, and the held item changes once its own context is tuned. The rider tuner edits a
 * translation and a rotation, and it reacts to keys while the player rides something. tunersOff
 * switches both tuners off and clears the target and the offsets after each test, because the
 * tuners keep static state between tests.
 */
package net.lorlelio.deluxelib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.lorlelio.deluxelib.client.render.ItemDisplayTuner;
import net.lorlelio.deluxelib.client.render.RiderPoseTuner;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TunerCommandsTest extends ClientGameTest {

    private static final ResourceLocation BLOCK_ATLAS = new ResourceLocation("textures/atlas/blocks.png");

    @AfterEach
    void tunersOff() {
        if (ItemDisplayTuner.isActive()) ItemDisplayTuner.toggle();
        ItemDisplayTuner.setTarget(null);
        if (RiderPoseTuner.isActive()) RiderPoseTuner.toggle();
        RiderPoseTuner.reset();
    }

    /**
     * Returns the last chat line as plain text; an empty chat makes get(-1) throw.
     */
    private static String lastChat() {
        List<Component> chat = client().f_91065_.chat();
        return chat.get(chat.size() - 1).getString();
    }

    private static String actionBar() {
        Component bar = client().f_91065_.overlayMessage();
        return bar == null ? null : bar.getString();
    }

    private static void keys(String... names) {
        for (String name : names) GAME.execute("key " + name);
    }

    /** Where the held item's last vertex was drawn (the item is drawn in first person with the block atlas). */
    private static float heldItemZ() {
        tick(1);
        return drawn(BLOCK_ATLAS).lastVertex().z();
    }

    @Test
    void itemPoseTunesTheHeldItemsTransformWithTheNumpad() {
        float untuned = heldItemZ();
        GAME.execute("/deluxelib debug itempose minecraft:iron_sword");
        assertTrue(lastChat().startsWith("[itempose] ON — target minecraft:iron_sword"), lastChat());
        keys("KP_8");
        // The first context selected is head, and KP_8 moves it half a unit along -Z.
        assertEquals("[minecraft:iron_sword | head | MOVE] t 0.0 0.0 -0.5  r 0 0 0  s 1.00 1.00 1.00", actionBar());
        assertEquals(untuned, heldItemZ(), 1e-6, "the head context is not the held one");

        // Three KP_DIVIDE presses step the selection from head to first_person_right_hand, the
        // context the held sword is drawn in.
        keys("KP_DIVIDE", "KP_DIVIDE", "KP_DIVIDE");
        assertEquals(untuned, heldItemZ(), 1e-6, "a context is seeded from the model the first time it is drawn");
        keys("KP_8", "KP_8");
        assertEquals("[minecraft:iron_sword | first_person_right_hand | MOVE] t 0.0 0.0 -1.0  r 0 0 0  s 1.00 1.00 1.00", actionBar());
        // A translation of -1.0 moves the drawn item by -1/16 of a block, so z drops by 0.0625.
        assertEquals(untuned - 1.0F / 16.0F, heldItemZ(), 1e-6, "the tuned transform replaces the camera transform");
        // KP_0 prints the selected context to chat as a JSON snippet.
        keys("KP_0");
        assertEquals("\"first_person_right_hand\": { \"rotation\": [0.0, 0.0, 0.0], \"translation\": [0.00, 0.00, -1.00], "
                + "\"scale\": [1.000, 1.000, 1.000] }", lastChat());

        GAME.execute("/deluxelib debug itempose reset");
        assertEquals(untuned, heldItemZ(), 1e-6, "reset to the model's own transform");
        keys("KP_MULTIPLY", "KP_MULTIPLY", "KP_MULTIPLY");

        // Naming the same target again switches the tuner off instead of retargeting it.
        GAME.execute("/deluxelib debug itempose minecraft:iron_sword");
        assertEquals("[itempose] tuner OFF", lastChat());
        String before = actionBar();
        keys("KP_8");
        assertEquals(before, actionBar(), "keys do nothing while the tuner is off");
    }

    @Test
    void itemPoseAllOnlyEverTurnsTheTunerOn() {
        // Running it twice with target all leaves the tuner on, unlike repeating a named target.
        GAME.execute("/deluxelib debug itempose all");
        GAME.execute("/deluxelib debug itempose all");
        assertTrue(ItemDisplayTuner.isActive());
        assertTrue(lastChat().startsWith("[itempose] ON — target ALL"), lastChat());
    }

    @Test
    void riderPoseTunesOnlyWhileRidingAndBothCommandsDriveIt() {
        GAME.execute("/riderpose");
        assertTrue(lastChat().startsWith("[riderpose] tuner ON"), lastChat());
        String before = actionBar();
        keys("KP_8");
        assertEquals(before, actionBar(), "not riding: ignored");

        Possessed vehicle = spawn(POSSESSED, 0, 0, 2);
        tick(1);
        client().f_91074_.m_20329_(onClient(vehicle));
        // KP_8 moves z by -0.05, KP_5 switches to ROTATE, and KP_6 then adds 5 degrees to the
        // middle rotation value.
        keys("KP_8", "KP_5", "KP_6");
        assertEquals("[ROTATE] pos 0.00 0.00 -0.05 | rot 0 5 0", actionBar());
        // KP_5 switches back to MOVE, which is why KP_4 after the reset moves x; KP_0 prints the
        // offsets as Java pose-stack code.
        keys("KP_5", "KP_0");
        assertEquals("poseStack.translate(0.000F, 0.000F, -0.050F); mulPose(Axis.YP, 5.0°);", lastChat());

        GAME.execute("/riderpose reset");
        assertEquals("[riderpose] offsets reset", lastChat());
        keys("KP_4");
        assertEquals("[MOVE] pos -0.05 0.00 0.00 | rot 0 0 0", actionBar());
        GAME.execute("/deluxelib debug riderpose reset");
        assertEquals("[riderpose] offsets reset", lastChat());

        // Giving a target while the tuner is on switches it off.
        GAME.execute("/deluxelib debug riderpose deluxelibtest:client_possessed");
        assertEquals("[riderpose] tuner OFF", lastChat());
        before = actionBar();
        keys("KP_8");
        assertEquals(before, actionBar(), "tuner off: ignored");
    }
}
