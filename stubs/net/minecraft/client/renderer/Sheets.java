// Stand-in for the host: Sheets, the render types of the block and item atlases.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class Sheets {
    private static final ResourceLocation BLOCK_ATLAS = new ResourceLocation("textures/atlas/blocks.png");
    private static final RenderType TRANSLUCENT_CULL_BLOCK = RenderType.m_110473_(BLOCK_ATLAS);
    private static final RenderType CUTOUT_BLOCK = RenderType.m_110458_(BLOCK_ATLAS);

    public static RenderType m_110791_() {
        return TRANSLUCENT_CULL_BLOCK;
    }

    public static RenderType m_110790_() {
        return CUTOUT_BLOCK;
    }
}
