/*
 * Exposes a living-entity renderer's layer list and its shouldRenderLayers check, so outside code
 * can walk the layers under the same gate.
 */
package net.lorlelio.deluxelib.mixin.client;

import java.util.List;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererAccessor {
    @Accessor("layers")
    List<RenderLayer<?, ?>> deluxelib$getLayers();

    /**
     * Calls the renderer's own check on the given state, so subclass overrides still apply.
     */
    @Invoker("shouldRenderLayers")
    boolean deluxelib$shouldRenderLayers(LivingEntityRenderState state);
}
