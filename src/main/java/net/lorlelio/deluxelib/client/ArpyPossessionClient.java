package net.lorlelio.deluxelib.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.lorlelio.deluxelib.DeluxeLib;
import net.lorlelio.deluxelib.network.packet.ArpyAttackServerPacket;
import net.lorlelio.deluxelib.network.packet.ArpyCancelPossessionServerPacket;
import net.lorlelio.deluxelib.network.packet.ArpyInputServerPacket;
import net.lorlelio.deluxelib.test.ArpyEntity;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client-side Athena's Sight flight experience while the local player is bound to an arpy as controller.
 *
 * <p>Responsibilities:
 * <ul>
 *   <li>Detect when the local player owns an arpy on the client level, make it the camera entity and force
 *       {@link CameraType#THIRD_PERSON_BACK}.</li>
 *   <li>Capture WASD + jump + shift each client tick and ship it to the server as an
 *       {@link ArpyInputServerPacket}; on the client, suppress {@link net.minecraft.client.player.LocalPlayer}
 *       movement so the player stays still while flying.</li>
 *   <li>Send {@link ArpyAttackServerPacket} when the controller taps the attack key.</li>
 *   <li>Hide the experience / jump bars so flight is less cluttered.</li>
 *   <li>Restore the camera to whatever it was before possession started when the bond ends.</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public final class ArpyPossessionClient {

    /**
     * Key mappings register on the mod bus, while the tick, render, input and HUD handlers are
     * static and register on the Forge bus through the class itself.
     */
    public static void registerListeners(@NotNull IEventBus modBus) {
        modBus.addListener(ArpyPossessionClient.ModEvents::onRegisterKeyMappings);
        MinecraftForge.EVENT_BUS.register(ArpyPossessionClient.class);
    }

    /** H — Athena's Sight. Tap while possessing to dismiss. */
    public static final KeyMapping TOGGLE_KEY = new KeyMapping(
        "key.deluxelib.athena_sight",
        InputConstants.Type.KEYSYM,
        72,
        "key.categories.gameplay"
    );

    /**
     * Non-null exactly while possession is engaged; every handler except the tick treats null as
     * "do nothing".
     */
    @Nullable private static ArpyEntity possessedArpy;
    /**
     * Captured only on the first tick of a new possession, so switching straight from one arpy to
     * another keeps the view from before the first one.
     */
    @Nullable private static CameraType previousCameraType;

    // --- Client tick: detect possession changes + ship input.

    @SubscribeEvent
    public static void onClientTick(TickEvent.@NotNull ClientTickEvent event) {
        // Only the END phase is handled, so all of this runs once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // With no player or level (for example on the title screen) any leftover possession is
        // torn down so the camera entity does not point at a stale arpy.
        if (player == null || mc.f_91073_ == null) {
            disengage(mc);
            return;
        }

        ArpyEntity arpy = findControlledArpy(mc, player);
        if (arpy == null) {
            disengage(mc);
            // Drain pending keypresses so they don't fire on re-engage.
            while (TOGGLE_KEY.m_90859_()) { }
            return;
        }

        // Entered on first engage and whenever the owned arpy changes identity, e.g. after it is
        // re-sent with a new instance; the camera type saved on first engage is kept.
        if (possessedArpy != arpy) {
            possessedArpy = arpy;
            if (previousCameraType == null) previousCameraType = mc.f_91066_.m_92176_();
            mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
            // Makes the arpy the camera entity; disengage hands the view back to the local player.
            mc.m_91118_(arpy);
        }
        // Keep the camera out of first person for as long as the arpy is possessed.
        if (mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
            mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        }

        // Consume the toggle fully so repeats cannot accumulate.
        boolean disengaging = false;
        // Each queued press sends a cancel; engagement stays until the server clears the
        // controller id and findControlledArpy stops matching.
        while (TOGGLE_KEY.m_90859_()) {
            disengaging = true;
            DeluxeLib.NETWORK.sendToServer(new ArpyCancelPossessionServerPacket(arpy.m_19879_()));
        }
        // No input is sent on the tick a cancel goes out, so the arpy is not steered after the
        // player asked to leave.
        if (disengaging) return;

        // Forward WASD/jump/shift to the server. The LocalPlayer is suppressed in
        // onMovementInput, so vanilla doesn't double-apply these to the player.
        Options options = mc.f_91066_;
        // Sent every tick while possessed, even when no key is down, so the server always sees the
        // current state and release of keys.
        DeluxeLib.NETWORK.sendToServer(new ArpyInputServerPacket(
            arpy.m_19879_(),
            options.f_92085_.m_90857_(),
            options.f_92087_.m_90857_(),
            options.f_92086_.m_90857_(),
            options.f_92088_.m_90857_(),
            options.f_92089_.m_90857_(),
            options.f_92090_.m_90857_(),
            player.m_146908_(),
            player.m_146909_()
        ));
    }

    // --- Camera: the arpy follows the controller's view.

    @SubscribeEvent
    public static void onRenderTickStart(TickEvent.@NotNull RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START || possessedArpy == null) return;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        // Copy the controller's interpolated view angles onto every rotation of the arpy,
        // current and previous, so its rendered model faces exactly where the player looks.
        float partial = event.renderTickTime;
        // Partial-tick interpolation keeps the model smooth between ticks; setting the
        // previous-tick fields too makes interpolation collapse onto this value.
        float yaw = player.m_5675_(partial);
        float pitch = player.m_5686_(partial);
        possessedArpy.m_146922_(yaw);
        possessedArpy.f_19859_ = yaw;
        possessedArpy.m_146926_(pitch);
        possessedArpy.f_19860_ = pitch;
        possessedArpy.f_20883_ = yaw;
        possessedArpy.f_20884_ = yaw;
        possessedArpy.f_20885_ = yaw;
        possessedArpy.f_20886_ = yaw;
    }

    /**
     * The camera takes the player's view angles, not the arpy's rotation, so mouse look stays
     * responsive.
     */
    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.@NotNull ComputeCameraAngles event) {
        if (possessedArpy == null) return;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        // The camera looks along the controller's view rather than the arpy's own rotation.
        float partial = (float) event.getPartialTick();
        event.setYaw(player.m_5675_(partial));
        event.setPitch(player.m_5686_(partial));
    }

    // --- Movement input: disable the local player's own physics while the arpy is the avatar.

    @SubscribeEvent
    public static void onMovementInput(final @NotNull MovementInputUpdateEvent event) {
        // Only suppresses local movement; the key states read in onClientTick come from the key
        // mappings, not from this Input, so they are unaffected.
        if (possessedArpy == null) return;
        // Hard-zero every input component so the LocalPlayer's own physics has nothing to chew on.
        Input input = event.getInput();
        input.f_108568_ = false;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
        input.f_108572_ = false;
        input.f_108573_ = false;
        // Clearing the booleans alone would leave the analog impulses that drive movement.
        input.f_108567_ = 0f;
        input.f_108566_ = 0f;
    }

    // --- Attack: the controller's attack key drives the arpy's attack.

    @SubscribeEvent
    public static void onAttackClick(InputEvent.@NotNull InteractionKeyMappingTriggered event) {
        if (possessedArpy == null) return;
        if (!event.isAttack()) return;
        // Cancelling stops the vanilla attack on whatever the player is aiming at; setting swing
        // to false also stops the arm animation.
        event.setCanceled(true);
        event.setSwingHand(false);
        DeluxeLib.NETWORK.sendToServer(new ArpyAttackServerPacket(possessedArpy.m_19879_()));
    }

    // --- HUD: hide the experience / jump bars while flying.

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.@NotNull Pre event) {
        if (possessedArpy == null) return;
        // Only these two overlays are hidden; all other HUD elements still render.
        if (event.getOverlay() == VanillaGuiOverlay.EXPERIENCE_BAR.type()
            || event.getOverlay() == VanillaGuiOverlay.JUMP_BAR.type()) {
            event.setCanceled(true);
        }
    }

    // --- Lifecycle.

    /** Walks the client level entity list looking for an arpy the local player owns. */
    @Nullable
    private static ArpyEntity findControlledArpy(@NotNull Minecraft mc, @NotNull LocalPlayer player) {
        // Linear scan of all client entities each tick; returns the first match, so if several
        // arpies carry this controller id only one is used.
        if (mc.f_91073_ == null) return null;
        int myId = player.m_19879_();
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof ArpyEntity arpy && arpy.getControllerId() == myId) {
                return arpy;
            }
        }
        return null;
    }

    private static void disengage(@NotNull Minecraft mc) {
        // Doing nothing when not engaged lets onClientTick call this every tick without resetting
        // the camera type the player picked.
        if (possessedArpy == null) return;
        possessedArpy = null;
        mc.m_91118_(mc.f_91074_);
        // The earlier camera type is restored once and then cleared, so a later disengage does not
        // apply it again.
        if (previousCameraType != null) {
            mc.f_91066_.m_92157_(previousCameraType);
            previousCameraType = null;
        }
    }

    private ArpyPossessionClient() { }

    @OnlyIn(Dist.CLIENT)
    public static final class ModEvents {
        public static void onRegisterKeyMappings(final @NotNull RegisterKeyMappingsEvent event) {
            event.register(TOGGLE_KEY);
        }

        private ModEvents() { }
    }
}
