package net.lorlelio.deluxelib.entity;

/**
 * Inclinación y balanceo para criaturas voladoras.
 *
 * <p>El balanceo sigue al cambio de rumbo en proporción a la velocidad, el
 * cabeceo sigue la trayectoria (subida/bajada) y la aceleración, y ambos se
 * integran como muelles amortiguados. {@code look} es un desvío de cabeza que
 * acompaña al giro. Todos los valores se leen en grados, interpolados a
 * {@code partialTick}.
 */
public final class FlightTilt {

    /** Balanceo máximo por defecto en grados. */
    public static final float MAX_ROLL = 50f;

    /** Ganancia grados de rol por (yawDelta/tick · velocidad m/tick). */
    static final float ROLL_GAIN = 26f;

    /** Margen sobre el balanceo máximo: techo duro del muelle del rol. */
    private static final float ROLL_CEILING_FACTOR = 1.15f;

    /** Cabeceo máximo de crucero. */
    public static final float CRUISE_MAX_PITCH = 35f;

    /** Desvío máximo de cabeza en grados. */
    public static final float MAX_LOOK = 28f;

    /** Ganancia grados de look por giro suavizado (grados/tick). */
    static final float LOOK_GAIN = 5f;

    /** Convierte cambio de velocidad en cabeceo. */
    static final float ACCEL_PITCH_GAIN = 220f;

    static final float MAX_ACCEL_PITCH = 14f;

    /** Suavizado de la aceleración medida. */
    private static final float ACCEL_FOLLOW = 0.25f;

    private static final float ROLL_STIFFNESS = 0.08f;

    private static final float ROLL_DAMPING = 0.24f;

    private static final float PITCH_STIFFNESS = 0.06f;

    private static final float PITCH_DAMPING = 0.36f;

    /** Seguimiento del rol retrasado respecto al rol real. */
    private static final float TRAIL = 0.12f;

    private static final float LOOK_FOLLOW = 0.15f;

    private static final float SPEED_FOLLOW = 0.3f;

    private static final float TURN_FOLLOW = 0.3f;

    /** Suavizado de la velocidad vertical. */
    private static final float CLIMB_FOLLOW = 0.12f;

    /** Velocidad mínima efectiva al medir trayectoria: el ascenso vertical puro tiene rumbo nulo. */
    private static final float MIN_FORWARD_SPEED = 0.08f;

    /** Rango de velocidad en el que entra el cabeceo de trayectoria. */
    private static final float PATH_FADE_START = 0.04f;

    private static final float PATH_FADE_FULL = 0.15f;

    private static final float SWAY_ROLL = 3.5f;

    private static final float SWAY_ROLL_RATE = 0.098f;

    private static final float SWAY_PITCH = 2.5f;

    private static final float SWAY_PITCH_RATE = 0.15f;

    private float pitch;
    private float prevPitch;
    private float pitchSpeed;
    private float roll;
    private float prevRoll;
    private float rollSpeed;
    private float trailingRoll;
    private float prevTrailingRoll;
    private float look;
    private float prevLook;

    private float turnRate;
    private float forwardSpeed;
    private float climbSpeed;
    private float acceleration;

    // Valores de la última evaluación, expuestos para depuración.
    private float lastYawDelta;
    /**
     * This starts at MAX_ROLL, so lastMaxRoll() reports the default even before the first tick.
     */
    private float lastMaxRoll = MAX_ROLL;
    private boolean lastAirborne;
    private float lastPitchAuthority;
    private float lastMaxPitch;
    private float lastExtraPitch;
    private float lastPathWeight;
    private float lastTargetPitch;
    private float lastTargetRoll;

    /**
     * @param dx         desplazamiento horizontal este tick en X (m/tick)
     * @param dy         desplazamiento vertical este tick (m/tick, positivo = sube)
     * @param dz         desplazamiento horizontal este tick en Z (m/tick)
     * @param yawDelta   cambio de rumbo este tick en grados (signo = dirección del giro)
     * @param airborne   si la criatura está en el aire; en el suelo la pose vuelve a cero
     * @param pitchAuthority factor que escala todo el cabeceo objetivo
     * @param maxPitch   cabeceo máximo de trayectoria en grados
     * @param t          tiempo en ticks (cualquier reloj continuo) para el balanceo ambiental
     */
    public void tick(double dx, double dy, double dz, float yawDelta, boolean airborne,
            float pitchAuthority, float maxPitch, float t) {
        tick(dx, dy, dz, yawDelta, airborne, pitchAuthority, maxPitch, 0f, t);
    }

    /**
     * @param extraPitch cabeceo añadido al de la trayectoria (positivo = más
     *                   arriba), escalado también por {@code pitchAuthority}
     */
    public void tick(double dx, double dy, double dz, float yawDelta, boolean airborne,
            float pitchAuthority, float maxPitch, float extraPitch, float t) {
        tick(dx, dy, dz, yawDelta, airborne, pitchAuthority, maxPitch, extraPitch,
                MAX_ROLL, t);
    }

    /**
     * @param maxRoll inclinación lateral máxima en grados; el techo del muelle
     *                del rol se adapta a ella
     */
    public void tick(double dx, double dy, double dz, float yawDelta, boolean airborne,
            float pitchAuthority, float maxPitch, float extraPitch, float maxRoll, float t) {
        lastYawDelta = yawDelta;
        lastMaxRoll = maxRoll;
        // The prev* fields are copied before any update, so the partialTick readers interpolate
        // between the last two evaluations.
        prevPitch = pitch;
        prevRoll = roll;
        prevTrailingRoll = trailingRoll;
        prevLook = look;

        float targetPitch = 0f;
        float targetRoll = 0f;
        float targetLook = 0f;
        float pathWeight = 0f;
        if (airborne) {
            float previousSpeed = forwardSpeed;
            forwardSpeed = lerp(SPEED_FOLLOW, forwardSpeed, (float) Math.sqrt(dx * dx + dz * dz));
            // Acceleration is the change in smoothed speed between ticks, smoothed again.
            acceleration = lerp(ACCEL_FOLLOW, acceleration, forwardSpeed - previousSpeed);
            climbSpeed = lerp(CLIMB_FOLLOW, climbSpeed, (float) dy);
            turnRate = lerp(TURN_FOLLOW, turnRate, yawDelta);
            // El balanceo crece con giro y velocidad; tanh lo satura
            // suavemente hacia maxRoll.
            float classicRoll = -turnRate * forwardSpeed * ROLL_GAIN;
            // tanh saturates the turn roll near maxRoll. With maxRoll 50 and classicRoll 50, the
            // target is 50·tanh(1) ≈ 38.1. A maxRoll of 0 turns off turn roll, and dividing by it
            // is avoided.
            targetRoll = maxRoll > 0f
                    ? maxRoll * (float) Math.tanh(classicRoll / maxRoll)
                    : 0f;
            // Balanceo ambiental.
            targetRoll += SWAY_ROLL * (float) Math.sin(t * SWAY_ROLL_RATE);

            // Cabeceo de trayectoria: ángulo de subida respecto al avance,
            // atenuado a baja velocidad por pathWeight.
            float effectiveSpeed = Math.max(forwardSpeed, MIN_FORWARD_SPEED);
            // Forward speed is floored at 0.08, so a vertical climb gives a finite angle. A climb
            // of 0.08 with no forward speed gives 45°.
            float pathPitch = (float) Math.toDegrees(Math.atan2(climbSpeed, effectiveSpeed));
            // pathWeight is 0 below 0.04 and 1 at 0.15 or more. At 0.095 it is 0.5.
            pathWeight = smoothstep((forwardSpeed - PATH_FADE_START)
                    / (PATH_FADE_FULL - PATH_FADE_START));
            float weightedPathPitch = pathWeight * pathPitch;
            // Speeding up gives negative acceleration pitch, nose down; slowing down gives nose
            // up. The result is capped at ±14°.
            float accelPitch = clamp(-acceleration * ACCEL_PITCH_GAIN,
                    -MAX_ACCEL_PITCH, MAX_ACCEL_PITCH);
            // The maxPitch clamp applies only to the path and acceleration pitch. extraPitch and
            // sway are added after it, so targetPitch can exceed maxPitch·pitchAuthority.
            targetPitch = pitchAuthority * (clamp(weightedPathPitch + accelPitch, -maxPitch, maxPitch)
                    + extraPitch
                    + SWAY_PITCH * (float) Math.sin(t * SWAY_PITCH_RATE));
            targetLook = clamp(turnRate * LOOK_GAIN, -MAX_LOOK, MAX_LOOK);
        } else {
            // On the ground the smoothed inputs reset and the targets stay at 0, so the springs
            // settle the pose back to zero.
            turnRate = 0f;
            forwardSpeed = 0f;
            climbSpeed = 0f;
            acceleration = 0f;
        }
        lastAirborne = airborne;
        lastPitchAuthority = pitchAuthority;
        lastMaxPitch = maxPitch;
        lastExtraPitch = extraPitch;
        lastPathWeight = pathWeight;
        lastTargetPitch = targetPitch;
        lastTargetRoll = targetRoll;

        // This is a damped spring: stiffness pulls toward the target and damping removes part of
        // the speed each tick.
        rollSpeed += (targetRoll - roll) * ROLL_STIFFNESS - rollSpeed * ROLL_DAMPING;
        roll += rollSpeed;
        // The ceiling is never below SWAY_ROLL, so ambient sway survives when maxRoll is 0. With
        // the default it is 50 × 1.15 = 57.5°.
        float rollCeiling = Math.max(maxRoll * ROLL_CEILING_FACTOR, SWAY_ROLL);
        if (Math.abs(roll) > rollCeiling) {
            roll = Math.copySign(rollCeiling, roll);
            // The speed is zeroed at the ceiling so the spring does not keep pushing against the
            // clamp.
            rollSpeed = 0f;
        }

        // Pitch has no hard ceiling; only its target is limited.
        pitchSpeed += (targetPitch - pitch) * PITCH_STIFFNESS - pitchSpeed * PITCH_DAMPING;
        pitch += pitchSpeed;
        // trailingRoll lags behind roll, and rollLag() reports the gap between them.
        trailingRoll = lerp(TRAIL, trailingRoll, roll);
        look = lerp(LOOK_FOLLOW, look, targetLook);
    }

    // --- Lecturas sub-tick (grados) ---

    /** Cabeceo en grados a la fracción {@code partialTick} entre la evaluación anterior y la actual. */
    public float pitch(float partialTick) {
        return lerp(partialTick, prevPitch, pitch);
    }

    /** Balanceo en grados a {@code partialTick} (ver {@link #pitch}). */
    public float roll(float partialTick) {
        return lerp(partialTick, prevRoll, roll);
    }

    /** Diferencia entre el rol y su seguimiento retrasado, en grados a {@code partialTick}. */
    public float rollLag(float partialTick) {
        float trail = lerp(partialTick, prevTrailingRoll, trailingRoll);
        return roll(partialTick) - trail;
    }

    /** Desvío de cabeza en grados a {@code partialTick}. */
    public float look(float partialTick) {
        return lerp(partialTick, prevLook, look);
    }

    /** Giro suavizado del último tick. */
    public float turnRate() {
        return turnRate;
    }

    public float forwardSpeed() {
        return forwardSpeed;
    }

    public float climbSpeed() {
        return climbSpeed;
    }

    public float acceleration() {
        return acceleration;
    }

    public float lastYawDelta() {
        return lastYawDelta;
    }

    public float lastMaxRoll() {
        return lastMaxRoll;
    }

    public boolean lastAirborne() {
        return lastAirborne;
    }

    public float lastPitchAuthority() {
        return lastPitchAuthority;
    }

    public float lastMaxPitch() {
        return lastMaxPitch;
    }

    public float lastExtraPitch() {
        return lastExtraPitch;
    }

    public float lastPathWeight() {
        return lastPathWeight;
    }

    public float lastTargetPitch() {
        return lastTargetPitch;
    }

    public float lastTargetRoll() {
        return lastTargetRoll;
    }

    private static float lerp(float t, float from, float to) {
        return from + t * (to - from);
    }

    /**
     * The input is clamped to [0,1] first, so values outside that range give exactly 0 or 1.
     */
    private static float smoothstep(float t) {
        float x = clamp(t, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
