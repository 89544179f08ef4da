/*
 * Gives other code read access to a buffer source's per-render-type fixed buffers, which the
 * target class keeps private.
 */
package net.lorlelio.deluxelib.mixin.client;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MultiBufferSource.BufferSource.class)
public interface BufferSourceFixedBuffersAccessor {

	/**
	 * Mixin generates the body, which reads the target field named fixedBuffers.
	 */
	@Accessor("fixedBuffers")
	Map<RenderType, BufferBuilder> deluxelib$fixedBuffers();
}
