/*
 * Reads a layer's item transform, which the render-state mixin uses to seed the display tuner
 * before overriding every layer's transform.
 */
package net.lorlelio.deluxelib.mixin.client;

import net.minecraft.client.resources.model.cuboid.ItemTransform;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.client.renderer.item.ItemStackRenderState$LayerRenderState")
public interface LayerRenderStateAccessor {
    @Accessor("itemTransform")
    ItemTransform deluxelib$getItemTransform();
}
