package net.lorlelio.deluxelib.mixin.client;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@link Camera}'s non-public {@code move} as an {@link Invoker invoker}, so callers outside
 * the camera can shift it along its forward, up and right axes.
 */
@Mixin(Camera.class)
public interface CameraInvoker {

	/**
	 * Arguments are distances along the camera's own forward, up and right axes, not world axes.
	 */
	@Invoker("move")
	void deluxelib$move(final double toForward, final double toUp, final double toRight);
}
