/*
 * Hooks rider rendering into Forge's two event buses. On the mod bus it adds a RiderPassengerLayer
 * to each living renderer that is also a RiderPoseHandler. On the game bus it cancels a claimed
 * passenger's regular draw unless the layer left a pending mark in RiderRenderState, so each
 * claimed rider is drawn once, in the vehicle's frame. It also registers the riderpose client
 * command and forwards key input to RiderPoseTuner.
 */
package net.lorlelio.deluxelib.client.render;

import com.mojang.logging.LogUtils;

import net.lorlelio.deluxelib.client.anim.HumanoidPoseApplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Routes rider posing, rotation and passenger rendering to the vehicle renderer whenever that
 * renderer implements RiderPoseHandler and its canApplyTo accepts the rider.
 */
@OnlyIn(Dist.CLIENT)
public final class RiderRenderEvents {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Makes the info line print for the first posed rider only, not on every frame.
     */
    private static boolean loggedFirstPose = false;

    private RiderRenderEvents() {
    }

    @Nullable
    private static RiderPoseHandler findHandler(@NotNull LivingEntity vehicle) {
        // Returns null for any vehicle renderer that does not implement the interface.
        EntityRenderer<?> renderer = Minecraft.m_91087_().m_91290_().m_114382_(vehicle);
        return renderer instanceof RiderPoseHandler handler ? handler : null;
    }

    /**
     * The generic parameter captures the event's wildcard type as T, so the model and entity can
     * be passed to applyRiderPose together.
     */
    private static <T extends LivingEntity> void dispatchPose(
            @NotNull RiderPoseHandler handler, @NotNull LivingEntity vehicle, @NotNull RiderPoseEvent<T> event) {
        handler.applyRiderPose(vehicle, event.model, event.entity);
    }

    /**
     * Uses the same wildcard capture as dispatchPose, here for canApplyTo.
     */
    private static <T extends LivingEntity> boolean claims(
            @NotNull RiderPoseHandler handler, @NotNull LivingEntity vehicle, @NotNull RiderRotationEvent<T> event) {
        return handler.canApplyTo(vehicle, event.entity);
    }

    @OnlyIn(Dist.CLIENT)
    @Mod.EventBusSubscriber(modid = "deluxelib", value = Dist.CLIENT)
    public static final class ForgeEvents {

        private ForgeEvents() {
        }

        @SubscribeEvent
        public static void onRiderPose(@NotNull RiderPoseEvent<?> event) {
            // With no living vehicle, the model goes to HumanoidPoseApplier.clearIfNeeded instead
            // of being posed.
            if (!(event.entity.m_20202_() instanceof LivingEntity vehicle)) {
                HumanoidPoseApplier.clearIfNeeded(event.model);
                return;
            }
            RiderPoseHandler handler = findHandler(vehicle);
            // A handler that declines this rider is treated the same as having no handler.
            if (handler == null || !handler.canApplyTo(vehicle, event.entity)) {
                HumanoidPoseApplier.clearIfNeeded(event.model);
                return;
            }
            if (!loggedFirstPose) {
                loggedFirstPose = true;
                LOGGER.info("[DLXRIDER] rider pose pipeline active: {} posing {}",
                        handler.getClass().getSimpleName(), event.entity.m_7755_().getString());
            }
            dispatchPose(handler, vehicle, event);
        }

        @SubscribeEvent
        public static void onRiderRotation(@NotNull RiderRotationEvent<?> event) {
            if (!(event.entity.m_20202_() instanceof LivingEntity vehicle)) return;
            RiderPoseHandler handler = findHandler(vehicle);
            if (handler != null && claims(handler, vehicle, event)) {
                // Cancelling marks the rotation as owned by the vehicle's handler; riders with no
                // handler leave the event untouched.
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onRenderPassengerPre(RenderLivingEvent.@NotNull Pre<LivingEntity, ?> event) {
            LivingEntity passenger = event.getEntity();
            if (!(passenger.m_20202_() instanceof LivingEntity vehicle)) return;
            // Riders the handler declines keep their normal rendering; the others are cancelled
            // unless the layer has queued them.
            RiderPoseHandler handler = findHandler(vehicle);
            if (handler == null || !handler.canApplyTo(vehicle, passenger)) return;
            // Only renders queued by RiderPassengerLayer go through; the regular passenger render is cancelled
            if (!RiderRenderState.consumePending(passenger.m_20148_())) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onRegisterClientCommands(@NotNull RegisterClientCommandsEvent event) {
            // Plain /riderpose toggles the tuner and replies with the help or OFF line; /riderpose
            // reset zeroes the values without changing on/off.
            event.getDispatcher().register(Commands.m_82127_("riderpose")
                    .executes(ctx -> {
                        boolean active = RiderPoseTuner.toggle();
                        ctx.getSource().m_288197_(() -> RiderPoseTuner.helpMessage(active), false);
                        return 1;
                    })
                    .then(Commands.m_82127_("reset")
                            .executes(ctx -> {
                                RiderPoseTuner.reset();
                                ctx.getSource().m_288197_(() -> Component.m_237113_("[riderpose] offsets reset"), false);
                                return 1;
                            })));
        }

        @SubscribeEvent
        public static void onKeyInput(InputEvent.@NotNull Key event) {
            // Every key event is forwarded, and onKey filters on its own state.
            RiderPoseTuner.onKey(event.getKey(), event.getAction());
        }
    }

    @OnlyIn(Dist.CLIENT)
    @Mod.EventBusSubscriber(modid = "deluxelib", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModEvents {

        private ModEvents() {
        }

        @SubscribeEvent
        public static void onAddLayers(@NotNull EntityRenderersEvent.AddLayers event) {
            // Iterates the dispatcher's renderer map when layers are being added.
            Minecraft.m_91087_().m_91290_().f_114362_.values().forEach(renderer -> {
                // Both checks are needed: the layer attaches to a LivingEntityRenderer and calls
                // it as a RiderPoseHandler.
                if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer && renderer instanceof RiderPoseHandler) {
                    addPassengerLayer(livingRenderer);
                }
            });
        }

        /**
         * The generic method binds the wildcards so the layer's T and M match the renderer's.
         */
        private static <T extends LivingEntity, M extends EntityModel<T>> void addPassengerLayer(@NotNull LivingEntityRenderer<T, M> renderer) {
            renderer.m_115326_(new RiderPassengerLayer<>(renderer));
        }
    }
}
