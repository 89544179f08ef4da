// Stand-in for the host: MultiBufferSource, the buffer to draw each render type into.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    static MultiBufferSource.BufferSource m_109900_(Map<RenderType, BufferBuilder> fixedBuffers, BufferBuilder builder) {
        return new BufferSource(builder, fixedBuffers);
    }

    /**
     * Render types with a fixed buffer draw into it; all others share one builder per frame, here kept
     * apart per type so a frame can report what each type drew.
     */
    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder f_109904_;
        protected final Map<RenderType, BufferBuilder> fixedBuffers;
        private final Map<RenderType, BufferBuilder> drawn = new LinkedHashMap<>();

        protected BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) {
            this.f_109904_ = builder;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            BufferBuilder buffer = fixedBuffers.get(type);
            if (buffer == null) buffer = drawn.computeIfAbsent(type, t -> new BufferBuilder(t.m_110507_()));
            drawn.putIfAbsent(type, buffer);
            return buffer;
        }

        /** What each render type drew since the last endBatch. */
        public Map<RenderType, BufferBuilder> drawn() {
            return drawn;
        }

        public void m_109911_() {
            drawn.values().forEach(BufferBuilder::clear);
            drawn.clear();
        }
    }
}
