// Stand-in for the host: RenderStateShard, one named piece of render state (nothing is set on a GPU here).
package net.minecraft.client.renderer;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String f_110133_;

    /**
     * The setup and clear actions are dropped, while Minecraft keeps them and runs them around
     * each draw.
     */
    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.f_110133_ = name;
    }

    protected static final ShaderStateShard f_173080_ = new ShaderStateShard("rendertype_glint_translucent");
    protected static final ShaderStateShard f_173081_ = new ShaderStateShard("rendertype_glint");
    protected static final ShaderStateShard f_173082_ = new ShaderStateShard("rendertype_glint_direct");
    protected static final ShaderStateShard f_173083_ = new ShaderStateShard("rendertype_entity_glint");
    protected static final ShaderStateShard f_173084_ = new ShaderStateShard("rendertype_entity_glint_direct");
    protected static final TransparencyStateShard f_110115_ = new TransparencyStateShard("glint_transparency");
    protected static final TexturingStateShard f_110150_ = new TexturingStateShard("glint_texturing");
    protected static final TexturingStateShard f_110151_ = new TexturingStateShard("entity_glint_texturing");
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    protected static final DepthTestStateShard f_110112_ = new DepthTestStateShard("==");
    protected static final WriteMaskStateShard f_110137_ = new WriteMaskStateShard(true, false);
    protected static final OutputStateShard f_110129_ = new OutputStateShard("item_entity_target");

    @Override
    public String toString() {
        return f_110133_;
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String shader) {
            super(shader, () -> {
            }, () -> {
            });
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        /**
         * Blur and mipmap are ignored, while Minecraft applies them when it binds the texture.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", () -> {
            }, () -> {
            });
            this.texture = texture;
        }

        public Optional<ResourceLocation> m_142706_() {
            return Optional.ofNullable(texture);
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            super(name, () -> {
            }, () -> {
            });
        }
    }

    public static class TexturingStateShard extends RenderStateShard {
        public TexturingStateShard(String name) {
            super(name, () -> {
            }, () -> {
            });
        }
    }

    public static class CullStateShard extends RenderStateShard {
        /**
         * The cull flag is ignored, while Minecraft's shard turns face culling on or off with it.
         */
        public CullStateShard(boolean cull) {
            super("cull", () -> {
            }, () -> {
            });
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String function) {
            super("depth_test", () -> {
            }, () -> {
            });
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        /**
         * Both mask flags are ignored, while Minecraft sets the colour and depth write masks from
         * them.
         */
        public WriteMaskStateShard(boolean color, boolean depth) {
            super("write_mask_state", () -> {
            }, () -> {
            });
        }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name) {
            super(name, () -> {
            }, () -> {
            });
        }
    }
}
