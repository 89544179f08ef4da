/*
 * Draws each statue block entity by looking up the StatueConfig registered for its StatueType,
 * building a StatueModel from that config's model layer once and reusing it, applying the config's
 * resting pose, then placing and sizing the model with values read through StatueTuner so live
 * tuning shows up at once. A type with no registered config draws nothing.
 */
package net.lorlelio.deluxelib.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Generic block-entity renderer for every statue: builds the right
 * {@link net.lorlelio.deluxelib.block.StatueModel} from the BE's {@link
 * StatueConfig}, applies its resting pose and draws it facing the block's direction.
 */
@OnlyIn(Dist.CLIENT)
public class StatueRenderer implements BlockEntityRenderer<StatueBlockEntity> {

    private final BlockEntityRendererProvider.Context context;
    /**
     * StatueConfig defines no equals or hashCode, so this cache holds one model per config
     * instance, built on first use and kept for the renderer's lifetime.
     */
    private final Map<StatueConfig, StatueModel> models = new HashMap<>();

    public StatueRenderer(BlockEntityRendererProvider.Context context) {
        this.context = context;
    }

    private StatueModel modelFor(StatueConfig config) {
        return models.computeIfAbsent(config, c -> new StatueModel(context.m_173582_(c.modelLayer())));
    }

    @Override
    public void m_6922_(@NotNull StatueBlockEntity blockEntity, float partialTick, @NotNull PoseStack poseStack,
                        @NotNull MultiBufferSource buffer, int packedLight, int packedOverlay) {
        final StatueConfig config = StatueRegistry.configFor(blockEntity.statueType());
        if (config == null) {
            return; // no config registered for this statue type — draw nothing
        }
        final StatueModel model = modelFor(config);
        // Applied on every render because one cached model is shared by all block entities with
        // this config, so the pose must be set before each draw.
        model.applyRestingPose(config.restingPose());

        final Direction facing = blockEntity.m_58900_().m_61143_(BlockStateProperties.f_61374_);

        poseStack.m_85836_();
        // Going through StatueTuner means the statue being tuned uses its live values while tuning
        // is on; every other statue gets its configured values.
        poseStack.m_252880_(StatueTuner.x(config), StatueTuner.y(config), StatueTuner.z(config));
        // The angle is 180 minus the facing's m_122435_ value; for example, a value of 90 gives 90
        // and a value of 0 gives 180.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180 - facing.m_122435_()));
        poseStack.m_85841_(-1, -1, 1);
        final float scale = StatueTuner.scale(config);
        poseStack.m_85841_(scale, scale, scale);

        model.m_7695_(poseStack, buffer.m_6299_(RenderType.m_110458_(config.texture())),
                packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);

        // Pairs with the call that opened the transform block, so this statue's translation,
        // rotation and scale stay local to it.
        poseStack.m_85849_();
    }
}
