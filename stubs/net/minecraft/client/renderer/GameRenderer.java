// Stand-in for the host: GameRenderer. Sets the camera up (Forge's ComputeCameraAngles may turn it), draws the level's
// entities and block entities through their dispatchers, the first-person hand, and posts the GUI overlay events.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Vector3f;

public class GameRenderer {
    /**
     * Every entity, block entity and the hand are lit with this one packed value, while Minecraft
     * looks up the light at each one's position.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final List<String> drawnOverlays = new ArrayList<>();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera m_109153_() {
        return mainCamera;
    }

    public List<String> drawnOverlays() {
        return drawnOverlays;
    }

    public void m_109093_(float partialTick) {
        Entity cameraEntity = minecraft.m_91288_();
        if (cameraEntity == null || minecraft.f_91073_ == null) return;
        boolean firstPerson = minecraft.f_91066_.m_92176_().m_90612_();
        mainCamera.m_90575_(cameraEntity, !firstPerson, minecraft.f_91066_.m_92176_().m_90613_(), partialTick);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(this, mainCamera, partialTick,
                mainCamera.m_90590_(), mainCamera.m_90589_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        mainCamera.m_90572_(angles.getYaw(), angles.getPitch());

        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        Vec3 cam = mainCamera.m_90583_();
        // Every entity in the level is drawn, with no distance or frustum check, unlike
        // Minecraft's level renderer.
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (entity == cameraEntity && firstPerson) continue;
            double x = net.minecraft.util.Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()) - cam.f_82479_;
            double y = net.minecraft.util.Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) - cam.f_82480_;
            double z = net.minecraft.util.Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()) - cam.f_82481_;
            minecraft.m_91290_().m_114384_(entity, x, y, z, entity.m_5675_(partialTick), partialTick, new PoseStack(), buffers, FULL_BRIGHT);
        }
        Vector3f look = new Vector3f(0.0F, 0.0F, 1.0F).rotate(mainCamera.m_253121_());
        for (BlockEntity blockEntity : minecraft.f_91073_.blockEntities()) {
            double x = blockEntity.getBlockPos().m_123341_() - cam.f_82479_;
            double y = blockEntity.getBlockPos().m_123342_() - cam.f_82480_;
            double z = blockEntity.getBlockPos().m_123343_() - cam.f_82481_;
            // In view: the block's centre is in front of the camera.
            if ((x + 0.5) * look.x() + (y + 0.5) * look.y() + (z + 0.5) * look.z() <= 0.0) continue;
            minecraft.getBlockEntityRenderDispatcher().render(blockEntity, x, y, z, partialTick, new PoseStack(), buffers, FULL_BRIGHT);
        }
        if (firstPerson && cameraEntity == minecraft.f_91074_) renderHand(partialTick, buffers);

        drawnOverlays.clear();
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            // Only the Pre event is posted and the overlay itself is never drawn, while Forge
            // draws each overlay that was not cancelled and then posts Post.
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(partialTick, overlay.type()))) {
                drawnOverlays.add(overlay.id());
            }
        }
    }

    /** The main hand: its item in the first-person right-hand context, or the bare arm (Forge's RenderArmEvent first). */
    private void renderHand(float partialTick, MultiBufferSource buffers) {
        PoseStack poseStack = new PoseStack();
        poseStack.m_252880_(0.56F, -0.52F, -0.72F);
        // Only the main hand is drawn, and always in the right-hand context, while Minecraft draws
        // both hands and follows a left main arm.
        ItemStack stack = minecraft.f_91074_.m_21205_();
        if (!stack.m_41619_()) {
            minecraft.m_91291_().m_269128_(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, FULL_BRIGHT,
                    net.minecraft.client.renderer.texture.OverlayTexture.f_118083_, poseStack, buffers, false);
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new RenderArmEvent(poseStack, buffers, FULL_BRIGHT, minecraft.f_91074_, HumanoidArm.RIGHT))) return;
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        if (minecraft.m_91290_().m_114382_(minecraft.f_91074_) instanceof LivingEntityRenderer<?, ?> renderer
                && renderer.m_7200_() instanceof HumanoidModel<?> model) {
            model.f_102811_.m_104301_(poseStack, buffers.m_6299_(RenderType.m_110458_(PlayerRenderer.TEXTURE)),
                    FULL_BRIGHT, net.minecraft.client.renderer.texture.OverlayTexture.f_118083_);
        }
    }
}
