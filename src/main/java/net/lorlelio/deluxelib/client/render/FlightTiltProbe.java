/*
 * Client-side recorder of a flying entity's tilt state. toggle picks a target entity and opens a
 * CSV file, then sample appends one row per entity tick. Each row holds movement deltas, three yaw
 * deltas, FlightTilt values, the entity's phase, its animation clips and the rotations of model
 * bones up to four levels deep. All state is static: out being non-null marks recording, targetId
 * limits rows to one entity, lastTick drops repeat calls within a tick, and bonePaths fixes the
 * bone columns at the first row. Calling toggle while recording stops the recording instead of
 * starting a second one.
 */
package net.lorlelio.deluxelib.client.render;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.entity.AbstractFlyingEntity;
import net.lorlelio.deluxelib.entity.FlightTilt;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Records a flying creature's tilt state and model bone rotations, one CSV row per
 * entity tick, into {@code deluxelib/tiltprobe} under the game directory.
 *
 * <p>Off until {@link #toggle} starts it; while stopped, {@link #sample} returns after a
 * null check.
 */
@OnlyIn(Dist.CLIENT)
public final class FlightTiltProbe {

    /** How many levels of child parts get their own columns. */
    private static final int BONE_DEPTH = 4;
    /**
     * Used as the aim ray length, squared as the hit distance limit, and as the inflation of the
     * nearest-entity search box; the failure message prints it as 64.
     */
    private static final double SEARCH_RADIUS = 64.0;
    /**
     * Second-resolution timestamp that makes up the last part of each file name.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    /** -1 while stopped. */
    private static int targetId = -1;

    /**
     * Non-null exactly while recording; isActive and sample both test it.
     */
    @Nullable private static PrintWriter out;
    /**
     * Kept after stop so that stop's message can still name the finished file.
     */
    @Nullable private static Path file;
    /**
     * Integer.MIN_VALUE is the sentinel for "no row yet since toggle", which lets sample detect
     * its first row.
     */
    private static int lastTick = Integer.MIN_VALUE;
    /** The yaw field at the previous row, so the turn can be shown as an observed quantity. */
    private static float lastYaw;
    /** Bone paths, captured on the first recorded row. */
    @Nullable private static List<String> bonePaths;
    /**
     * Not cleared by stop, so the stop message reports the count for the recording just ended.
     */
    private static int rows;

    /**
     * Cached on first successful lookup; stays null after a failed lookup, so each later call
     * retries.
     */
    @Nullable private static Field childrenField;

    private FlightTiltProbe() {}

    public static boolean isActive() {
        return out != null;
    }

    /**
     * Either ends a running recording or starts a new one, returning the chat line to show in both
     * cases.
     */
    public static Component toggle(@Nullable EntityType<?> wanted) {
        if (isActive()) return stop();
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null)
            return Component.m_237113_("[tiltprobe] no world").m_130940_(ChatFormatting.RED);

        // Targets are tried in this order: the ridden vehicle, then the entity under the
        // crosshair, then the nearest match.
        AbstractFlyingEntity entity = pickTarget(mc, player, wanted);
        if (entity == null)
            return Component.m_237113_(
                            "[tiltprobe] no " + (wanted == null ? "flying creature" : wanted.m_20675_())
                                    + " ridden, aimed at or within " + (int) SEARCH_RADIUS + " blocks")
                    .m_130940_(ChatFormatting.RED);

        try {
            // The file name is the entity type's registry path, the entity id and the timestamp,
            // joined by hyphens.
            Path dir = mc.f_91069_.toPath().resolve("deluxelib").resolve("tiltprobe");
            Files.createDirectories(dir);
            String entityPath = EntityType.m_20613_(entity.m_6095_()).m_135815_();
            file = dir.resolve(entityPath + "-" + entity.m_19879_() + "-" + LocalDateTime.now().format(STAMP) + ".csv");
            out = new PrintWriter(Files.newBufferedWriter(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Clearing out keeps isActive false after a failed open, so the probe stays stopped.
            out = null;
            return Component.m_237113_("[tiltprobe] cannot write: " + e.getMessage())
                    .m_130940_(ChatFormatting.RED);
        }

        // Reset only after the file opened. A null bonePaths makes the next sample write a header
        // for this entity's model.
        targetId = entity.m_19879_();
        lastTick = Integer.MIN_VALUE;
        lastYaw = entity.m_146908_();
        bonePaths = null;
        rows = 0;
        return Component.m_237113_(
                        "[tiltprobe] recording " + entity.m_7755_().getString() + " #" + targetId
                                + " to " + file + " — run again to stop")
                .m_130940_(ChatFormatting.GREEN);
    }

    /**
     * Also works while stopped: close is skipped and the message repeats the last recording's
     * count and file.
     */
    public static Component stop() {
        if (out != null) out.close();
        out = null;
        targetId = -1;
        return Component.m_237113_("[tiltprobe] stopped, " + rows + " rows in " + file)
                .m_130940_(ChatFormatting.GRAY);
    }

    // ---- target selection --------------------------------------------------

    @Nullable
    private static AbstractFlyingEntity pickTarget(
            Minecraft mc, Player player, @Nullable EntityType<?> wanted) {
        // Accepts any AbstractFlyingEntity, or only the exact type asked for when wanted is given.
        Predicate<Entity> filter =
                e -> e instanceof AbstractFlyingEntity && (wanted == null || e.m_6095_() == wanted);

        if (player.m_20202_() != null && filter.test(player.m_20202_()))
            return (AbstractFlyingEntity) player.m_20202_();

        // Casts a ray 64 blocks from the eye along the view. The search box is the player's box
        // stretched along that ray and inflated by one block, and hits are limited to a squared
        // distance of 4096.
        Vec3 from = player.m_146892_();
        Vec3 to = from.m_82549_(player.m_20252_(1).m_82490_(SEARCH_RADIUS));
        AABB probe = player.m_20191_().m_82369_(to.m_82546_(from)).m_82400_(1.0);
        EntityHitResult hit =
                ProjectileUtil.m_37287_(player, from, to, probe, filter, SEARCH_RADIUS * SEARCH_RADIUS);
        if (hit != null) return (AbstractFlyingEntity) hit.m_82443_();

        // Fallback: the nearest match by squared distance within a box inflated by 64, or null if
        // there is none.
        return mc.f_91073_.m_6443_(
                        AbstractFlyingEntity.class, player.m_20191_().m_82400_(SEARCH_RADIUS), filter::test)
                .stream()
                .min(Comparator.comparingDouble(e -> e.m_20280_(player)))
                .orElse(null);
    }

    // ---- the sample --------------------------------------------------------

    /**
     * Writes one row for the target entity, at most once per entity tick. {@code pivot} is
     * the tilt factor the caller applies, logged as given.
     */
    static void sample(
            AbstractFlyingEntity entity, EntityModel<?> model, float pivot, float partial) {
        // The writer is read into a local once, so the rest of the method uses the same writer it
        // checked.
        PrintWriter w = out;
        // Skips rows when stopped, for other entities, and for repeat calls with the same tick
        // count as the last row.
        if (w == null || entity.m_19879_() != targetId || entity.f_19797_ == lastTick) return;

        // Computed before lastTick is overwritten, since that overwrite is what ends the first-row
        // state.
        boolean first = lastTick == Integer.MIN_VALUE;
        lastTick = entity.f_19797_;

        // Parts are gathered fresh on every row, but paths only on the first row. Later rows
        // collect into a discarded list, and their order matches the header because collect sorts
        // by name. A model that is not a HierarchicalModel gets no bone columns.
        List<ModelPart> bones = new ArrayList<>();
        if (bonePaths == null) {
            bonePaths = new ArrayList<>();
            if (model instanceof HierarchicalModel<?> h)
                collect(h.m_142109_(), "", 0, bonePaths, bones);
            w.println(header(bonePaths));
        } else if (model instanceof HierarchicalModel<?> h) {
            collect(h.m_142109_(), "", 0, new ArrayList<>(), bones);
        }

        FlightTilt tilt = entity.flightTilt();
        // How far the yaw field actually moved since the previous row.
        float yawDeltaSeen = first ? 0f : Mth.m_14177_(entity.m_146908_() - lastYaw);
        lastYaw = entity.m_146908_();

        // Movement since the previous tick, taken from the current position minus the
        // previous-position fields.
        double dx = entity.m_20185_() - entity.f_19854_;
        double dy = entity.m_20186_() - entity.f_19855_;
        double dz = entity.m_20189_() - entity.f_19856_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);

        Minecraft mc = Minecraft.m_91087_();
        boolean riddenByMe = mc.f_91074_ != null && mc.f_91074_.m_20202_() == entity;

        StringBuilder row = new StringBuilder();

        // The append order must match the column names in header exactly, or every later column
        // shifts.
        add(row, entity.f_19797_);
        add(row, fmt(partial));
        add(row, phase(entity));
        add(row, riddenByMe ? 1 : 0);
        add(row, entity.m_20160_() ? 1 : 0);
        add(row, entity.isFlightHovering() ? 1 : 0);

        add(row, fmt(dx));
        add(row, fmt(dy));
        add(row, fmt(dz));
        add(row, fmt(horizontal));

        add(row, fmt(entity.m_146908_()));
        add(row, fmt(entity.f_20883_));
        add(row, fmt(tilt.lastYawDelta()));
        // Three yaw deltas side by side: the tilt's own value, the yaw minus its previous-tick
        // field, and the change between rows.
        add(row, fmt(Mth.m_14177_(entity.m_146908_() - entity.f_19859_))); // vanilla's own, next to ours
        add(row, fmt(yawDeltaSeen));

        add(row, tilt.lastAirborne() ? 1 : 0);
        add(row, fmt(tilt.lastPitchAuthority()));
        add(row, fmt(tilt.lastMaxPitch()));
        add(row, fmt(tilt.lastMaxRoll()));
        add(row, fmt(tilt.lastExtraPitch()));

        add(row, fmt(tilt.forwardSpeed()));
        add(row, fmt(tilt.climbSpeed()));
        add(row, fmt(tilt.turnRate()));
        add(row, fmt(tilt.acceleration()));
        add(row, fmt(tilt.lastPathWeight()));

        add(row, fmt(tilt.lastTargetPitch()));
        add(row, fmt(tilt.lastTargetRoll()));
        // These are sampled at a fixed 1f, not at the partial tick passed in.
        add(row, fmt(tilt.pitch(1f)));
        add(row, fmt(tilt.roll(1f)));
        add(row, fmt(tilt.rollLag(1f)));
        add(row, fmt(tilt.look(1f)));

        add(row, fmt(entity.flightPitch));
        add(row, fmt(entity.flightRoll));
        add(row, fmt(pivot));

        add(row, fmt(entity.m_20206_()));
        add(row, clips(entity));

        // Bone rotations in degrees.
        for (int i = 0; i < bonePaths.size(); i++) {
            // When the current model has fewer bones than the header, the missing cells are left
            // empty; extra bones are ignored because the loop is bounded by bonePaths.
            ModelPart part = i < bones.size() ? bones.get(i) : null;
            // Converts radians to degrees, for example 0.5 rad gives 28.6479.
            add(row, part == null ? "" : fmt(part.f_104203_ * 57.295776F));
            add(row, part == null ? "" : fmt(part.f_104204_ * 57.295776F));
            add(row, part == null ? "" : fmt(part.f_104205_ * 57.295776F));
        }
        // Drops the trailing comma that add leaves after the last column.
        row.setLength(row.length() - 1);

        w.println(row);
        // Flushes every 20 rows (20, 40, …); rows in between stay buffered until the next flush or
        // until stop closes the writer.
        if (++rows % 20 == 0) w.flush();

        // Also shows a one-line live summary to the local player on every recorded row.
        if (mc.f_91074_ != null)
            mc.f_91074_.m_5661_(
                    Component.m_237113_(String.format(
                            Locale.ROOT,
                            "[tiltprobe #%d] %d rows  %s  pitch %+.1f roll %+.1f  yaw tilt/seen %+.1f/%+.1f",
                            targetId,
                            rows,
                            phase(entity),
                            entity.flightPitch,
                            entity.flightRoll,
                            tilt.lastYawDelta(),
                            yawDeltaSeen)),
                    true);
    }

    // ---- columns -----------------------------------------------------------

    private static String header(List<String> bones) {
        // The fixed column names, in the same order in which sample appends its values.
        StringBuilder h = new StringBuilder(
                "tick,partialTick,phase,riddenByMe,isVehicle,hovering,"
                        + "dx,dy,dz,horiz,yRot,yBodyRot,yawDeltaTilt,yawDeltaYRotO,yawDeltaSeen,"
                        + "airborne,pitchAuthority,maxPitch,maxRoll,extraPitch,forwardSpeed,climbSpeed,"
                        + "turnRate,accel,pathWeight,targetPitch,targetRoll,"
                        + "tiltPitch,tiltRoll,rollLag,look,flightPitch,flightRoll,pivot,"
                        + "bbHeight,clips");
        // Each bone gets three columns, path.x, path.y and path.z, in degrees.
        for (String path : bones) h.append(',').append(path).append(".x,").append(path).append(".y,").append(path).append(".z");
        return h.toString();
    }

    private static void collect(
            ModelPart part, String path, int depth, List<String> paths, List<ModelPart> parts) {
        // The root's direct children are at depth 0, so four levels below the root are recorded.
        if (depth >= BONE_DEPTH) return;
        Map<String, ModelPart> children = children(part);
        // When reflection fails the bones are skipped, and the recording continues with its fixed
        // columns.
        if (children == null) return;
        // Sorting by name gives the same column order on every row. The walk is depth-first, with
        // a parent before its children, for example body, body/neck, body/neck/head.
        children.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(e -> {
                    String name = path.isEmpty() ? e.getKey() : path + "/" + e.getKey();
                    paths.add(name);
                    parts.add(e.getValue());
                    collect(e.getValue(), name, depth + 1, paths, parts);
                });
    }

    /**
     * Reads the part's child map by reflection, looking the field up once and caching it for later
     * calls.
     */
    @Nullable
    private static Map<String, ModelPart> children(ModelPart part) {
        try {
            if (childrenField == null)
                childrenField = ObfuscationReflectionHelper.findField(ModelPart.class, "f_104213_");
            return (Map<String, ModelPart>) childrenField.get(part);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Bones drop out of the columns rather than the recording.
            return null;
        }
    }

    /**
     * A lifecycle phase, for labelling rows. The tilt's own notion of "grounded" is
     * {@link FlightTilt#lastAirborne}.
     */
    private static String phase(AbstractFlyingEntity e) {
        // Checks run in priority order and the first match wins, so an entity that is both landing
        // and flying reads LAND.
        if (e.m_21224_()) return "DEAD";
        if (e.isTakingOff()) return "TAKEOFF";
        if (e.isLanding()) return "LAND";
        if (e.isSeekingGround()) return "SEEK";
        if (e.isFlying()) return "FLY";
        return "GROUND";
    }

    /**
     * The clips playing on the first four animation layers, by name, skipping empty ones.
     */
    private static String clips(Entity entity) {
        // Entities that are not Animatable get an empty cell.
        if (!(entity instanceof Animatable<?> animatable)) return "";
        StringBuilder s = new StringBuilder();
        for (int layer = 0; layer < 4; layer++) {
            String name = animatable.animator().getCurrent(layer).getName();
            // Blank names and "empty" (in any case) are skipped, so the cell looks like
            // 0:fly|2:blink.
            if (name.isEmpty() || name.equalsIgnoreCase("empty")) continue;
            if (s.length() > 0) s.append('|');
            s.append(layer).append(':').append(name);
        }
        return s.toString();
    }

    /**
     * Every column, including the last, gets a trailing comma, which sample trims once per row.
     */
    private static void add(StringBuilder row, Object column) {
        row.append(column).append(',');
    }

    private static String fmt(double v) {
        // Locale.ROOT keeps '.' as the decimal separator, so values never add stray commas to the
        // CSV; for example, 1.5 becomes 1.5000.
        return String.format(Locale.ROOT, "%.4f", v);
    }
}
