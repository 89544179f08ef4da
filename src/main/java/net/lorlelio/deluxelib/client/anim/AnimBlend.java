package net.lorlelio.deluxelib.client.anim;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.lorlelio.deluxelib.anim.Animation;
import net.lorlelio.deluxelib.anim.BaseAnimation;
import net.lorlelio.deluxelib.anim.MobAnimator;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Client-side helper that cross-fades between animations on transitions and
 * weights the walking animation by locomotion speed.
 * <p>
 * Call {@link #applyBlended(HierarchicalModel, MobAnimator, float, long, int)
 * applyBlended} for action animations, and
 * {@link #applyWalk(HierarchicalModel, MobAnimator, float, float, float, long)
 * applyWalk} for walking animations. Both methods manage their own per-entity
 * blend state, completely independent of each other.
 */
@OnlyIn(Dist.CLIENT)
public final class AnimBlend
{

	// -------------------------------------------------------------------------
	// State
	// -------------------------------------------------------------------------

	/**
	 * Per-entity, per-layer blend state. Each entity has its own map of layer index
	 * → BlendState, so each layer fades in and out independently.
	 */
	private static final Map<Integer, Map<Integer, BlendState>> ENTITY_STATES = new ConcurrentHashMap<>();

	/**
	 * The inner maps are plain HashMaps, so each entity's layers must only be touched from the
	 * render thread.
	 */
	private static @NotNull BlendState getState(final int entityId, final int layer)
	{
		return ENTITY_STATES
				.computeIfAbsent(entityId, k -> new HashMap<>())
				.computeIfAbsent(layer, k -> new BlendState());
	}

	/**
	 * Per-entity state for the walking layer. Tracks which walk animation
	 * was active last frame so we can detect transitions (e.g. "walk" → "sneak")
	 * and trigger a smooth blend instead of an instant snap.
	 */
	private static final class WalkBlendState
	{
		/** The walk animation name used last frame, or null on first frame. */
		String lastAnim;
		/** The walk animation name being faded out, or null when not transitioning. */
		String prevAnim;
		/** 0.0 = fully showing prevAnim, 1.0 = fully showing lastAnim. */
		float blend = 1f;
		/** Age in ticks from the previous frame, used to compute frame-time-independent dt. */
		float lastAgeTicks = 0f;

		/**
		 * Normalized phase (0–1) of the walk cycle. Advances by the per-frame
		 * change in limb swing rather than being read from limbSwing directly,
		 * so it does not jump when the mob starts walking again.
		 */
		float phase = 0f;

		/**
		 * The previous frame's {@code limbSwing * 50 * speedModifier} (ms), used
		 * to compute a per-frame delta that drives {@link #phase}. Negative means
		 * "not yet initialised".
		 */
		long lastAccumMs = -1L;
	}

	/**
	 * Keyed by entity network id; the entries live until the entity leaves the level or the client
	 * logs out.
	 */
	private static final Map<Integer, WalkBlendState> WALK_STATES = new ConcurrentHashMap<>();

	private static @NotNull WalkBlendState getWalkState(final int entityId)
	{
		return WALK_STATES.computeIfAbsent(entityId, k -> new WalkBlendState());
	}

	/** Scratch vector handed to {@code KeyframeAnimations} when applying the walk animations. */
	private static final Vector3f CACHE = new Vector3f();

	private AnimBlend()
	{
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}

	// -------------------------------------------------------------------------
	// Public API
	// -------------------------------------------------------------------------

	/**
	 * Applies a blended animation to the model, cross-fading between the
	 * mob's current animation and the ones fading out.
	 *
	 * <p>If nothing is playing or fading, the model is left untouched.
	 *
	 * @param model             the entity model being posed
	 * @param animator          the animator of the entity currently being animated
	 * @param ageInTicks        from {@code setupAnim}
	 * @param defaultDurationMs fallback blend duration in ms for animations without an explicit
	 *                          {@link BaseAnimation#getBlendInMs() blendInMs} or {@link BaseAnimation#getBlendOutMs() blendOutMs}
	 * @param layer             the layer index to blend
	 */
	public static void applyBlended(
			@NotNull final HierarchicalModel<?> model,
			@NotNull final MobAnimator<?> animator,
			final float ageInTicks,
			final long defaultDurationMs,
			final int layer)
	{
		final Animation current = animator.getCurrent(layer);
		// A layer whose current animation is EMPTY or no longer playing counts as null, which
		// makes BlendState fade out whatever was there.
		final String curName = (current != MobAnimator.EMPTY && animator.isPlaying(current.getName())) ? current.getName() : null;

		// Advance this layer's blend state for the frame.
		final BlendState state = getState(animator.getEntity().m_19879_(), layer);
		// update must run before collect, because collect reads the weights and fade positions it
		// leaves behind.
		state.update(curName, defaultDurationMs, ageInTicks, animator);

		// collect() samples the current animation at its accumulated time, so
		// advance that time here. Fading layers advance their own position in
		// BlendState and are not ticked here.
		if (curName != null)
		{
			try
			{
				Animation cur = animator.getByName(curName);
				float speed = (cur instanceof BaseAnimation base) ? base.getPlaybackSpeed() : 1.0f;
				// Only the incoming animation's clock is advanced here, scaled by its playback
				// speed (1 for non-BaseAnimation).
				cur.source().m_216974_(ageInTicks, speed);
			}
			catch (Exception ignored) {}
		}

		final List<AnimSample> instances = state.collect(animator);

		if (instances.isEmpty())
		{
			// Nothing to blend — leave the model as it is.
			return;
		}

		KeyframeBlender.blend(model, instances);
	}

	/**
	 * Blends walk animations based on locomotion speed. Manages its own
	 * per-entity state that is completely independent of the action animation
	 * blend state, so callers never need to use a different slot index.
	 *
	 * @param model       the entity model being posed
	 * @param animator the animator of the entity currently being animated
	 * @param limbSwing   from {@code setupAnim}
	 * @param limbSwingAmount   from {@code setupAnim} — drives the blend weight (0 = idle, 1 = full walk)
	 */
	public static void applyWalk(
			@NotNull final HierarchicalModel<?> model,
			@NotNull final MobAnimator<?> animator,
			final float limbSwing,
			final float limbSwingAmount,
			final float partialTick,
			final long defaultDurationMs)
	{
		final WalkBlendState state = getWalkState(animator.getEntity().m_19879_());

		final String curName = animator.getCurrentWalkName();

		// Age and real dt — needed for walk animation cross-fade and phase tracking.
		final float currentAgeTicks = animator.getEntity().f_19797_ + partialTick;

		// Detect animation-name change and kick off a blend if needed.
		if (!Objects.equals(curName, state.lastAnim))
		{
			// A null name is handled like any other: changing to or from null also restarts the
			// blend.
			state.prevAnim = state.lastAnim;
			state.lastAnim = curName;
			state.blend = 0f;

			// The phase is not re-anchored here; it carries on across the change,
			// so the new animation continues from the same point in the cycle.
		}

		// Clamped at 0 so a reset age cannot run the blend backwards; the first call sees a large
		// delta and finishes the blend at once.
		final float deltaTicks = Math.max(0f, currentAgeTicks - state.lastAgeTicks);
		state.lastAgeTicks = currentAgeTicks;

		// Advance the blend; one tick is 50 ms.
		if (state.blend < 1f)
		{
			// For example, a 0.5-tick frame with 200 ms gives 25 / 200 = 0.125 more blend; a
			// defaultDurationMs of 0 yields infinity, and the min clamps it to 1.
			state.blend = Math.min(1f, state.blend + deltaTicks * 50f / defaultDurationMs);
		}

		// Cache smoothstep(blend) so the fade-out and fade-in use the same basis
		// value and their weights sum to 1.
		final float eased = smoothstep(state.blend);

		// The phase advances by the per-frame change in limb swing, so it stops
		// while the mob stands still and continues from the same point when it
		// walks again.
		final AnimationDefinition curDef = (AnimationDefinition) animator.getWalkDefinition(curName);
		// The previous definition is used only while a blend is in progress.
		final AnimationDefinition prevDef = (state.prevAnim != null && state.blend < 1f)
				? (AnimationDefinition) animator.getWalkDefinition(state.prevAnim)
				: null;

		// Limb swing distance converted to an accumulated walk time in ms.
		final long rawAccumMs  = (long)(limbSwing * 50f * animator.getWalkSpeedModifier());
		final float curLenMs = (curDef != null) ? curDef.f_232255_() * 1000f : 0f;
		final float prevLenMs = (prevDef != null) ? prevDef.f_232255_() * 1000f : curLenMs;

		// On the first frame, seed the phase from the current limb swing.
		if (state.lastAccumMs < 0L)
		{
			// When the first frame already has limb swing, the phase starts from it instead of 0,
			// e.g. 150 ms on a 1000 ms clip gives 0.15.
			state.phase = curLenMs > 0f ? (rawAccumMs / curLenMs) % 1f : 0f;
			state.lastAccumMs = rawAccumMs;
		}
		else
		{
			// Clamped at 0 so a drop in limbSwing, such as on respawn, never moves the phase
			// backwards.
			final long deltaAccumMs = Math.max(0L, rawAccumMs - state.lastAccumMs);
			state.lastAccumMs = rawAccumMs;
			// While cross-fading, the cycle length is interpolated so the phase speed shifts
			// smoothly between clips of different length.
			final float blendedLenMs = prevDef != null
					? Mth.m_14179_(eased, prevLenMs, curLenMs)
					: curLenMs;
			if (blendedLenMs > 0f)
				// Accumulate phase from the per-frame delta of actual limb movement.
				state.phase = (state.phase + ((float) deltaAccumMs / blendedLenMs)) % 1f;
		}

		// Walk blend weight — full presence when actively walking.
		final float walkWeight = Math.min(limbSwingAmount, 1.0f);

		// Skip rendering if the walk weight is negligible, and drop the previous
		// animation so it does not bleed back in once walking resumes.
		if (walkWeight <= 0.001f)
		{
			// Leaving early also skips the final cleanup below, so prevAnim is dropped here
			// explicitly.
			state.prevAnim = null;
			return;
		}

		// Fade out the previous walk animation, if any.
		if (prevDef != null)
			KeyframeAnimations.m_232319_(
					model, prevDef, (long)(state.phase * prevLenMs), walkWeight * (1f - eased), CACHE);

		if (curDef != null)
			KeyframeAnimations.m_232319_(
					model, curDef, (long)(state.phase * curLenMs), (prevDef != null) ? walkWeight * eased : walkWeight, CACHE);

		// Clear prevAnim once the transition is complete.
		if (state.blend >= 1f) state.prevAnim = null;
	}

	// -------------------------------------------------------------------------
	// Internals
	// -------------------------------------------------------------------------

	/**
	 * smoothstep blend function: maps a linear progress value in [0,1] to a
	 * smooth S-curve in [0,1] with zero derivative at both endpoints.
	 */
	private static float smoothstep(final float t)
	{
		// For example, t = 0.5 gives 0.25 × 2 = 0.5, and t = 0.25 gives 0.0625 × 2.5 = 0.15625.
		return t * t * (3.0f - 2.0f * t);
	}

	// ── Event subscriber ─────────────────────────────────────────────────────

	/**
	 * Inner subscriber that clears entries from the blend state maps.
	 */
	@Mod.EventBusSubscriber(modid = "deluxelib", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
	private static final class Events
	{

		/**
		 * Evict the entity's entries from both blend maps when it leaves a client
		 * level, so the maps don't keep growing.
		 */
		@SubscribeEvent
		public static void onEntityLeaveLevel(@NotNull final EntityLeaveLevelEvent event)
		{
			// Only the client level holds blend state.
			if (!event.getLevel().m_5776_()) return;
			// Both maps are keyed by network id, so a later entity reusing that id starts with
			// fresh state.
			ENTITY_STATES.remove(event.getEntity().m_19879_());
			WALK_STATES.remove(event.getEntity().m_19879_());
		}

		/**
		 * Evict all blend state on client logout.
		 */
		@SubscribeEvent
		public static void onClientLogout(final ClientPlayerNetworkEvent.@NotNull LoggingOut event)
		{
			ENTITY_STATES .clear();
			WALK_STATES   .clear();
		}

		private Events()
		{
			throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
		}
	}
}
