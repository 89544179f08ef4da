/*
 * Builds the `/deluxelib debug` command trees and hands each command to static toggles and loggers
 * kept in other classes, then echoes the resulting state back to the command source. The outer
 * class registers the server tree through the Forge command event. That tree covers hitbox and
 * poise-bar toggles, a poise report for selected entities, and a motion probe that picks the
 * closest living mob. The nested Client class registers a second tree with the client command
 * event for the statue, rider and item-display tuners. Every `executes` branch returns 1 or a
 * positive count on success and 0 when there is nothing to act on.
 */
package net.lorlelio.deluxelib.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.lorlelio.deluxelib.block.StatueConfig;
import net.lorlelio.deluxelib.block.StatueRegistry;
import net.lorlelio.deluxelib.block.StatueTuner;
import net.lorlelio.deluxelib.client.render.ItemDisplayTuner;
import net.lorlelio.deluxelib.client.render.RiderPoseTuner;
import net.lorlelio.deluxelib.combat.AttackHitbox;
import net.lorlelio.deluxelib.combat.PoiseEvents;
import net.lorlelio.deluxelib.combat.Staggerable;
import net.lorlelio.deluxelib.debug.MotionLog;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Debug commands under {@code /deluxelib}. The server-side ones require op level 2.
 *
 * <pre>
 *   /deluxelib debug hitboxes     toggle attack hitbox debugging
 *   /deluxelib debug poise        toggle poise bars
 *   /deluxelib debug poise get &lt;targets&gt;   report poise of the selected entities
 *   /deluxelib debug probe &lt;ticks&gt; [type]  watch the nearest mob's motion in the log
 *   /deluxelib debug probe stop          stop the probe
 *   /deluxelib debug statuetune &lt;statue&gt;|reset  tune a statue live (toggle) (client)
 *   /deluxelib debug riderpose &lt;entity&gt;|reset  tune rider offsets live (toggle) (client)
 *   /deluxelib debug itempose &lt;item&gt;|all|reset  tune item display transforms live (client)
 * </pre>
 */
@Mod.EventBusSubscriber(modid = "deluxelib")
public final class DeluxeCommands {

    /**
     * Forge calls this once per dispatcher build. Argument types that need registry lookups take
     * them from the event's build context, so the tree must be built inside the handler.
     */
    @SubscribeEvent
    public static void onRegisterCommands(@NotNull RegisterCommandsEvent event) {
        // The permission requirement sits on the root node, so it gates every subcommand below it,
        // including `probe stop` and `poise get`.
        event.getDispatcher().register(Commands.m_82127_("deluxelib")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("debug")
                        .then(Commands.m_82127_("hitboxes")
                                .executes(ctx -> {
                                    // The toggle runs before the message is built, so the reported
                                    // ON/OFF is the state after the flip.
                                    AttackHitbox.toggleDebug();
                                    ctx.getSource().m_288197_(
                                            () -> Component.m_237113_("Hitbox debug: "
                                                    + (AttackHitbox.isDebugEnabled() ? "ON" : "OFF")), true);
                                    return 1;
                                }))
                        .then(Commands.m_82127_("poise")
                                .executes(ctx -> {
                                    // Flip first, then read the new state for the feedback text,
                                    // as with hitboxes.
                                    PoiseEvents.toggleDebugBars();
                                    ctx.getSource().m_288197_(
                                            () -> Component.m_237113_("Poise bars: "
                                                    + (PoiseEvents.isDebugBars() ? "ON" : "OFF")), true);
                                    return 1;
                                })
                                .then(Commands.m_82127_("get")
                                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                                .executes(ctx -> reportPoise(
                                                        ctx.getSource(),
                                                        EntityArgument.m_91461_(ctx, "targets"))))))
                        .then(Commands.m_82127_("probe")
                                .then(Commands.m_82127_("stop")
                                        .executes(ctx -> {
                                            // `stop` returns false when no probe is running. That
                                            // case sends an error and returns 0 instead of
                                            // claiming success.
                                            if (MotionLog.stop()) {
                                                ctx.getSource().m_288197_(
                                                        () -> Component.m_237113_("Motion probe off."), false);
                                                return 1;
                                            }
                                            ctx.getSource().m_81352_(Component.m_237113_("No motion probe running."));
                                            return 0;
                                        }))
                                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(20, 24_000))
                                        .executes(ctx -> startProbe(
                                                ctx.getSource(), IntegerArgumentType.getInteger(ctx, "ticks"), null))
                                        .then(Commands.m_82129_("type", ResourceArgument.m_247102_(
                                                        event.getBuildContext(), Registries.f_256939_))
                                                .executes(ctx -> startProbe(
                                                        ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "ticks"),
                                                        ResourceArgument.m_247713_(ctx, "type")
                                                                .m_203334_())))))));
    }

    /** Reports current and maximum poise of every selected entity that has poise. */
    private static int reportPoise(CommandSourceStack source, Collection<? extends Entity> targets) {
        // Counts only entities that actually have poise. The count becomes the command result, so
        // selecting three mobs of which two are Staggerable returns 2.
        int reported = 0;
        for (Entity entity : targets) {
            // Non-Staggerable targets are skipped silently; they show up only if the whole
            // selection is empty of poise, through the error below.
            if (!(entity instanceof Staggerable staggerable)) continue;
            // `Locale.ROOT` keeps the decimal point a dot whatever the default locale is. `%.1f`
            // rounds to one place, so a current poise of 12.345 prints as 12.3.
            String line = String.format(Locale.ROOT, "%s: %.1f / %.1f",
                    entity.m_7755_().getString(),
                    staggerable.poise().current(), staggerable.maxPoise());
            source.m_288197_(() -> Component.m_237113_(line), false);
            reported++;
        }
        // Zero covers both an empty selection and one holding no Staggerable entity; either case
        // is reported as a failure with result 0.
        if (reported == 0) {
            source.m_81352_(Component.m_237113_("None of the selected entities has poise."));
            return 0;
        }
        return reported;
    }

    /**
     * Starts a motion probe on the nearest living mob (optionally of the given type) in the box
     * reaching {@code PROBE_RANGE} blocks around the source.
     */
    private static int startProbe(CommandSourceStack source, int ticks, @Nullable EntityType<?> type) {
        // Distances below are measured from the command source's position, not from any entity.
        Vec3 origin = source.m_81371_();
        // The filter keeps only mobs that pass the liveness check and, when a type was given, have
        // exactly that type; with `type` null every mob passes.
        List<Mob> nearby = source.m_81372_().m_6443_(Mob.class,
                AABB.m_165882_(origin, 96.0, 96.0, 96.0),
                mob -> mob.m_6084_() && (type == null || mob.m_6095_() == type));
        if (nearby.isEmpty()) {
            // `PROBE_RANGE` supplies the number shown here; the search box above is built from its
            // own literal sizes.
            source.m_81352_(Component.m_237113_("No matching mob within " + (int) PROBE_RANGE + " blocks."));
            return 0;
        }

        // Seeding with the first mob lets the loop compare against a real distance rather than a
        // sentinel. Using squared distance avoids a square root and keeps the same order. A strict
        // `<` means the earlier mob in the list wins a tie.
        Mob closest = nearby.get(0);
        double best = closest.m_20238_(origin);
        for (Mob candidate : nearby) {
            double distanceSqr = candidate.m_20238_(origin);
            if (distanceSqr < best) {
                best = distanceSqr;
                closest = candidate;
            }
        }

        // The value from `MotionLog.start` is echoed in the message as the probe's number and
        // returned as the command result.
        int watched = MotionLog.start(closest, ticks);
        source.m_288197_(() -> Component.m_237113_("Motion probe on for #" + watched
                + " for " + ticks + " ticks. Look for DLPROBE lines in the console."), false);
        return watched;
    }

    /**
     * Read only when building the "no matching mob" message.
     */
    private static final double PROBE_RANGE = 48.0;

    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private DeluxeCommands() {}

    /** Client-side debug commands. */
    @Mod.EventBusSubscriber(modid = "deluxelib", value = Dist.CLIENT)
    public static final class Client {

        /**
         * Registered on the client event bus only, so this tree exists just on the client side. It
         * has no permission requirement, unlike the server tree.
         */
        @SubscribeEvent
        public static void onRegisterClientCommands(@NotNull RegisterClientCommandsEvent event) {
            // One subcommand per registered statue type, named by the type id's path.
            LiteralArgumentBuilder<CommandSourceStack> statueTune = Commands.m_82127_("statuetune");
            // Builds one literal per statue type at registration time. Statue types registered
            // after this event runs get no subcommand.
            for (StatueRegistry.Entry entry : StatueRegistry.entries()) {
                // Copied into a local per iteration so each subcommand's lambda keeps its own
                // statue config rather than the last one seen.
                StatueConfig config = entry.config();
                statueTune = statueTune.then(Commands.m_82127_(entry.type().id().m_135815_())
                        .executes(ctx -> {
                            // The target has to be set before toggling so the tuner turns on for
                            // this statue. Running the same subcommand again toggles the tuner
                            // off.
                            StatueTuner.setTarget(config);
                            boolean on = StatueTuner.toggle();
                            ctx.getSource().m_288197_(() -> StatueTuner.helpMessage(on), false);
                            return 1;
                        }));
            }
            // `reset` is added after the per-type literals and calls `StatueTuner.reset()`, which
            // the feedback describes as a return to the compiled values.
            statueTune = statueTune.then(Commands.m_82127_("reset")
                    .executes(ctx -> {
                        StatueTuner.reset();
                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                                "[statuetune] back to the compiled values"), false);
                        return 1;
                    }));

            event.getDispatcher().register(Commands.m_82127_("deluxelib")
                    .then(Commands.m_82127_("debug")
                            .then(statueTune)
                            .then(Commands.m_82127_("riderpose")
                                    .then(Commands.m_82129_("entity",
                                                    ResourceArgument.m_247102_(event.getBuildContext(),
                                                            Registries.f_256939_))
                                            .executes(ctx -> {
                                                // The parsed entity type is used only in the
                                                // feedback text. `RiderPoseTuner.toggle()` takes no
                                                // target, so any entity id flips the same tuner.
                                                EntityType<?> type = ResourceArgument.m_246260_(ctx, "entity").m_203334_();
                                                boolean on = RiderPoseTuner.toggle();
                                                ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                        "[riderpose] tuner is global on this branch; " + type.m_20675_()
                                                                + " is not targeted individually"), false);
                                                // `on` is the state returned by the toggle just
                                                // above, so the help text matches what the tuner is
                                                // now doing.
                                                ctx.getSource().m_288197_(() -> RiderPoseTuner.helpMessage(on), false);
                                                return 1;
                                            }))
                                    .then(Commands.m_82127_("reset")
                                            .executes(ctx -> {
                                                RiderPoseTuner.reset();
                                                ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                        "[riderpose] offsets reset"), false);
                                                return 1;
                                            })))
                            .then(Commands.m_82127_("itempose")
                                    .then(Commands.m_82129_("item",
                                                    ResourceArgument.m_247102_(event.getBuildContext(),
                                                            Registries.f_256913_))
                                            .executes(ctx -> {
                                                // The item argument is read back with the item
                                                // registry key, the same one the argument was built
                                                // with.
                                                Item item = ResourceArgument
                                                        .m_246781_(ctx, "item", Registries.f_256913_)
                                                        .m_203334_();
                                                // Targets one item before toggling, so a second
                                                // `itempose <item>` turns the tuner off again.
                                                ItemDisplayTuner.setTarget(item);
                                                boolean on = ItemDisplayTuner.toggle();
                                                ctx.getSource().m_288197_(
                                                        () -> ItemDisplayTuner.helpMessage(on), false);
                                                return 1;
                                            }))
                                    .then(Commands.m_82127_("all")
                                            .executes(ctx -> {
                                                // A null target selects every item. Unlike the
                                                // single-item branch, this only ever switches the
                                                // tuner on: if it is already active it stays active,
                                                // which is why the help message is always built with
                                                // `true`.
                                                ItemDisplayTuner.setTarget(null);
                                                if (!ItemDisplayTuner.isActive()) {
                                                    ItemDisplayTuner.toggle();
                                                }
                                                ctx.getSource().m_288197_(
                                                        () -> ItemDisplayTuner.helpMessage(true), false);
                                                return 1;
                                            }))
                                    .then(Commands.m_82127_("reset")
                                            .executes(ctx -> {
                                                // Resets only the current context through
                                                // `ItemDisplayTuner.resetCurrent()`; no other tuner
                                                // state is touched here.
                                                ItemDisplayTuner.resetCurrent();
                                                ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                        "[itempose] current context reset"), false);
                                                return 1;
                                            })))));
        }

        /**
         * Static registration holder only; never instantiated.
         */
        private Client() {}
    }
}
