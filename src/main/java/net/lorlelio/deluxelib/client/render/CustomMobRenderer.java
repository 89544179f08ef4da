/*
 * Abstract base for mob renderers that passes the context, model and shadow radius straight to
 * MobRenderer, and overrides m_6441_ so that it returns 0.0f for every entity, whatever that
 * entity's state.
 */
package net.lorlelio.deluxelib.client.render;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public abstract class CustomMobRenderer<T extends Mob, M extends EntityModel<T>> extends MobRenderer<T, M> {

    public CustomMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    @Override
    protected float m_6441_(@NotNull T entity) {
        return 0.0f;
    }

}
