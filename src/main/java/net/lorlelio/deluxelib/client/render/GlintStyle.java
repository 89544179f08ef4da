package net.lorlelio.deluxelib.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * A set of foil render types that draw with vanilla's glint shaders and texturing, but
 * with their own texture.
 */
public class GlintStyle extends RenderType {

    private final ResourceLocation texture;

    /**
     * All five stay null until ensureBuilt, and glint is the one tested to tell whether they are
     * built.
     */
    private RenderType glint;
    private RenderType glintDirect;
    private RenderType entityGlint;
    private RenderType entityGlintDirect;
    private RenderType glintTranslucent;

    /**
     * @param texture the glint texture
     */
    public GlintStyle(@NotNull ResourceLocation texture) {
        // Only a holder; the render types actually drawn are built in ensureBuilt().
        super(
                "deluxelib:glint_style_holder",
                DefaultVertexFormat.f_85817_,
                VertexFormat.Mode.QUADS,
                256,
                false,
                false,
                () -> {},
                () -> {});
        this.texture = texture;
    }

    public @NotNull ResourceLocation texture() {
        return texture;
    }

    /** Builds the render types on first use. */
    private void ensureBuilt() {
        if (glint != null) return;
        // Names come from both parts of the texture location plus a suffix, so each texture gets
        // its own set and the five types stay distinct.
        String name = texture.m_135827_() + "/" + texture.m_135815_();
        glint = build(name + "#glint", f_173081_, f_110150_, false);
        glintDirect = build(name + "#glint_direct", f_173082_, f_110150_, false);
        // The entity glint and the translucent glint draw to the item entity target.
        entityGlint = build(name + "#entity_glint", f_173083_, f_110151_, true);
        entityGlintDirect = build(name + "#entity_glint_direct", f_173084_, f_110151_, false);
        glintTranslucent = build(name + "#glint_translucent", f_173080_, f_110150_, true);
    }

    private RenderType build(
            String name,
            RenderStateShard.ShaderStateShard shader,
            RenderStateShard.TexturingStateShard texturing,
            boolean entityTarget) {
        // The five types differ only in shader, texturing and target; the texture shard always
        // carries this style's texture.
        var state = RenderType.CompositeState.m_110628_()
                .m_173292_(shader)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, true, false))
                .m_110687_(f_110115_)
                .m_110661_(f_110110_)
                .m_110663_(f_110112_)
                .m_110685_(f_110137_)
                .m_110683_(texturing);
        // Only when entityTarget is true is the extra target shard added; the others keep the
        // default.
        if (entityTarget) state = state.m_110675_(f_110129_);
        return m_173215_(name, DefaultVertexFormat.f_85817_, VertexFormat.Mode.QUADS, 256, false, false, state.m_110691_(false));
    }

    /** The five foil types this style supplies, each of which needs its own fixed buffer. */
    List<RenderType> renderTypes() {
        ensureBuilt();
        // A fixed set of five, and buffers are claimed one per entry.
        return List.of(glint, glintDirect, entityGlint, entityGlintDirect, glintTranslucent);
    }

    public @NotNull RenderType forFoilBuffer(@NotNull RenderType base, boolean item) {
        ensureBuilt();
        // With shader transparency on, the translucent item sheet gets the translucent glint.
        if (Minecraft.m_91085_() && base == Sheets.m_110791_())
            return glintTranslucent;
        // Otherwise true picks the item glint and false the entity glint. base matters only for
        // the check above.
        return item ? glint : entityGlint;
    }

    public @NotNull RenderType forFoilBufferDirect(boolean item) {
        ensureBuilt();
        // The direct variants ignore the base type and shader transparency.
        return item ? glintDirect : entityGlintDirect;
    }
}
