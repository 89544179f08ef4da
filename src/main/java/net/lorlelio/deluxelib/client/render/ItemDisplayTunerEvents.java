/*
 * Forwards each client key-input event to ItemDisplayTuner, whose input handler drops releases and
 * ignores keys while the tuner is inactive, a screen is open or no player exists.
 */
package net.lorlelio.deluxelib.client.render;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;

@Mod.EventBusSubscriber(modid = "deluxelib", value = Dist.CLIENT)
public final class ItemDisplayTunerEvents {

    @SubscribeEvent
    public static void onKeyInput(InputEvent.@NotNull Key event) {
        // The event is never cancelled here, so numpad keys still reach other listeners.
        ItemDisplayTuner.onKey(event.getKey(), event.getAction());
    }

    private ItemDisplayTunerEvents() {}
}
