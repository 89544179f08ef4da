/*
 * Holds one client animation definition together with the milliseconds played so far and a blend
 * weight, which BlendAnimInterpolator reads.
 */
package net.lorlelio.deluxelib.client.anim;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public record AnimInstance(@NotNull AnimationDefinition def, long accumulatedMs, float weight) {
    public @NotNull AnimationDefinition def() {
        return this.def;
    }
}
