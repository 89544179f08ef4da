// Stand-in for the host: RenderBuffers, the client's buffer source and its fixed per-type buffers.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;

import com.mojang.blaze3d.vertex.BufferBuilder;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource =
            MultiBufferSource.m_109900_(new LinkedHashMap<>(), new BufferBuilder(256));

    public MultiBufferSource.BufferSource m_110104_() {
        return bufferSource;
    }
}
