package net.lorlelio.deluxelib.client.camera;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

/**
 * Single reflective bridge to {@code Camera.move(double, double, double)}.
 *
 * <p>The method is looked up by its SRG name {@code m_90568_}; if the symbol cannot be resolved
 * at runtime the camera simply falls back to its un-offset pose instead of crashing &ndash; and an
 * error is logged so the break is not silent.
 */
@OnlyIn(Dist.CLIENT)
public final class CameraAccess {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Resolved once when the class loads; null means offsetting stays off for the whole session.
     */
    private static final Method MOVE = resolve();

    /**
     * Stops the log from filling up, since move may be called every frame; only the first invoke
     * failure is logged.
     */
    private static boolean invokeFailureLogged;

    private CameraAccess() { }

    private static Method resolve() {
        try {
            return ObfuscationReflectionHelper.findMethod(Camera.class, "m_90568_",
                new Class[]{double.class, double.class, double.class});
        } catch (final RuntimeException e) {
            LOGGER.error("DeluxeLib: could not resolve Camera.move(DDD)V \u2014 camera offsetting is disabled", e);
            return null;
        }
    }

    /** {@code true} when camera offsetting is possible this session. */
    public static boolean isAvailable() {
        return MOVE != null;
    }

    /** Runs {@code camera.move(dx, dy, dz)}, or nothing if the symbol could not be resolved. */
    public static void move(final Camera camera, final double dx, final double dy, final double dz) {
        // With a null camera this does nothing rather than throwing.
        if (MOVE == null || camera == null) return;
        try {
            MOVE.invoke(camera, dx, dy, dz);
        } catch (final ReflectiveOperationException e) {
            if (!invokeFailureLogged) {
                invokeFailureLogged = true;
                LOGGER.error("DeluxeLib: Camera.move invocation failed \u2014 camera offsetting will not render", e);
            }
        }
    }
}
