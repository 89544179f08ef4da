package net.lorlelio.deluxelib.client;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.lorlelio.deluxelib.DeluxeLib;
import net.lorlelio.deluxelib.entity.possession.Possessable;
import net.lorlelio.deluxelib.network.packet.ActivatePossessionServerPacket;
import net.lorlelio.deluxelib.network.packet.CancelPossessionServerPacket;
import net.lorlelio.deluxelib.network.packet.PossessedInputServerPacket;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Client-side possession controller. Forwards the movement keys and view
 * angles to the server every client tick, forces a third-person camera,
 * hides some vanilla overlays, and rotates the possessed entity to follow
 * the player's view.
 */
@Mod.EventBusSubscriber(modid = "deluxelib", value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public final class PossessionClient
{
	private static final Logger LOGGER = LogUtils.getLogger();

	/** Returns the entity we are currently possessing, if any. */
	@Nullable
	public static LivingEntity possessed()
	{
		// Null when nothing is possessed; otherwise the live entity behind the current
		// Possessable, read fresh on each call.
		return possessedEntity == null ? null : possessedEntity.asEntity();
	}

	/** Fire-and-forget: sends a packet asking the server to start a possession. */
	public static void requestActivate()
	{
		DeluxeLib.NETWORK.sendToServer(new ActivatePossessionServerPacket());
	}

	/** Fire-and-forget: sends a packet requesting the server to end the current possession. */
	public static void requestCancel()
	{
		Possessable current = possessedEntity;
		if (current != null)
		{
			// Sends nothing when no possession is tracked locally; the packet carries the
			// possessed entity's network id, not the player's.
			DeluxeLib.NETWORK.sendToServer(new CancelPossessionServerPacket(current.asEntity().m_19879_()));
		}
	}

	// -------------------------------------------------------------------------
	// Internal: state polling + entity sync + camera override
	// -------------------------------------------------------------------------

	@Nullable private static Possessable possessedEntity;
	@Nullable private static CameraType previousCameraType;
	/**
	 * Handlers are appended only; nothing removes them, and a handler registered twice is called
	 * twice.
	 */
	private static final List<PossessionInputHandler> HANDLERS = new ArrayList<>();

	/** Register a handler to receive captured inputs while possessing. */
	public static synchronized void registerInputHandler(PossessionInputHandler handler)
	{
		HANDLERS.add(handler);
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event)
	{
		// Runs once per client tick, at the end phase, so the input packet is sent at most once
		// per tick.
		if (event.phase != TickEvent.Phase.END) return;

		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer player = mc.f_91074_;
		if (player == null || mc.f_91073_ == null)
		{
			// With no player or no level, any active possession is dropped and the camera restored
			// before returning.
			disengage(mc);
			return;
		}

		// Possession is decided by scanning the level each tick, not by server packets, so it ends
		// as soon as no entity names this player as controller.
		Possessable controlled = findControlled(mc, player);
		if (controlled == null)
		{
			disengage(mc);
			return;
		}

		// Only on a change of target is the camera type saved; switching straight from one
		// possessed entity to another keeps the type saved before the first.
		if (possessedEntity != controlled)
		{
			possessedEntity = controlled;
			if (previousCameraType == null) previousCameraType = mc.f_91066_.m_92176_();
			mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
			// View the world from the possessed entity.
			mc.m_91118_(controlled.asEntity());
		}

		// Keep the camera out of first-person while possessing.
		if (mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON)
		{
			// Catches the player toggling back to first person with the perspective key while
			// possessing.
			mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
		}

		// Send the current movement keys and view angles every tick.
		Options opts = mc.f_91066_;
		// The six key states go in the order the option fields are listed, followed by the
		// player's yaw and pitch; the server must read them in the same order.
		DeluxeLib.NETWORK.sendToServer(new PossessedInputServerPacket(
				controlled.asEntity().m_19879_(),
				opts.f_92085_.m_90857_(),
				opts.f_92087_.m_90857_(),
				opts.f_92086_.m_90857_(),
				opts.f_92088_.m_90857_(),
				opts.f_92089_.m_90857_(),
				opts.f_92090_.m_90857_(),
				player.m_146908_(),
				player.m_146909_()));
	}

	/**
	 * Runs at render start so the angles are set before the frame is drawn, interpolated by the
	 * partial tick for smooth turning.
	 */
	@SubscribeEvent
	public static void onRenderTickStart(TickEvent.RenderTickEvent event)
	{
		// Copy the player's interpolated view angles onto the possessed entity
		// every render frame so it turns with the mouse.
		if (event.phase != TickEvent.Phase.START || possessedEntity == null) return;
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player == null) return;
		LivingEntity possessed = possessedEntity.asEntity();
		float pt = event.renderTickTime;
		float yaw   = player.m_5675_(pt);
		float pitch = player.m_5686_(pt);
		possessed.m_146922_(yaw);
		// The previous-tick fields are set to the same value so interpolation inside the entity's
		// renderer adds no lag behind the mouse.
		possessed.f_19859_ = yaw;
		possessed.m_146926_(pitch);
		possessed.f_19860_ = pitch;
		// Every body and head rotation field, current and previous, gets the yaw, so body and head
		// face the same way as the view.
		possessed.f_20883_ = yaw;
		possessed.f_20884_ = yaw;
		possessed.f_20885_ = yaw;
		possessed.f_20886_ = yaw;
	}

	@SubscribeEvent
	public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event)
	{
		if (possessedEntity == null) return;

		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player == null) return;

		// The camera follows the player's angles rather than the possessed entity's, which keeps
		// it steady when the entity's own rotation is overwritten elsewhere.
		float partialTick = (float) event.getPartialTick();
		event.setYaw(player.m_5675_(partialTick));
		event.setPitch(player.m_5686_(partialTick));
	}

	/**
	 * Clears the local player's movement input while possessing so the player
	 * itself does not move.
	 */
	@SubscribeEvent
	public static void onMovementInput(MovementInputUpdateEvent event)
	{
		if (possessedEntity == null) return;

		Input input = event.getInput();
		// All six flags and both impulses are cleared, so the local player stands still while the
		// keys are still sent to the server from the tick handler.
		input.f_108568_ = false;
		input.f_108569_ = false;
		input.f_108570_ = false;
		input.f_108571_ = false;
		input.f_108572_ = false;
		input.f_108573_ = false;
		input.f_108567_ = 0.0F;
		input.f_108566_ = 0.0F;
	}

	@SubscribeEvent
	public static void onAttackClick(InputEvent.InteractionKeyMappingTriggered event)
	{
		// While possessing, the attack key goes to the registered handlers instead of vanilla.
		LivingEntity target = possessed();
		if (target == null || !event.isAttack()) return;

		// The click is cancelled even when no handler is registered, so vanilla attack never runs
		// while possessing.
		event.setCanceled(true);

		dispatch(h -> h.onAttack(target), "onAttack");
	}

	@SubscribeEvent
	public static void onUseClick(InputEvent.InteractionKeyMappingTriggered event)
	{
		LivingEntity target = possessed();
		if (target == null || !event.isUseItem()) return;

		// As with attack, vanilla use is suppressed whether or not any handler acts on it.
		event.setCanceled(true);

		dispatch(h -> h.onUse(target), "onUse");
	}

	@SubscribeEvent
	public static void onMouseButton(InputEvent.MouseButton.Pre event)
	{
		// Only middle-button presses (button 2, action 1) are intercepted; any
		// other button is left to vanilla.
		LivingEntity target = possessed();
		// Button 2 with action 1 is the middle button's press in GLFW terms; releases and other
		// buttons pass through.
		if (target == null
				|| event.getButton() != 2
				|| event.getAction() != 1)
		{
			return;
		}

		// Leave the click to the open screen, if any.
		if (Minecraft.m_91087_().f_91080_ != null) return;

		event.setCanceled(true);

		int button = event.getButton();
		dispatch(h -> h.onMouseButton(target, button), "onMouseButton");
	}

	private static void dispatch(Consumer<PossessionInputHandler> action, String what)
	{
		// Handlers run in registration order; one that throws is logged and skipped so the rest
		// still run.
		for (PossessionInputHandler handler : HANDLERS)
		{
			try
			{
				action.accept(handler);
			}
			catch (Throwable t)
			{
				LOGGER.error("[DeluxeLib] possession input handler {} threw from {}", handler.getClass().getName(), what, t);
			}
		}
	}

	/**
	 * Hides the experience bar and the jump bar while possessing.
	 */
	@SubscribeEvent
	public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Pre event)
	{
		if (possessedEntity == null) return;

		// Only these two overlays are hidden; health, hotbar and the others still render.
		if (event.getOverlay() == VanillaGuiOverlay.EXPERIENCE_BAR.type()
				|| event.getOverlay() == VanillaGuiOverlay.JUMP_BAR.type())
		{
			event.setCanceled(true);
		}
	}

	@Nullable
	private static Possessable findControlled(Minecraft mc, LocalPlayer player)
	{
		int myId = player.m_19879_();
		// Returns the first match in iteration order; if several entities name this player as
		// controller, which one wins depends on that order.
		for (Entity entity : mc.f_91073_.m_104735_())
		{
			if (entity instanceof LivingEntity && entity instanceof Possessable possessable)
			{
				if (possessable.getControllerId() == myId)
				{
					return possessable;
				}
			}
		}
		return null;
	}

	private static void disengage(Minecraft mc)
	{
		if (possessedEntity != null)
		{
			// Cleared first so the other handlers stop acting on the entity, and a second call
			// does nothing.
			possessedEntity = null;
			// Restore the original camera entity
			mc.m_91118_(mc.f_91074_);
			// Null when disengage runs without a prior engage having saved a camera type; the
			// camera type is then left as it is.
			if (previousCameraType != null)
			{
				mc.f_91066_.m_92157_(previousCameraType);
				previousCameraType = null;
			}
		}
	}

	private PossessionClient() {}
}
