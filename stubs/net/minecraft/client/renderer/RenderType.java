// Stand-in for the host: RenderType, a named way of drawing (with its texture, when it has one).
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> BY_TEXTURE = new HashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    public int m_110507_() {
        return bufferSize;
    }

    public Optional<ResourceLocation> textureLocation() {
        return Optional.empty();
    }

    @Override
    public String toString() {
        // Minecraft's composite types print their name and full state, not just the name and
        // texture.
        return f_110133_ + textureLocation().map(t -> "[" + t + "]").orElse("");
    }

    public static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType textured(String name, ResourceLocation texture) {
        // Every textured type here gets the same vertex format, mode and buffer size, while in
        // Minecraft text and entity types differ in vertex format, shader and other state.
        return BY_TEXTURE.computeIfAbsent(name + "|" + texture, key -> m_173215_(name, DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 256, true, false,
                CompositeState.m_110628_().m_173290_(new TextureStateShard(texture, false, false)).m_110691_(true)));
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return textured("entity_cutout_no_cull", texture);
    }

    public static RenderType m_110500_(ResourceLocation texture) {
        return textured("text", texture);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return textured("entity_translucent", texture);
    }

    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                            boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {
            }, () -> {
            });
            this.state = state;
        }

        @Override
        public Optional<ResourceLocation> textureLocation() {
            return state.textureState == null ? Optional.empty() : state.textureState.m_142706_();
        }
    }

    public static final class CompositeState {
        final TextureStateShard textureState;

        private CompositeState(TextureStateShard textureState) {
            this.textureState = textureState;
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            private TextureStateShard textureState;

            public CompositeStateBuilder m_173290_(TextureStateShard texture) {
                this.textureState = texture;
                return this;
            }

            /**
             * This setter and the others below, apart from the texture one, drop their shard,
             * while Minecraft's builder stores each one.
             */
            public CompositeStateBuilder m_173292_(ShaderStateShard shader) {
                return this;
            }

            public CompositeStateBuilder m_110687_(TransparencyStateShard transparency) {
                return this;
            }

            public CompositeStateBuilder m_110661_(CullStateShard cull) {
                return this;
            }

            public CompositeStateBuilder m_110663_(DepthTestStateShard depthTest) {
                return this;
            }

            public CompositeStateBuilder m_110685_(WriteMaskStateShard writeMask) {
                return this;
            }

            public CompositeStateBuilder m_110683_(TexturingStateShard texturing) {
                return this;
            }

            public CompositeStateBuilder m_110675_(OutputStateShard output) {
                return this;
            }

            /**
             * The outline flag is ignored, while Minecraft's state records it.
             */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(textureState);
            }
        }
    }
}
