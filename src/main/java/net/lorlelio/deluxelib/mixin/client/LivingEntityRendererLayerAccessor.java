/*
 * Lets other code reach a living-entity renderer's layer list by casting the renderer to this
 * interface; the client-only marker keeps it out of dedicated server runs.
 */
package net.lorlelio.deluxelib.mixin.client;

import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the render-layer list ({@code layers}) of a {@link LivingEntityRenderer}. */
@OnlyIn(Dist.CLIENT)
@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererLayerAccessor<T extends LivingEntity, M extends EntityModel<T>> {

    /**
     * The type parameters mirror the renderer's own, so the list comes back typed for that
     * renderer's entity and model.
     */
    @Accessor("layers")
    List<RenderLayer<T, M>> deluxelib$layers();
}
