// Stand-in for the host: EntityRenderDispatcher, the renderer of each entity type (and of players).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    public Map<EntityType<?>, EntityRenderer<?>> f_114362_ = new HashMap<>();
    private EntityRenderer<? extends Player> playerRenderer;

    /** Makes every registered type's renderer, and the player renderer, from their providers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void bake(Map<EntityType<?>, EntityRendererProvider<?>> providers, EntityRendererProvider<? extends Player> player,
                     EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
        providers.forEach((type, provider) -> renderers.put(type, ((EntityRendererProvider) provider).m_174009_(context)));
        this.f_114362_ = renderers;
        this.playerRenderer = player.m_174009_(context);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        // One renderer serves all players here; the game chooses by skin model, wide or slim.
        if (entity instanceof Player) return (EntityRenderer<? super T>) playerRenderer;
        return (EntityRenderer<? super T>) f_114362_.get(entity.m_6095_());
    }

    /** Draws an entity at (x, y, z) relative to the camera. */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
                                             PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        // Only the renderer runs here; the game's dispatcher also applies the render offset and
        // draws shadow and fire.
        renderer.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }
}
