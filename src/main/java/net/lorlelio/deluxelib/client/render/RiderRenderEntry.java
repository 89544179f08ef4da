/*
 * Pairs a living-entity renderer with the render state it should draw, for rider lists.
 */
package net.lorlelio.deluxelib.client.render;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public record RiderRenderEntry(LivingEntityRenderer<?, ?, ?> renderer, LivingEntityRenderState state) {}
