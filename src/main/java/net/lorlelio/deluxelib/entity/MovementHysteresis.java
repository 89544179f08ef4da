package net.lorlelio.deluxelib.entity;

import net.minecraft.world.entity.Entity;

/**
 * Contador de histéresis de "esta entidad se está moviendo".
 *
 * Evaluar idle/run por frame hace parpadear al animator entre ambos clips
 * cuando el movimiento tiene jitter. Tras el último tick con movimiento, el
 * resultado se mantiene en true durante HOLD_TICKS ticks (~300 ms).
 */
public final class MovementHysteresis {
    /**
     * At 20 ticks per second, 6 ticks is 300 ms.
     */
    private static final int HOLD_TICKS = 6;

    private int holdTicks = 0;

    // Posición del tick anterior, para derivar el delta.
    private double lastX, lastZ;
    private boolean primed = false;

    /** Versión explícita: el caller decide si "raw" está moviéndose. */
    public boolean tick(boolean movingNow) {
        if (movingNow) {
            // Each moving tick refills the hold, so the flag drops only after 6 consecutive still
            // ticks.
            holdTicks = HOLD_TICKS;
            return true;
        }
        if (holdTicks > 0) {
            holdTicks--;
            return true;
        }
        return false;
    }

    /**
     * Versión por delta de posición (X, Z). Calcula el movimiento
     * entre esta llamada y la anterior y lo compara contra epsilon.
     * La primera llamada sólo registra la posición y devuelve false.
     */
    public boolean tick(Entity e, double epsilonSqr) {
        double dx = e.m_20185_() - lastX;
        double dz = e.m_20189_() - lastZ;
        lastX = e.m_20185_();
        lastZ = e.m_20189_();
        // lastX and lastZ start at 0, so without this guard the first delta would be measured from
        // the origin.
        if (!primed) {
            primed = true;
            holdTicks = 0;
            return false;
        }
        double deltaSqr = dx * dx + dz * dz;
        return tick(deltaSqr > epsilonSqr);
    }

    /** Reset duro (para spawn / teleport). */
    public void reset() {
        holdTicks = 0;
        primed = false;
    }
}
