package net.lorlelio.deluxelib.anim;

import java.util.function.Supplier;

import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Carries its owning entity and blend flag alongside the vanilla animation state.
 */
public class AnimSource extends AnimationState {

	/**
	 * Resolved lazily on each call, so the definition is only built when first asked for.
	 */
	private final Supplier<Object> clientAnimSupplier;

	@Nullable
	private LivingEntity entity;

	/** If true, this animation's clip does not blend out at its end. */
	private boolean noBlendAtEnd = false;

	public Object definition() { return clientAnimSupplier.get(); }

	/** Fully restart so the clip plays from frame 0. */
	public void reset() {
		// Zeroing both fields makes the clip restart from frame 0 instead of continuing from the
		// old timeline.
		this.f_216971_ = 0L;  // accumulatedTime
		this.f_216970_ = 0L;  // lastTime
	}

	/** Seek directly to an accumulated playback time (ms). */
	public void seekTo(long accumulatedMs) {
		// Only accumulated time moves; last time is kept, so the next update keeps advancing from
		// the sought point.
		this.f_216971_ = accumulatedMs;
	}

	@Override
	public String toString() {
		return "AnimSource(clientAnimSupplier=" + this.clientAnimSupplier + ", entity=" + this.entity + ", noBlendAtEnd=" + this.isNoBlendAtEnd() + ")";
	}

	public AnimSource(Supplier<Object> clientAnimSupplier) {
		this.clientAnimSupplier = clientAnimSupplier;
	}

	public void setEntity(@Nullable LivingEntity entity) {
		this.entity = entity;
	}

	public void setNoBlendAtEnd(boolean noBlendAtEnd) {
		this.noBlendAtEnd = noBlendAtEnd;
	}

	public boolean isNoBlendAtEnd() {
		return noBlendAtEnd;
	}
}
