/*
 * Checks server-side screen shakes: firing one around a level, or playing one by registered name,
 * moves the client camera, and the name registry refuses both duplicates and unknown names. Each
 * test measures how far the camera moves over one tick. Afterwards the running shakes are cleared,
 * and the test name is removed from the private registry map by reflection.
 */
package net.lorlelio.deluxelib.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.client.camera.CameraShaker;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ScreenShakeTest extends GameTest {

    private static final String NAME = "deluxelibtest:rumble";

    @AfterEach
    void clearShakes() throws ReflectiveOperationException {
        CameraShaker.clear();
        // Reaches the private static map by reflection and drops NAME, so a later test can
        // register it again without the duplicate IllegalStateException.
        Field registry = ScreenShakes.class.getDeclaredField("REGISTRY");
        registry.setAccessible(true);
        ((Map<?, ?>) registry.get(null)).remove(NAME);
    }

    private static ShakeProfile profile() {
        // Same settings as the builder chain in the first test, seed 42 included, so playing it
        // adds a layer equal to the one that chain fires.
        return ShakeProfile.builder().durationTicks(40).fadeOutTicks(0).amplitude(0.5F).seed(42L).build();
    }

    /** Where the client's camera is, after a tick, relative to where it was. */
    private static Vec3 cameraMoveAfterATick(Vec3 from) {
        tick(1);
        // Measured against a camera position the caller took before the shake, after a single
        // tick.
        return client().f_91063_.m_109153_().m_90583_().m_82546_(from);
    }

    @Test
    void aShakeFiredAroundTheLevelShakesThePlayersCamera() {
        tick(1);
        Vec3 still = client().f_91063_.m_109153_().m_90583_();
        ScreenShake.around(level()).duration(40).fadeOut(0).amplitude(0.5F).seed(42L).fire();
        Vec3 one = cameraMoveAfterATick(still);
        assertTrue(one.m_82553_() > 0.01, "the camera moved: " + one);

        // Replacing drops the running shake; the same profile played again adds a second, equal layer.
        ScreenShake.around(level()).duration(40).fadeOut(0).amplitude(0.5F).seed(42L).replacing().fire();
        ScreenShakes.play(level(), profile());
        Vec3 two = cameraMoveAfterATick(still);
        assertEquals(0.0, two.m_82546_(one.m_82490_(2.0)).m_82553_(), 1e-4, "two fresh layers: " + two + " vs " + one);
    }

    @Test
    void namedShakesAreUniqueAndMustBeRegistered() {
        ShakeProfile profile = profile();
        assertSame(profile, ScreenShakes.register(NAME, profile));
        // A second registration under the same name throws even with a different profile.
        assertThrows(IllegalStateException.class, () -> ScreenShakes.register(NAME, ShakeProfile.builder().build()));
        assertSame(profile, ScreenShakes.get(NAME), "the first registration stays");

        IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
                () -> ScreenShakes.play(level(), "deluxelibtest:nope"));
        assertTrue(unknown.getMessage().contains("deluxelibtest:nope"));
        assertNull(ScreenShakes.get("deluxelibtest:nope"));

        tick(1);
        Vec3 still = client().f_91063_.m_109153_().m_90583_();
        // Played to one player by name, unlike the level-wide shake in the other test.
        ScreenShakes.play(player(), NAME);
        assertTrue(cameraMoveAfterATick(still).m_82553_() > 0.01, "a named shake reaches the player");
    }
}
