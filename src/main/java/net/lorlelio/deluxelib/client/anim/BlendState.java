package net.lorlelio.deluxelib.client.anim;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import net.lorlelio.deluxelib.anim.Animation;
import net.lorlelio.deluxelib.anim.BaseAnimation;
import net.lorlelio.deluxelib.anim.MobAnimator;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-entity cross-fade state tracker for {@link AnimBlend}.
 * <p>
 * Manages one incoming animation blending in over a stack of outgoing ones.
 * All state is mutated from {@link AnimBlend#applyBlended AnimBlend.applyBlended()}.
 */
@OnlyIn(Dist.CLIENT)
public final class BlendState
{

	private static final Logger log = LoggerFactory.getLogger(BlendState.class);

	/**
	 * A fading-out animation: a clock position and a {@code weight → 0} decay.
	 * <p>
	 * <b>Weight is derived, not stored.</b> The only timeline is
	 * {@link #fadeProgress} (0 → 1 over {@link #fadeDurationMs}); the
	 * render-time weight is always {@link #startWeight} × smoothstep(1 −
	 * fadeProgress), computed by {@link #renderWeight()}.
	 */
	private static final class FadingLayer
	{

		/** Name of the animation whose position is stored in {@link #accumMs}. */
		final String name;

		/** The animation's time position in ms, stored at transition time. */
		long accumMs;

		/** Weight this layer started fading from — the outgoing weight at transition time (may be less than 1 if interrupted). */
		final float startWeight;

		/** How long this layer takes to fade, in ms, resolved at transition time. */
		final long fadeDurationMs;

		/** Fade timeline 0 → 1 over {@link #fadeDurationMs}; the weight decays by the tail (see {@link #renderWeight()}). */
		float fadeProgress = 0f;

		/** Playback speed of the storing animation, captured at transition time. */
		final float playbackSpeed;

		/**
		 * Whether {@link #accumMs} keeps advancing while fading. True for a
		 * non-repeating animation; a repeating animation stays frozen at the
		 * position it had at the transition.
		 */
		final boolean advance;

		FadingLayer(final String name, final long accumMs, final float startWeight, final long fadeDurationMs, final float playbackSpeed, final boolean advance)
		{
			this.name           = name;
			this.accumMs        = accumMs;
			this.startWeight    = startWeight;
			this.fadeDurationMs = fadeDurationMs;
			this.playbackSpeed  = playbackSpeed;
			this.advance        = advance;
		}

		/**
		 * Current blend weight: {@link #startWeight} decayed by
		 * {@code smoothstep(1 − fadeProgress)} from full down to 0.
		 */
		float renderWeight()
		{
			// For example, start weight 0.8 at progress 0.5 gives 0.8 × 0.5 = 0.4.
			return this.startWeight * smoothstep(1f - this.fadeProgress);
		}
	}

	/** Stack of layers fading OUT (newest is index 0). */
	private final List<FadingLayer> fading = new ArrayList<>();

	/** Name of the animation currently blending IN (null = no current animation). */
	private String currentAnim;

	/** 0.0 → 1.0; drives the incoming blend weight. */
	private float currentBlendProgress = 1f;

	/** Blend-in duration (in ms) of the current animation, resolved at transition time. */
	private long currentBlendDurationMs;

	/** Age in ticks from the previous frame, used to compute frame-time-independent dt. */
	private float lastAgeTicks = 0f;

	/**
	 * Advances all animation state one frame and handles name-change transitions.
	 * <p>
	 * Blend durations are read from each animation's own blendInMs / blendOutMs
	 * when it is a {@link BaseAnimation} with a non-negative value; otherwise the
	 * caller's {@code defaultDurationMs} is used.
	 * <p>
	 * Dead fade-outs are removed automatically once their weight drops to 0.001
	 * or below.
	 *
	 * @param newAnimName       name of the animation that should now be playing
	 * @param defaultDurationMs the caller's default blend duration
	 * @param ageInTicks        current game age in ticks
	 * @param animator   the animator being ticked (owns the animation store and its overridden time)
	 */
	public void update(
			@Nullable final String newAnimName,
			final long defaultDurationMs,
			final float ageInTicks,
			@NotNull final MobAnimator<?> animator)
	{
		// Compute dt from age.
		final float deltaTicks = Math.max(0f, ageInTicks - this.lastAgeTicks);
		this.lastAgeTicks = ageInTicks;
		// Ticks to ms at 20 ticks per second; for example, 1.5 ticks is 75 ms, with the fraction
		// truncated.
		final long deltaMs = (long)(deltaTicks * 1000f / 20f);

		// Pass 1: animation name change — push the untouched previous animation into
		// the stack, or cancel a fade-out if the incoming animation is already there.
		// Pass 2 (every frame): tick time, decay weights, drop dead fade-outs.
		if (!Objects.equals(newAnimName, this.currentAnim))
		{
			// Only a state that has never held an animation or a fade counts as first; a state
			// that went back to null with fades pending does not.
			final boolean isFirstEver = (this.currentAnim == null) && this.fading.isEmpty();

			// Check whether the incoming animation is already a fading-out entry we can revive.
			// Capture its live weight first — that is where the fade-in must resume from so the
			// new animation picks up at the same brightness instead of snapping down to 0.
			float resumedWeight = -1f;
			final Iterator<FadingLayer> it = this.fading.iterator();
			while (it.hasNext())
			{
				final FadingLayer f = it.next();
				if (Objects.equals(f.name, newAnimName))
				{
					// The live weight is read before removal; it drives the incoming progress
					// below.
					resumedWeight = f.renderWeight();

					// A revived repeating clip resumes from the position it was frozen at;
					// a one-shot clip keeps its current position.
					try
					{
						Animation resumed = animator.getByName(f.name);
						// Only repeating clips are sought back; a one-shot clip keeps its current
						// clock, which is not the frozen position.
						if (resumed instanceof BaseAnimation base && base.getLoop().repeats())
							resumed.source().seekTo(f.accumMs);
					}
					catch (Exception ignored) {}
					// The first match alone is revived; the stack should hold a name at most once,
					// as revival removes it before it can be pushed again.
					it.remove(); // revived — no need to keep it in the stack any more
					break;
				}
			}

			// Fade-out time: the outgoing animation's blendOutMs, unless the incoming animation has a
			// longer blendInMs.
			long fadeOutMs           = resolveBlendOut(this.currentAnim, defaultDurationMs, animator);
			final long blendInMs = resolveBlendIn (newAnimName,  defaultDurationMs, animator);
			if (newAnimName != null)
				fadeOutMs = Math.max(fadeOutMs, blendInMs);

			// Push the CURRENT animation onto the stack unchanged — accumulatedMs is already
			// its correct position, no extrapolation needed.
			if (this.currentAnim != null)
			{
				long accumMs                  = 0L;
				float playbackSpeed           = 1f;
				boolean advance               = false;
				try
				{
					final Animation prev = animator.getByName(this.currentAnim);
					// If the lookup fails the layer is still pushed, at time 0 and speed 1, not
					// advancing.
					accumMs = prev.source().m_216981_();
					if (prev instanceof BaseAnimation base)
					{
						playbackSpeed = base.getPlaybackSpeed();
						advance       = !base.getLoop().repeats();
					}
				}
				catch (Exception ignored)
				{
				}
				// Start at the outgoing weight, so an interrupted fade-out falls from its
				// current brightness instead of jumping to full strength.
				this.fading.add(0, new FadingLayer(this.currentAnim, accumMs, smoothstep(this.currentBlendProgress), fadeOutMs, playbackSpeed, advance));
			}

			if (MobAnimator.DEBUG)
			{
				final StringBuilder fades = new StringBuilder();
				for (final FadingLayer f : this.fading)
					fades.append(f.name).append(':').append(String.format("%.2f", f.renderWeight())).append(' ');
				log.info("[DLXANIM] C e{} t{} BLEND '{}' -> '{}' in={}ms out={}ms fading=[{}]",
						animator.getEntity().m_19879_(), animator.getEntity().f_19797_,
						this.currentAnim, newAnimName, blendInMs, fadeOutMs, fades.toString().trim());
			}

			this.currentAnim = newAnimName;
			this.currentBlendDurationMs = blendInMs;
			// From scratch — or, for a revived fading animation, resume the incoming weight right
			// where the old fade-out left it (inverting the smoothstep) so there is no snap.
			// Everything else starts at 0. The FIRST animation ever is already at full strength —
			// there is nothing to blend it in from.
			this.currentBlendProgress = isFirstEver           ? 1f
					: (resumedWeight >= 0f)  ? inverseSmoothstep(resumedWeight)
					: 0f;
		}

		// Per-frame time advance + weight decay + dead removal.
		if (this.currentBlendProgress < 1f)
		{
			// A zero duration completes the blend at once instead of dividing by zero.
			if (this.currentBlendDurationMs > 0L)
				this.currentBlendProgress = Math.min(1f, this.currentBlendProgress + (float) deltaMs / this.currentBlendDurationMs);
			else
				this.currentBlendProgress = 1f;
		}

		this.fading.removeIf(layer -> {
			// A non-repeating clip keeps playing while it fades, at a rate scaled by the
			// weight it is drawn at; a repeating clip stays frozen at its handover position.
			if (layer.advance)
				layer.accumMs += (long)(deltaMs * layer.playbackSpeed * layer.renderWeight());

			// Advance the fade timeline; renderWeight() derives the draw weight from it.
			if (layer.fadeDurationMs > 0L)
				layer.fadeProgress = Math.min(1f, layer.fadeProgress + (float) deltaMs / layer.fadeDurationMs);
			else
				layer.fadeProgress = 1f;
			// Layers at or below 0.001 are dropped; a revived name is then no longer in the stack.
			return layer.renderWeight() <= 0.001f;
		});
	}

	/**
	 * Returns the current list of animations with their accumulated times,
	 * ready to pass to {@link KeyframeBlender#blend}.
	 * Must be called after {@link #update}, with the same {@code animator}.
	 * <p>
	 * The fading layers (newest first) come first, the incoming animation, at
	 * weight {@code smoothstep(currentBlendProgress)}, comes last.
	 *
	 * @param animator the animator — its animation store resolves each sampled animation by name
	 */
	@NotNull
	public List<AnimSample> collect(@NotNull final MobAnimator<?> animator)
	{
		// Incoming (current) animation; its weight grows 0→1 over
		// currentBlendDurationMs via smoothstep.
		AnimSample current = null;
		float currentWeight = 0f;
		if (this.currentAnim != null)
		{
			try
			{
				final Animation incoming = animator.getByName(this.currentAnim);
				// A failed lookup leaves the weight at 0 and adds no incoming sample.
				currentWeight            = smoothstep(this.currentBlendProgress);

				current = new AnimSample(
						(AnimationDefinition) incoming.source().definition(),
						incoming.source().m_216981_(),
						currentWeight
				);
			}
			catch (Exception ignored)
			{
			}
		}

		// Fading layers — weight and accumulated time were both ticked in update().
		float fadingSum = 0f;
		final List<AnimSample> fadingSamples = new ArrayList<>();
		for (final FadingLayer f : this.fading)
		{
			try
			{
				final Animation anim = animator.getByName(f.name);
				// Clips marked as not blending at their end are left out of the fade.
				if (anim.source().isNoBlendAtEnd()) continue;
				final float weight = f.renderWeight();
				if (weight <= 0.001f) continue;
				fadingSamples.add(new AnimSample(
						(AnimationDefinition) anim.source().definition(),
						f.accumMs,
						weight
				));
				fadingSum += weight;
			}
			catch (Exception ignored) {}
		}

		// Scale the fading layers so that, together with the incoming weight, they add
		// up to about 1 (the scale is capped at 1.5). Layers that become negligible
		// are dropped.
		final List<AnimSample> instances = new ArrayList<>(fadingSamples.size() + 1);
		if (current != null && fadingSum > 0f)
		{
			// For example, incoming weight 0.4 with fading layers summing to 0.3 gives min(1.5,
			// 0.6 / 0.3) = 1.5, so they sum to 0.45, not 0.6.
			final float scale = Math.min(1.5f, (1f - currentWeight) / fadingSum);
			for (final AnimSample s : fadingSamples)
			{
				final float w = s.weight() * scale;
				if (w > 0.001f)
					instances.add(new AnimSample(s.definition(), s.accumulatedMs(), w));
			}
		}
		else
			instances.addAll(fadingSamples);
		// The incoming sample goes last, after the fading layers.
		if (current != null)
			instances.add(current);
		return instances;
	}

	// ── Private helpers ───────────────────────────────────────────────────────

	// Resolve blend-out duration: outgoing animation's own blendOutMs, or default.
	private static long resolveBlendOut(@Nullable final String outgoingName, final long defaultMs, @NotNull final MobAnimator<?> animator)
	{
		// A null outgoing name means there is nothing to fade out, so only the default is
		// returned.
		if (outgoingName == null) return defaultMs;
		try
		{
			final Animation outgoing = animator.getByName(outgoingName);
			// A negative blendOutMs means none was set, and the default is used.
			return (outgoing instanceof BaseAnimation base && base.getBlendOutMs() >= 0)
					? base.getBlendOutMs()
					: defaultMs;
		}
		catch (Exception e)
		{
			return defaultMs;
		}
	}

	// Resolve blend-in duration: incoming animation's own blendInMs, or default.
	private static long resolveBlendIn(@Nullable final String incomingName, final long defaultMs, @NotNull final MobAnimator<?> animator)
	{
		if (incomingName == null) return defaultMs;
		try
		{
			final Animation incoming = animator.getByName(incomingName);
			// A negative blendInMs likewise falls back to the default.
			return (incoming instanceof BaseAnimation base && base.getBlendInMs() >= 0)
					? base.getBlendInMs()
					: defaultMs;
		}
		catch (Exception e)
		{
			return defaultMs;
		}
	}

	/**
	 * Same smoothstep as {@link AnimBlend#smoothstep} — {@code t * t * (3 - 2t)}.
	 */
	private static float smoothstep(final float t)
	{
		return t * t * (3f - 2f * t);
	}

	/**
	 * Inverse of {@link #smoothstep}: the progress value that yields the given
	 * smoothstep {@code weight}. Used to resume the incoming blend at the weight
	 * a reversed fade-out had reached, so handing back to the incoming layer is
	 * seamless. Branchless and exact on [0, 1].
	 */
	private static float inverseSmoothstep(final float weight)
	{
		final float w = Math.min(1f, Math.max(0f, weight));
		// The weight is clamped first so asin stays in its domain; for example, w = 0.5 gives
		// asin(0) = 0 and a result of 0.5.
		return 0.5f - (float) Math.sin(Math.asin(1.0 - 2.0 * w) / 3.0);
	}
}
