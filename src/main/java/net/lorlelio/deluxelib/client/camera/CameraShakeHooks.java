/*
 * Connects Forge client events to CameraShaker and keeps no state of its own. On each camera-angle
 * computation it passes the local player, the camera and the partial tick to CameraShaker, which
 * offsets the camera for any active shakes. When a level unloads and that level answers true to
 * m_5776_, every queued shake is discarded.
 */
package net.lorlelio.deluxelib.client.camera;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;

/**
 * Drives camera shake offsets via viewport events.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "deluxelib", value = Dist.CLIENT)
public final class CameraShakeHooks {
    private CameraShakeHooks() {}

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.@NotNull ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_(); // get client Minecraft instance
        Player player = mc.f_91074_;         // local player (may be null during loading)
        if (player == null) return;          // guard: no player -> nothing to shake
        // The partial tick arrives as a double and is narrowed to float, because all of the
        // shaker's timing math works in float ticks.
        CameraShaker.applyIfPresent(player, event.getCamera(), (float) event.getPartialTick());
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.@NotNull Unload event) {
        if (event.getLevel().m_5776_()) {
            CameraShaker.clear();
        }
    }
}
