/*
 * Draws a camera-facing poise bar above each GuardingMeleeEntity after it renders, but only while
 * PoiseEvents has debug bars on and the mob is within 32 blocks of the camera. The mob's client
 * poise fraction, clamped to 0..1, sets how much of the fill texture is drawn. drawQuad emits each
 * textured quad into the event's buffers, fill first and frame second, inside a pushed pose that
 * is popped before the handler returns.
 */
package net.lorlelio.deluxelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.lorlelio.deluxelib.combat.PoiseEvents;
import net.lorlelio.deluxelib.entity.GuardingMeleeEntity;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "deluxelib", value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public final class PoiseBarRenderer {
    private static final ResourceLocation CONTAINER = new ResourceLocation("deluxelib", "textures/gui/container.png");
    private static final ResourceLocation BAR = new ResourceLocation("deluxelib", "textures/gui/bar.png");

    /**
     * Bar units to world units: the 40-unit-wide bar spans 40 × 0.025 = 1.0 world unit.
     */
    private static final float SCALE = 0.025f;

    private static final float WIDTH = 40.0f;
    private static final float HEIGHT = 4.8f;

    /**
     * Gap between the frame edge and the fill on every side, so the fill track is 40 - 1.6 = 38.4
     * wide and 4.8 - 1.6 = 3.2 tall.
     */
    private static final float INSET = 0.8f;

    private PoiseBarRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.@NotNull Post<?, ?> event) {
        if (!PoiseEvents.isDebugBars()) {
            return;
        }
        if (!(event.getEntity() instanceof GuardingMeleeEntity mob) || !mob.m_6084_()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        Camera camera = mc.f_91063_.m_109153_();
        // Compares squared distances against 32 squared to avoid a square root, so nothing is
        // drawn beyond 32 blocks.
        if (camera.m_90583_().m_82531_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_())
                > 32.0 * 32.0) {
            return;
        }

        // The clamp keeps a fraction outside 0..1 from overrunning the frame or drawing the fill
        // backwards.
        float frac = Mth.m_14036_(mob.getPoiseFractionClient(event.getPartialTick()), 0f, 1f);

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();

        poseStack.m_85836_();

        // Lifts the origin 0.55 above the height value the mob reports, placing the bar over its
        // head.
        poseStack.m_85837_(0.0, mob.m_20206_() + 0.55, 0.0);

        // Rotating by the camera's orientation turns the quad to face the viewer.
        poseStack.m_252781_(camera.m_253121_());

        // Negative x and y flip those axes so y grows downward, with y0 = 0 at the top edge of the
        // bar.
        poseStack.m_85841_(-SCALE, -SCALE, SCALE);

        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // Centres the bar on the entity, so it spans -20 to +20.
        float left = -WIDTH / 2f;

        if (frac > 0f) {
            float fx0 = left + INSET;
            // Example: frac 0.5 gives fx0 = -19.2 and fx1 = -19.2 + 38.4 × 0.5 = 0.0.
            float fx1 = fx0 + (WIDTH - INSET * 2f) * frac;
            VertexConsumer barVc = buffers.m_6299_(RenderType.m_110500_(BAR));
            // Setting u1 to frac crops the fill texture to the same share as the width, so the
            // texture is cut rather than squashed.
            drawQuad(barVc, matrix, fx0, INSET, fx1, HEIGHT - INSET, 0f, 0f, frac, 1f);
        }

        // The frame uses the full UV range over the whole 40 × 4.8 rectangle and is drawn after
        // the fill.
        VertexConsumer frameVc = buffers.m_6299_(RenderType.m_110500_(CONTAINER));
        drawQuad(frameVc, matrix, left, 0f, left + WIDTH, HEIGHT, 0f, 0f, 1f, 1f);

        poseStack.m_85849_();
    }

    @SuppressWarnings("SameParameterValue")
    private static void drawQuad(@NotNull VertexConsumer vc, @NotNull Matrix4f matrix,
                                 float x0, float y0, float x1, float y1,
                                 float u0, float v0, float u1, float v1) {
        // Packed light with block and sky light both at maximum (0xF0 each), so the bar is
        // full-bright whatever its surroundings.
        int light = 0x00F000F0;

        // Emits corners (x0,y1), (x1,y1), (x1,y0), (x0,y0) in opaque white, so the texture colours
        // show unchanged and u0/v0 land on the x0/y0 corner.
        vc.m_252986_(matrix, x0, y1, 0f).m_6122_(255, 255, 255, 255).m_7421_(u0, v1).m_85969_(light).m_5752_();
        vc.m_252986_(matrix, x1, y1, 0f).m_6122_(255, 255, 255, 255).m_7421_(u1, v1).m_85969_(light).m_5752_();
        vc.m_252986_(matrix, x1, y0, 0f).m_6122_(255, 255, 255, 255).m_7421_(u1, v0).m_85969_(light).m_5752_();
        vc.m_252986_(matrix, x0, y0, 0f).m_6122_(255, 255, 255, 255).m_7421_(u0, v0).m_85969_(light).m_5752_();
    }
}
