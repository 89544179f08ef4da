// Stand-in for the host: Forge's VanillaGuiOverlay, the game's HUD elements in drawing order.
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    CROSSHAIR, HOTBAR, JUMP_BAR, EXPERIENCE_BAR, PLAYER_HEALTH, FOOD_LEVEL, CHAT_PANEL;

    private final NamedGuiOverlay type = new NamedGuiOverlay(new ResourceLocation("minecraft", name().toLowerCase(Locale.ROOT)));

    public NamedGuiOverlay type() {
        return type;
    }

    public String id() {
        return type.id().m_135815_();
    }
}
