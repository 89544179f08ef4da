package net.lorlelio.deluxelib.anim;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a single blending layer within the animation system.
 * <p>
 * Holds the animations of one layer; the playing one with the lowest priority value is current.
 */
public final class BlendLayer {

	public final int id;
	/**
	 * Insertion-ordered, so among equal priorities the first registered playing animation is
	 * current.
	 */
	public final Map<String, Animation> anims = new LinkedHashMap<>();

	@NotNull
	public Animation current() {
		// Lowest priority value wins among the playing animations; a layer with none playing
		// yields the shared EMPTY animation, never null.
		return anims.values().stream()
				.filter(Animation::isPlaying)
				.min(Comparator.comparingInt(Animation::getPriority))
				.orElse(MobAnimator.EMPTY);
	}

	public BlendLayer(int id) {
		this.id = id;
	}
}
