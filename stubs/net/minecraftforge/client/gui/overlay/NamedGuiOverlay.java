// Stand-in for the host: Forge's NamedGuiOverlay, one HUD element by id.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id) {
}
