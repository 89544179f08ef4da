/*
 * Plays an Animatable entity's keyframe animations on the model by passing its animator, the frame
 * age, the blend duration in milliseconds and the layer to AnimBlend.applyBlended; entities that
 * are not Animatable are left untouched.
 */
package net.lorlelio.deluxelib.client.rig.component;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.client.anim.AnimBlend;
import net.lorlelio.deluxelib.client.rig.AnimContext;
import net.lorlelio.deluxelib.client.rig.RigComponent;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public final class KeyframeBlend<T extends LivingEntity, M extends HierarchicalModel<T>>
    implements RigComponent<T, M> {

    /**
     * Passed through as is; Rig.Builder's defaults are 200 ms on layer 0.
     */
    private final long blendDurationMs;
    private final int layer;

    public KeyframeBlend(long blendDurationMs, int layer) {
        this.blendDurationMs = blendDurationMs;
        this.layer = layer;
    }

    @Override
    public void apply(@NotNull T entity, @NotNull M model, @NotNull AnimContext ctx) {
        if (!(entity instanceof Animatable<?> animatable)) {
            return;
        }
        AnimBlend.applyBlended(model, animatable.animator(), ctx.ageInTicks(), blendDurationMs, layer);
    }
}
