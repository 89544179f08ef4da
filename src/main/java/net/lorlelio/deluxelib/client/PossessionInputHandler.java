package net.lorlelio.deluxelib.client;

import net.minecraft.world.entity.LivingEntity;

/**
 * Receives captured mouse actions while the local player is possessing an
 * entity. Register instances via
 * {@link PossessionClient#registerInputHandler(PossessionInputHandler)}.
 *
 * <p>The originating input event is canceled before dispatch, so vanilla
 * handling of that click is blocked while possessing.
 *
 * <p>All methods have empty default implementations; override only the ones
 * you care about.
 */
public interface PossessionInputHandler
{
	/** Attack key pressed while possessing. */
	default void onAttack(LivingEntity possessed) {}

	/** Use key pressed while possessing. */
	default void onUse(LivingEntity possessed) {}

	/** Middle mouse button pressed while possessing. */
	default void onMouseButton(LivingEntity possessed, int button) {}
}
