package net.lorlelio.deluxelib.client.anim;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * A single weighted animation sample for {@link AnimBlend} to mix, handed
 * between {@link BlendState} and {@link AnimBlend}.
 *
 * @param definition   the animation definition to sample
 * @param accumulatedMs how far into the animation to sample, in milliseconds
 * @param weight        blend weight
 */
@OnlyIn(Dist.CLIENT)
public record AnimSample(@NotNull AnimationDefinition definition, long accumulatedMs, float weight)
{

	/**
	 * Overridden only to add the NotNull annotation to the accessor; it returns the same
	 * component.
	 */
	@Override
	public @NotNull AnimationDefinition definition()
	{
		return this.definition;
	}
}
