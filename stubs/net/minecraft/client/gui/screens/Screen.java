// Stand-in for the host: Screen, an open menu (none opens here).
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
