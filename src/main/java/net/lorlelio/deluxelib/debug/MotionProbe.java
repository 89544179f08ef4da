package net.lorlelio.deluxelib.debug;

import net.minecraft.world.entity.Mob;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Punto de medición de la dinámica de movimiento de cuerpo y cabeza de las
 * entidades. Emite dos muestras por tick —steer y cuerpo— hacia un único
 * {@link Sink} opcional.
 *
 * <p>Cuando nadie vigila ({@link #active()} es falso) cada llamada se reduce
 * a una lectura y una comprobación contra null; los llamadores pueden
 * consultar {@link #active()} antes de construir el {@code record}.
 *
 * <p><b>Un solo sink a la vez.</b> Es un bus global con un único consumidor.
 */
public final class MotionProbe {

    private MotionProbe() {
    }

    /** Receptor de las muestras. */
    public interface Sink {
        /** Resolución de steering del tick: referencia, giro propuesto y velocidad resultante. */
        void steer(@NotNull Mob mob, @NotNull Steer sample);

        /** Giro y rotación del cuerpo aplicados en este tick. */
        void body(@NotNull Mob mob, @NotNull Body sample);
    }

    /**
     * Foto del steering en un tick.
     *
     * @param phase         fase del movimiento
     * @param snapped       el destino se tomó directamente, sin steering
     * @param speedModifier modificador de velocidad
     * @param wantedX       destino del helper
     * @param wantedY       destino del helper
     * @param wantedZ       destino del helper
     * @param steerSource   origen de la referencia del steer
     * @param steerX        referencia final del steer
     * @param steerZ        referencia final del steer
     * @param steerDist     distancia horizontal a la referencia
     * @param yRotBefore    yRot de partida del tick
     * @param targetYaw     rumbo propuesto hacia la referencia
     * @param error         error de yaw contra el de partida
     * @param minTurn       piso de giro
     * @param maxTurn       techo de giro
     * @param yRotAfter     yaw tras el viraje
     * @param curvature     curvatura de la trayectoria
     * @param speedSet      velocidad fijada en el tick
     * @param velX          velocidad en X
     * @param velZ          velocidad en Z
     * @param navDone       la navegación dio por terminado el tramo
     */
    public record Steer(
            @NotNull String phase,
            boolean snapped,
            double speedModifier,
            double wantedX,
            double wantedY,
            double wantedZ,
            @NotNull String steerSource,
            double steerX,
            double steerZ,
            double steerDist,
            float yRotBefore,
            float targetYaw,
            float error,
            float minTurn,
            float maxTurn,
            float yRotAfter,
            float curvature,
            float speedSet,
            double velX,
            double velZ,
            boolean navDone) {
    }

    /**
     * Foto del giro/rotación del cuerpo en un tick. {@code branch} identifica
     * la rama que giró el cuerpo.
     */
    public record Body(
            @NotNull String branch,
            float yRot,
            float yRotO,
            float yBodyRotBefore,
            float yBodyRotAfter,
            float target,
            float targetVel,
            float diff,
            float factor,
            float maxStep,
            float yHeadRot,
            float yHeadRotO,
            double travelSqr) {
    }

    /**
     * The field is volatile, so a sink set or cleared on one thread is seen by the thread that
     * emits samples.
     */
    private static volatile Sink sink;

    /** Instala el consumidor de telemetría, o lo retira con {@code null}. */
    public static void sink(@Nullable Sink next) {
        // Setting a new sink drops the previous one without notifying it. MotionLog.start closes
        // the old run itself first.
        sink = next;
    }

    /** Consultar antes de construir el {@code record} en las rutas calientes. */
    public static boolean active() {
        return sink != null;
    }

    public static void steer(@NotNull Mob mob, @NotNull Steer sample) {
        // The sink is copied to a local once, so a sink(null) between the check and the call
        // cannot cause a NullPointerException.
        Sink current = sink;
        if (current != null) {
            current.steer(mob, sample);
        }
    }

    /**
     * This follows the same single-read pattern as steer().
     */
    public static void body(@NotNull Mob mob, @NotNull Body sample) {
        Sink current = sink;
        if (current != null) {
            current.body(mob, sample);
        }
    }
}
