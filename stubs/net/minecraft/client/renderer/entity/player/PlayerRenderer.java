// Stand-in for the host: PlayerRenderer, players drawn with a plain humanoid model.
package net.minecraft.client.renderer.entity.player;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class PlayerRenderer extends LivingEntityRenderer<Player, HumanoidModel<Player>> {
    public static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/player/wide/steve.png");

    public PlayerRenderer(EntityRendererProvider.Context context) {
        // No layers are added, so armour, held items and capes are not drawn, unlike the game.
        super(context, new HumanoidModel<>(root()), 0.5F);
    }

    private static ModelPart part(float x, float y, float z, float w, float h, float d, PartPose pose) {
        ModelPart part = new ModelPart(List.of(new ModelPart.Cube(x, y, z, w, h, d)), Map.of());
        part.m_171322_(pose);
        part.m_233560_(pose);
        return part;
    }

    private static ModelPart root() {
        return new ModelPart(List.of(), Map.of(
                "head", part(-4, -8, -4, 8, 8, 8, PartPose.f_171404_),
                "hat", part(-4, -8, -4, 8, 8, 8, PartPose.f_171404_),
                "body", part(-4, 0, -2, 8, 12, 4, PartPose.f_171404_),
                "right_arm", part(-3, -2, -2, 4, 12, 4, PartPose.m_171419_(-5.0F, 2.0F, 0.0F)),
                "left_arm", part(-1, -2, -2, 4, 12, 4, PartPose.m_171419_(5.0F, 2.0F, 0.0F)),
                "right_leg", part(-2, 0, -2, 4, 12, 4, PartPose.m_171419_(-1.9F, 12.0F, 0.0F)),
                "left_leg", part(-2, 0, -2, 4, 12, 4, PartPose.m_171419_(1.9F, 12.0F, 0.0F))));
    }

    @Override
    public ResourceLocation m_5478_(Player player) {
        // Every player wears the wide default skin here; the game uses each player's own skin.
        return TEXTURE;
    }
}
