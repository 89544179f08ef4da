package net.lorlelio.deluxelib.anim;

import java.util.function.Predicate;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One-shot sound fired at a specific frame of an animation clip, measured on the absolute
 * (non-wrapping) timeline of the animation, scaled by its playback speed.
 *
 * <p>Sounds are <b>server-authoritative</b> (played via {@code playSound} on the server,
 * heard by nearby players). In a {@link Loop#REPEATING} clip they re-fire once per cycle at
 * the same offset, like a footstep on every stride. A {@link #once()} sound fires only in
 * cycle 0 and never again, however many cycles run — the mode for one-per-use cues like a
 * cast sound.
 */
public final class AnimSound {

	private final float frame;
	private final SoundEvent sound;
	private float volume = 1f;
	@Nullable private Float pitch;
	private float pitchJitter = 0f;
	@Nullable private SoundSource category;
	/**
	 * Default condition always passes, so a sound without a condition fires on every matching
	 * frame.
	 */
	private Predicate<LivingEntity> condition = entity -> true;
	private boolean once = false;

	private AnimSound(float frame, @NotNull SoundEvent sound) {
		this.frame = frame;
		this.sound = sound;
	}

	/** Starts building a sound that fires at {@code frame} (absolute animation tick). */
	@NotNull
	public static AnimSound at(float frame, @NotNull SoundEvent sound) { return new AnimSound(frame, sound); }

	/** Sets the sound volume (1.0 = normal, default). */
	@NotNull
	public AnimSound volume(float volume) { this.volume = volume; return this; }

	/** Sets a fixed pitch; omit to use the entity's default voice pitch. */
	@NotNull
	public AnimSound pitch(float pitch) { this.pitch = pitch; return this; }

	/** Adds a random +/- jitter to the pitch on each play. */
	@NotNull
	public AnimSound pitchJitter(float jitter) { this.pitchJitter = jitter; return this; }

	/** Overrides the sound category; omit to use the entity's category. */
	@NotNull
	public AnimSound category(@Nullable SoundSource category) { this.category = category; return this; }

	/** Only plays if the predicate holds (checked at fire time, using the entity's current state). */
	@NotNull
	public AnimSound condition(@NotNull Predicate<LivingEntity> condition) { this.condition = condition; return this; }

	/**
	 * Plays this sound a single time (at its frame of the first cycle) and never repeats, no
	 * matter how many times the animation cycles — for one-shot cues like a cast sound.
	 */
	@NotNull
	public AnimSound once() { this.once = true; return this; }

	public float frame() { return frame; }

	public boolean isOnce() { return once; }

	/** Plays the sound at the entity, honoring volume/pitch/pitch-jitter/category overrides. */
	public void play(@NotNull LivingEntity entity) {
		// Falls back to the entity's own pitch when no fixed pitch was set, so jitter is applied
		// around that base.
		float finalPitch = pitch != null ? pitch : entity.m_6100_();
		if (pitchJitter > 0f) {
			// Maps a uniform [0,1) sample to [-1,1) before scaling, e.g. jitter 0.2 gives a pitch
			// offset in [-0.2, 0.2).
			finalPitch += (entity.m_217043_().m_188501_() * 2f - 1f) * pitchJitter;
		}

		// A null player argument means no listener is excluded, so every nearby player hears it,
		// the entity included.
		entity.m_9236_().m_6263_(
				null,
				entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
				sound,
				category != null ? category : entity.m_5720_(),
				volume,
				Math.max(0f, finalPitch));
	}

	/**
	 * Checked separately from play so callers can skip a sound without computing pitch or touching
	 * the level.
	 */
	public boolean allows(@NotNull LivingEntity entity) {
		return condition.test(entity);
	}
}
