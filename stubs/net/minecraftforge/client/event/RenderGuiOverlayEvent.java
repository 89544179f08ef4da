// Stand-in for the host: Forge's RenderGuiOverlayEvent; cancelling Pre skips that HUD element.
package net.minecraftforge.client.event;

import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class RenderGuiOverlayEvent extends Event {
    /**
     * Forge's event also carries the game window and what to draw with; this stub keeps only the
     * tick fraction and the overlay.
     */
    private final float partialTick;
    private final NamedGuiOverlay overlay;

    public RenderGuiOverlayEvent(float partialTick, NamedGuiOverlay overlay) {
        this.partialTick = partialTick;
        this.overlay = overlay;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public NamedGuiOverlay getOverlay() {
        return overlay;
    }

    @Cancelable
    public static class Pre extends RenderGuiOverlayEvent {
        public Pre(float partialTick, NamedGuiOverlay overlay) {
            super(partialTick, overlay);
        }
    }
}
