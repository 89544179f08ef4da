/*
 * Client-side event handlers that draw a Perchable entity on the host it is perched on instead of
 * in its own place. At the end of each client tick PERCH_HOSTS is rebuilt from the entities of
 * f_91073_, and every pose and render handler reads that map to find the perched entity for a
 * host. The perched entity's own render is cancelled and it is redrawn after the host's render,
 * offset by its PerchPlacement, and beside the first-person right arm. The host's arm pose comes
 * from a PerchPoseHandler renderer when there is one, otherwise from the placement's arm
 * rotations.
 */
package net.lorlelio.deluxelib.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.lorlelio.deluxelib.DeluxeLib;
import net.lorlelio.deluxelib.client.render.PerchPoseHandler;
import net.lorlelio.deluxelib.client.render.RiderPoseEvent;
import net.lorlelio.deluxelib.entity.perch.PerchPlacement;
import net.lorlelio.deluxelib.entity.perch.Perchable;
import net.lorlelio.deluxelib.mixin.client.LivingEntityRendererLayerAccessor;
import net.lorlelio.deluxelib.network.packet.DismountPerchServerPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "deluxelib", value = Dist.CLIENT)
public final class PerchClient {

    private static final Logger LOGGER = LogUtils.getLogger();
    // Host entity id -> entity currently perched on it, rebuilt every client tick.
    private static final Map<Integer, Perchable> PERCH_HOSTS = new HashMap<>();

    private PerchClient() {}

    /**
     * Returns -1 when the host has no entry in this tick's map, otherwise m_19879_ of the perched
     * entity; every caller tests for -1 before any further lookup.
     */
    public static int perchedEntityIdFor(int hostId) {
        Perchable perchable = PERCH_HOSTS.get(hostId);
        return perchable == null ? -1 : perchable.asEntity().m_19879_();
    }

    public static boolean isPerchedEntity(Entity entity) {
        return entity instanceof Perchable perchable && perchable.isPerched();
    }

    public static void requestDismount() {
        DeluxeLib.NETWORK.sendToServer(new DismountPerchServerPacket());
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase rebuilds the map, so it is refreshed once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Cleared before the null check so entries from an earlier tick do not outlive f_91073_
        // becoming null; if two perched entities name the same target id, the one iterated last
        // replaces the other.
        PERCH_HOSTS.clear();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof Perchable perchable && perchable.isPerched()) {
                PERCH_HOSTS.put(perchable.getPerchTargetId(), perchable);
            }
        }
    }

    @SubscribeEvent
    public static void onRiderPose(RiderPoseEvent<?> event) {
        int perchedId = perchedEntityIdFor(event.entity.m_19879_());
        if (perchedId == -1) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // For mc.f_91074_ the pose is left unchanged while m_92176_().m_90612_() is true.
        if (event.entity == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) {
            return;
        }
        // A pose from the perched entity's own renderer takes precedence; the placement's arm
        // rotations below are only the fallback.
        if (dispatchHostPose(perchedId, event)) {
            return;
        }
        PerchPlacement placement = placementOf(perchedId);
        if (placement == null) {
            return;
        }
        event.model.f_102811_.f_104203_ = placement.armXRot();
        event.model.f_102811_.f_104204_ = placement.armYRot();
        event.model.f_102811_.f_104205_ = placement.armZRot();
    }

    /**
     * Returns true only when the perched id resolves to a Perchable whose renderer implements
     * PerchPoseHandler; any false return makes onRiderPose fall back to the placement.
     */
    private static <T extends LivingEntity> boolean dispatchHostPose(int perchedId, @NotNull RiderPoseEvent<T> event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return false;
        }
        if (!(mc.f_91073_.m_6815_(perchedId) instanceof Perchable perchable)) {
            return false;
        }
        LivingEntity perched = perchable.asEntity();
        if (!(mc.m_91290_().m_114382_(perched) instanceof PerchPoseHandler handler)) {
            return false;
        }
        handler.applyHostPose(perched, event.model, event.entity);
        return true;
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        // Cancelling Pre skips the normal render of a perched entity, so it is drawn only by
        // onRenderLivingPost and the first-person arm hook.
        if (isPerchedEntity(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity host = event.getEntity();
        int perchedId = perchedEntityIdFor(host.m_19879_());
        if (perchedId == -1) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        if (!(mc.f_91073_.m_6815_(perchedId) instanceof Perchable perchable)) {
            return;
        }
        LivingEntity perched = perchable.asEntity();
        if (!(mc.m_91290_().m_114382_(perched) instanceof LivingEntityRenderer)) {
            return;
        }

        PerchPlacement placement = perchable.perchPlacement();
        float partialTick = event.getPartialTick();
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();

        // The offset rotates (side, forward) by the host's body angle: at bodyRot 0, sin is 0 and
        // cos is 1, giving x = -side and z = forward; at 90, sin is 1 and cos is 0, giving x =
        // -forward and z = -side; height is applied unchanged.
        float bodyRot = Mth.m_14189_(partialTick, host.f_20884_, host.f_20883_);
        double yawRad = Math.toRadians(bodyRot);
        double sin = Math.sin(yawRad);
        double cos = Math.cos(yawRad);
        poseStack.m_85837_(
                -cos * placement.side() - sin * placement.forward(),
                placement.height(),
                -sin * placement.side() + cos * placement.forward()
        );
        // The model is then turned by 180 minus bodyRot and passed through m_85841_(-1, -1, 1)
        // before the placement's uniform modelScale.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyRot));
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        float scale = placement.modelScale();
        poseStack.m_85841_(scale, scale, scale);

        renderPerchedModelOnly(perched, partialTick, poseStack, event.getMultiBufferSource(), event.getPackedLight());

        poseStack.m_85849_();
    }

    /** Forge draws the first-person arm; the perched entity is drawn with it. */
    @SubscribeEvent
    public static void onRenderArm(RenderArmEvent event) {
        renderFirstPersonPerchedEntity(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(),
                Minecraft.m_91087_().m_91296_(), event.getArm());
    }

    public static void renderFirstPersonPerchedEntity(
            @NotNull PoseStack poseStack,
            @NotNull MultiBufferSource buffer,
            int packedLight,
            float partialTick,
            @NotNull HumanoidArm arm
    ) {
        // Only the right-arm event draws, so a left-arm event adds nothing.
        if (arm != HumanoidArm.RIGHT) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            return;
        }
        int perchedId = perchedEntityIdFor(player.m_19879_());
        if (perchedId == -1) {
            return;
        }
        if (!(mc.f_91073_.m_6815_(perchedId) instanceof Perchable perchable)) {
            return;
        }
        // A Perchable can opt out of the first-person draw; the drawing on the host in
        // onRenderLivingPost has no such check.
        if (!perchable.renderPerchedInFirstPerson()) {
            return;
        }
        LivingEntity perched = perchable.asEntity();
        PerchPlacement placement = perchable.perchPlacement();

        poseStack.m_85836_();
        poseStack.m_252880_(placement.fpX(), placement.fpY(), placement.fpZ());
        poseStack.m_252781_(Axis.f_252529_.m_252977_(placement.fpXRot()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(placement.fpYRot()));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(placement.fpZRot()));
        // Both factors multiply, so modelScale 0.5 with fpScale 2 gives 1.
        float scale = placement.modelScale() * placement.fpScale();
        poseStack.m_85841_(scale, scale, scale);

        renderPerchedModelOnly(perched, partialTick, poseStack, buffer, packedLight);

        poseStack.m_85849_();
    }

    private static void renderPerchedModelOnly(
            @NotNull LivingEntity perched,
            float partialTick,
            @NotNull PoseStack poseStack,
            @NotNull MultiBufferSource buffer,
            int packedLight
    ) {
        Minecraft mc = Minecraft.m_91087_();
        if (!(mc.m_91290_().m_114382_(perched) instanceof LivingEntityRenderer renderer)) {
            return;
        }
        EntityModel model = renderer.m_7200_();

        // Head yaw is passed relative to the body: a head at 30 and a body at 10 give netHeadYaw
        // 20.
        float bodyRot = Mth.m_14189_(partialTick, perched.f_20884_, perched.f_20883_);
        float headRot = Mth.m_14189_(partialTick, perched.f_20886_, perched.f_20885_);
        float netHeadYaw = headRot - bodyRot;
        float headPitch = Mth.m_14179_(partialTick, perched.f_19860_, perched.m_146909_());
        float ageInTicks = perched.f_19797_ + partialTick;
        // Limb swing is fixed at zero, so the model is posed without walking motion.
        float limbSwing = 0.0F;
        float limbSwingAmount = 0.0F;

        // Pushed before the try so that the finally below pops it even when drawing throws.
        poseStack.m_85836_();
        try {
            model.m_6839_(perched, limbSwing, limbSwingAmount, partialTick);
            model.m_6973_(perched, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            RenderType renderType = model.m_103119_(renderer.m_5478_(perched));
            // Returning here still runs the finally block, which keeps the stack balanced.
            if (renderType == null) {
                return;
            }
            VertexConsumer vertexConsumer = buffer.m_6299_(renderType);
            model.m_7695_(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_,
                    1.0F, 1.0F, 1.0F, 1.0F);
            // Each render layer of the renderer, read through the accessor mixin, is drawn with
            // the same pose arguments as the model.
            for (Object raw : ((LivingEntityRendererLayerAccessor) renderer).deluxelib$layers()) {
                RenderLayer layer = (RenderLayer) raw;
                layer.m_6494_(poseStack, buffer, packedLight, perched,
                        limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
            }
        } catch (Throwable t) {
            // Any Throwable from posing or drawing is logged and not rethrown, so a failing
            // perched model does not stop the caller's rendering.
            LOGGER.error("Failed to render perched entity {} in first person", perched, t);
        } finally {
            poseStack.m_85849_();
        }
    }

    /**
     * Returns null when f_91073_ is null or the id does not resolve to a Perchable.
     */
    @Nullable
    private static PerchPlacement placementOf(int entityId) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return null;
        }
        return mc.f_91073_.m_6815_(entityId) instanceof Perchable perchable ? perchable.perchPlacement() : null;
    }
}
