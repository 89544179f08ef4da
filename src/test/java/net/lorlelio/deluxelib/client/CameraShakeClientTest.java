/*
 * Checks camera shake on the client: a shake sent to a player moves the camera off the eyes within
 * a four-block limit and returns it to rest when its duration ends. Equal layers add up, and
 * replacing drops earlier layers. Only unloading the client's level stops a running shake. Fixed
 * seeds make each displacement repeatable, so results can be compared exactly, and every test ends
 * by clearing the shaker.
 */
package net.lorlelio.deluxelib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.lorlelio.deluxelib.camera.ScreenShake;
import net.lorlelio.deluxelib.camera.ScreenShakes;
import net.lorlelio.deluxelib.camera.ShakeProfile;
import net.lorlelio.deluxelib.client.camera.CameraShaker;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CameraShakeClientTest extends ClientGameTest {

    /**
     * Seed 7 and amplitude 0.5 over 40 ticks with no fade; played twice at once, it must give
     * exactly twice one layer.
     */
    private static final ShakeProfile GENTLE = profile(7L, 0.5F);

    private static ShakeProfile profile(long seed, float amplitude) {
        return ShakeProfile.builder().durationTicks(40).fadeOutTicks(0).amplitude(amplitude).seed(seed).build();
    }

    @AfterEach
    void stopShaking() {
        CameraShaker.clear();
    }

    /** The camera's offset from where it rests (the player's eyes) after some ticks: looking along +z, its axes are the world's. */
    private static Vec3 offsetAfter(int ticks) {
        tick(ticks);
        return client().f_91063_.m_109153_().m_90583_().m_82546_(client().f_91074_.m_146892_());
    }

    @Test
    void aShakeFromTheServerMovesTheCameraWithinFourBlocksThenFades() {
        assertEquals(Vec3.f_82478_, offsetAfter(1));
        // Amplitude 100 is far above the limit, so the offset two ticks later must hit the 4-block
        // clamp on its largest axis.
        ScreenShake.forPlayer(player()).duration(10).fadeOut(5).amplitude(100.0F).seed(3L).fire();
        Vec3 shaken = offsetAfter(2);
        for (double axis : new double[]{shaken.f_82479_, shaken.f_82480_, shaken.f_82481_}) {
            assertTrue(Math.abs(axis) <= 4.0 + 1e-6, "clamped: " + shaken);
        }
        assertEquals(4.0, Math.max(Math.abs(shaken.f_82479_), Math.max(Math.abs(shaken.f_82480_), Math.abs(shaken.f_82481_))), 1e-6);
        // Ten more ticks make twelve, past the 10-tick duration, so the camera is back at the
        // eyes.
        assertEquals(Vec3.f_82478_, offsetAfter(10), "at rest once its duration is over");
    }

    @Test
    void layersAddUpAndReplacingDropsTheOlderOnes() {
        ScreenShakes.play(player(), GENTLE);
        Vec3 one = offsetAfter(3);
        CameraShaker.clear();
        ScreenShakes.play(player(), GENTLE);
        ScreenShakes.play(player(), GENTLE);
        Vec3 two = offsetAfter(3);
        assertNotEquals(Vec3.f_82478_, one);
        // Both fresh layers start together, so after the same 3 ticks their sum is twice one.
        assertEquals(one.m_82490_(2.0).m_82554_(two), 0.0, 1e-5, one + " twice is " + two);

        CameraShaker.clear();
        ScreenShakes.play(player(), profile(11L, 0.5F));
        // Playing GENTLE with true drops the seed-11 layer, leaving the same offset as a single
        // GENTLE layer.
        ScreenShakes.play(player(), GENTLE, true);
        assertEquals(one.m_82554_(offsetAfter(3)), 0.0, 1e-5);
    }

    @Test
    void unloadingTheClientLevelStopsTheShakeButTheServerLevelDoesNot() {
        ScreenShakes.play(level(), GENTLE);
        tick(1);
        // The shake played on level() keeps running when that level's unload is posted; only the
        // client level's unload clears it.
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level()));
        assertNotEquals(Vec3.f_82478_, offsetAfter(1));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(client().f_91073_));
        assertEquals(Vec3.f_82478_, offsetAfter(1));
    }
}
