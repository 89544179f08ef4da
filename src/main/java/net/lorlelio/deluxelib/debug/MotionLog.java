package net.lorlelio.deluxelib.debug;

import com.mojang.logging.LogUtils;

import java.util.Locale;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

/**
 * Sink concreto del {@link MotionProbe}: convierte cada tick de UNA entidad
 * en una fila de telemetría del movimiento de cuerpo y cabeza, escrita al log.
 *
 * <p><b>Protocolo del log.</b> Las tramas usan el prefijo
 * {@code DLPROBE}: una cabecera con los nombres de columna, filas con
 * los valores, filas {@code DLPROBEIDLE} que agrupan rangos de ticks quietos y
 * una línea final {@code DLPROBEEND}. Así es trivial filtrar las tramas del
 * log (grep por el prefijo).
 *
 * <p><b>Filtrado de ticks quietos.</b> Con la entidad parada el telémetro
 * emitiría una fila por tick indefinidamente. Se omite la fila cuando no hubo
 * desplazamiento horizontal, ni giro del cuerpo, ni giro de la cabeza, y el
 * steer (si hubo) no movió el yaw; los ticks omitidos se agregan en una sola
 * {@code DLPROBEIDLE} justo antes de la siguiente fila emitida.
 *
 * <p><b>Sin emisión se refleja en el log.</b> Si la entidad acaba el tramo sin
 * haber escrito ni una fila ni un tick quieto (no usa los controles de
 * DeluxeLib), se añade una nota en el END.
 *
 * <p><b>Un único consumidor.</b> Solo existe una instancia activa a la vez:
 * iniciar otra reemplaza a la anterior (se cierra con su END).
 */
public final class MotionLog implements MotionProbe.Sink {

    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Column order here must match the argument order of the format string in emit; a new column
     * needs a change in both places.
     */
    private static final String HEADER = "DLPROBEHEAD;tick;id;phase;src;snap;navDone;"
            + "speedMod;speedSet;curv;accel;wantX;wantZ;steerX;steerZ;steerDist;yRot0;yRot1;"
            + "dYaw;targetYaw;yawErr;minTurn;maxTurn;branch;body0;body1;dBody;bodyTarget;bodyDiff;"
            + "bodyLag;bodyMax;head;posX;posZ;disp;travelYaw;preVel;postVel;bodyVsTravel;"
            + "yRotVsTravel;bodyVsYRot;headVsBody;onGround;horizColl";

    /** Tramo activo, o {@code null} si no se vigila ninguna entidad. */
    private static MotionLog installed;

    private final int watchedId;

    /** Ticks de presupuesto restantes; al agotarse el tramo se cierra. */
    private int ticksLeft;

    /** Última muestra de steer de esta entidad, esperando a su cuerpo. */
    private MotionProbe.Steer steer;

    /**
     * idleFrom is -1 and idleCount is 0 whenever no run of still ticks is pending. The reported
     * range is inclusive: idleFrom 100 with count 3 gives "DLPROBEIDLE;100;102;3".
     */
    private int idleFrom = -1;
    private int idleCount;

    /** Filas escritas; sin ninguna ni ticks quietos, el END lo anota. */
    private int rows;

    private MotionLog(int watchedId, int ticks) {
        this.watchedId = watchedId;
        this.ticksLeft = ticks;
    }

    /**
     * Activa la telemetría de {@code mob} y la deja sola {@code ticks} ticks
     * de servidor. Si ya había una, se cierra primero (su END queda en el log).
     */
    public static int start(@NotNull Mob mob, int ticks) {
        // The previous run is closed before the new one starts, so its END line comes before the
        // new HEADER.
        if (installed != null) {
            shutdown();
        }
        // The run is bound to the entity id. Any sample from another mob is dropped in watches().
        installed = new MotionLog(mob.m_19879_(), ticks);
        MotionProbe.sink(installed);
        LOG.info(HEADER);
        return mob.m_19879_();
    }

    /** Cierra el tramo activo. {@code false} si no había ninguno. */
    public static boolean stop() {
        if (installed == null) {
            return false;
        }
        shutdown();
        return true;
    }

    /** Llamado al final de cada tick de servidor: descuenta el presupuesto del tramo. */
    static void tickBudget() {
        if (installed == null) {
            return;
        }
        // The comparison reads the value before the decrement. With ticks = 2 the calls see 2, 1
        // and 0, so the run closes on the third call. With ticks = 0 it closes on the first call.
        if (installed.ticksLeft-- <= 0) {
            shutdown();
        }
    }

    /** El mob vigilado se fue del mundo: no queda nada que medir. */
    static boolean stopIfWatching(int entityId) {
        if (installed != null && installed.watchedId == entityId) {
            shutdown();
            return true;
        }
        return false;
    }

    /** Desconecta el sink, vacía el idle pendiente y escribe el END. */
    private static void shutdown() {
        MotionLog log = installed;
        // The run is detached before anything is written, so the flush and the END cannot reach a
        // run that is already ending.
        installed = null;
        MotionProbe.sink(null);
        if (log != null) {
            // Still ticks are samples too; with no row written they are all still pending here.
            boolean sampled = log.rows > 0 || log.idleCount > 0;
            log.flushIdle();
            // The special END replaces the plain one, so exactly one END line is written per run.
            if (!sampled) {
                LOG.info("DLPROBEEND;sin filas: la entidad no usa los controles de DeluxeLib");
                return;
            }
        }
        LOG.info("DLPROBEEND");
    }

    @Override
    public void steer(@NotNull Mob mob, @NotNull MotionProbe.Steer s) {
        if (watches(mob)) {
            steer = s;
        }
    }

    @Override
    public void body(@NotNull Mob mob, @NotNull MotionProbe.Body b) {
        if (!watches(mob)) {
            return;
        }
        // Se consume la muestra de steer sea cual sea la decisión abajo, para
        // que nunca se pegue al cuerpo de un tick distinto.
        MotionProbe.Steer s = steer;
        steer = null;
        emit(mob, s, b);
    }

    /** La entidad vigilada y en el lado del servidor: las copias del cliente se ignoran. */
    private boolean watches(Mob mob) {
        return mob.m_19879_() == watchedId && !mob.m_9236_().m_5776_();
    }

    /** Cierra el run de ticks quietos con una sola fila de resumen. */
    private void flushIdle() {
        if (idleCount > 0) {
            LOG.info(String.format(Locale.ROOT, "DLPROBEIDLE;%d;%d;%d",
                    idleFrom, idleFrom + idleCount - 1, idleCount));
            idleFrom = -1;
            idleCount = 0;
        }
    }

    private void emit(Mob mob, MotionProbe.Steer s, MotionProbe.Body b) {
        double dx = mob.m_20185_() - mob.f_19854_;
        double dz = mob.m_20189_() - mob.f_19856_;
        double disp = Math.sqrt(dx * dx + dz * dz);

        // Distances are in blocks and the yaw thresholds are in degrees. A tick counts as still
        // only if all four checks pass; a missing steer sample counts as no yaw change.
        boolean still = disp < 1.0E-5;
        boolean bodyStill = Math.abs(Mth.m_14177_(b.yBodyRotAfter() - b.yBodyRotBefore())) < 0.005f;
        boolean headStill = Math.abs(Mth.m_14177_(b.yHeadRot() - b.yHeadRotO())) < 0.005f;
        boolean navStill = s == null
                || Math.abs(Mth.m_14177_(s.yRotAfter() - s.yRotBefore())) < 0.005f;
        if (still && bodyStill && headStill && navStill) {
            // idleFrom takes the tick of the first still tick in a run only. Later still ticks
            // just raise the count.
            if (idleCount == 0) {
                idleFrom = mob.f_19797_;
            }
            idleCount++;
            return;
        }
        // The pending IDLE summary is written before this row, so the log keeps tick order.
        flushIdle();
        rows++;

        // Rumbo real este tick: el desplazamiento horizontal. Sin movimiento no
        // hay rumbo y la columna queda vacía.
        float travelYaw = disp > 1.0E-5
                ? (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90f
                : Float.NaN;
        // When there was no displacement, travelYaw is NaN and the bodyVsTravel and yRotVsTravel
        // columns are NaN as well.
        Vec3 v = mob.m_20184_();

        // Locale.ROOT keeps '.' as the decimal separator whatever the default locale, so the
        // semicolon-separated fields split the same way everywhere. Missing steer fields print as
        // "-", NaN or 0.
        LOG.info(String.format(Locale.ROOT,
                "DLPROBE;%d;%d;%s;%s;%d;%d;%.3f;%.4f;%.3f;%.5f;%.2f;%.2f;%.2f;%.2f;%.2f;%.2f;%.2f;%.2f;%.2f;%.2f;%.2f;%.2f;%s;%.2f;%.2f;%.2f;%.2f;%.2f;%.2f;%.2f;%.2f;%.3f;%.3f;%.5f;%.2f;%.5f;%.5f;%.2f;%.2f;%.2f;%.2f;%d;%d",
                mob.f_19797_, mob.m_19879_(),
                s == null ? "-" : s.phase(), s == null ? "-" : s.steerSource(),
                s != null && s.snapped() ? 1 : 0,
                s != null && s.navDone() ? 1 : 0,
                s == null ? Double.NaN : s.speedModifier(),
                s == null ? Float.NaN : s.speedSet(),
                s == null ? Float.NaN : s.curvature(),
                s == null ? Double.NaN : v.m_165924_() - Math.hypot(s.velX(), s.velZ()),
                s == null ? Double.NaN : s.wantedX(),
                s == null ? Double.NaN : s.wantedZ(),
                s == null ? Double.NaN : s.steerX(),
                s == null ? Double.NaN : s.steerZ(),
                s == null ? Double.NaN : s.steerDist(),
                s == null ? Float.NaN : s.yRotBefore(),
                s == null ? Float.NaN : s.yRotAfter(),
                s == null ? Float.NaN
                        : Mth.m_14177_(s.yRotAfter() - s.yRotBefore()),
                s == null ? Float.NaN : s.targetYaw(),
                s == null ? Float.NaN : s.error(),
                s == null ? Float.NaN : s.minTurn(),
                s == null ? Float.NaN : s.maxTurn(),
                b.branch(),
                b.yBodyRotBefore(), b.yBodyRotAfter(),
                Mth.m_14177_(b.yBodyRotAfter() - b.yBodyRotBefore()),
                b.target(), b.diff(), b.factor(), b.maxStep(),
                b.yHeadRot(),
                mob.m_20185_(), mob.m_20189_(), disp, travelYaw,
                // preVel: velocidad horizontal registrada en la muestra de steer.
                s == null ? Double.NaN : Math.hypot(s.velX(), s.velZ()),
                v.m_165924_(),
                Mth.m_14177_(b.yBodyRotAfter() - travelYaw),
                Mth.m_14177_(b.yRot() - travelYaw),
                Mth.m_14177_(b.yBodyRotAfter() - b.yRot()),
                Mth.m_14177_(b.yHeadRot() - b.yBodyRotAfter()),
                mob.m_20096_() ? 1 : 0, mob.f_19862_ ? 1 : 0));
    }

}
