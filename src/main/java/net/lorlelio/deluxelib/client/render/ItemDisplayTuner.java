package net.lorlelio.deluxelib.client.render;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * In-game tuner for an item's {@link ItemDisplayContext display transforms}, laid out exactly like the
 * item-model JSON it produces.
 *
 * <p>Mode ({@code 5} cycles): <em>MOVE</em> shifts the {@code translation}, <em>ROTATE</em> turns the
 * {@code rotation} in degrees, and <em>SCALE</em> resizes all three axes together (2/8) with single-axis
 * tweaks (4/6, 3/9, 7/1) on top. {@code /} and {@code *} cycle the active display context.</p>
 *
 * <p>Each context is seeded the first time it is seen from the item's baked pose and then changed live.
 * {@code 0} prints a paste-ready {@code "head": {...}} style block for the item's model JSON; {@code .}
 * re-seeds the active context from the model's own pose.</p>
 *
 * <p>The tuner is bound to one {@linkplain #setTarget target} item, or to every item when no target is
 * set. The in-world status line shows the target, the active context, the mode and the live values.</p>
 */
public final class ItemDisplayTuner extends NumpadAxisTuner {

    /**
     * One step is half a texel; buildTransform divides by 16, so 0.5 becomes 0.03125 blocks.
     */
    private static final float POS_STEP = 0.5f;   // 1/16 blocks
    private static final float ROT_STEP = 5f;     // degrees
    private static final float SCALE_STEP = 0.05f;
    /** The JSON you paste stores {@code translation} in 1/16-block units. */
    private static final float TEXELS_PER_BLOCK = 16f;

    private enum Mode { MOVE, ROTATE, SCALE }

    /** Display contexts in cycling order: first-person hands, third-person hands, head, gui, ground. */
    private static final ItemDisplayContext[] CONTEXTS = {
            ItemDisplayContext.FIRST_PERSON_LEFT_HAND, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
            ItemDisplayContext.THIRD_PERSON_LEFT_HAND, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
            ItemDisplayContext.HEAD, ItemDisplayContext.GUI, ItemDisplayContext.GROUND,
    };

    /** Live translation (1/16 blocks), rotation (degrees), scale. */
    private static final class Xform {
        final Vector3f t = new Vector3f();
        final Vector3f r = new Vector3f();
        final Vector3f s = new Vector3f(1, 1, 1);
    }

    private static final ItemDisplayTuner INSTANCE = new ItemDisplayTuner();

    /** Per display context, the live values, seeded from the item's pose. */
    private final Map<ItemDisplayContext, Xform> xforms = new EnumMap<>(ItemDisplayContext.class);
    /** Per display context, the item's own seed pose, so {@code .} can re-seed from the model's JSON. */
    private final Map<ItemDisplayContext, ItemTransform> bases = new EnumMap<>(ItemDisplayContext.class);

    private Mode mode = Mode.MOVE;
    /**
     * Falls back to index 0 if HEAD were ever removed from CONTEXTS.
     */
    private int contextIndex = indexOf(ItemDisplayContext.HEAD);
    /** Which item the tuner is bound to, or {@code null} to match any. */
    @Nullable private Item targetItem;

    private ItemDisplayTuner() {}

    /** Toggles the tuner and returns the new state. */
    public static boolean toggle() {
        INSTANCE.active = !INSTANCE.active;
        return INSTANCE.active;
    }

    public static boolean isActive() {
        return INSTANCE.active;
    }

    /**
     * Specifies which item this tuner operates on, or {@code null} to operate on any item.
     * Applying a new target clears the seeds, because they describe the item we are leaving.
     */
    public static void setTarget(@Nullable Item item) {
        // Compared by identity; setting the same item again keeps the tuned values.
        if (INSTANCE.targetItem != item) {
            INSTANCE.targetItem = item;
            INSTANCE.clearSeeds();
        }
    }

    /** Whether {@code stack} is the item this tuner operates on. Without a target any non-empty stack matches. */
    public static boolean matchesTarget(ItemStack stack) {
        return INSTANCE.targetItem == null
                ? !stack.m_41619_()
                : stack.m_150930_(INSTANCE.targetItem);
    }

    /**
     * True when the tuner should overwrite the transform for {@code ctx}: tuning is on, {@code ctx} is the
     * selected context, and either no target item is set or {@code tuned} is true.
     */
    public static boolean shouldApply(ItemDisplayContext ctx, boolean tuned) {
        // With a target set, the caller must confirm the stack matches it by passing tuned.
        return INSTANCE.active && ctx == context() && (INSTANCE.targetItem == null || tuned);
    }

    /** First sight of a context seeds it from the item's baked pose; later calls leave it alone. */
    public static void seedIfNeeded(ItemDisplayContext ctx, ItemTransform base) {
        // Keyed on bases, not xforms, because valuesFor may already have created an identity xform
        // without a base.
        if (!INSTANCE.bases.containsKey(ctx)) {
            INSTANCE.bases.put(ctx, base);
            INSTANCE.xforms.put(ctx, fromTransform(base));
        }
    }

    /** The live values for {@code ctx} as a transform, with translation converted back to blocks. */
    public static ItemTransform buildTransform(ItemDisplayContext ctx) {
        Xform x = INSTANCE.valuesFor(ctx);
        return new ItemTransform(
                new Vector3f(x.r.x, x.r.y, x.r.z),
                new Vector3f(x.t.x / TEXELS_PER_BLOCK, x.t.y / TEXELS_PER_BLOCK, x.t.z / TEXELS_PER_BLOCK),
                new Vector3f(x.s.x, x.s.y, x.s.z));
    }

    /** Reverts the current context to its seed pose, or to the identity when it has none. */
    public static void resetCurrent() {
        INSTANCE.resetValues();
    }

    public static void onKey(int key, int action) {
        INSTANCE.handleInput(key, action);
    }

    @Override
    protected void resetValues() {
        ItemTransform base = bases.get(context());
        if (base != null) {
            // A fresh Xform replaces the old one rather than mutating it, so lambdas from an
            // earlier nudge keep no hold on it.
            xforms.put(context(), fromTransform(base)); // re-seed from the model's own JSON
        } else {
            Xform x = current();
            x.t.zero();
            x.r.zero();
            x.s.set(1, 1, 1);
        }
    }

    @Override
    protected boolean handleKey(int key) {
        return switch (key) {
            case GLFW.GLFW_KEY_KP_5 -> { cycleMode(); yield true; }
            case GLFW.GLFW_KEY_KP_DIVIDE -> { cycleContext(-1); yield true; }   // /
            case GLFW.GLFW_KEY_KP_MULTIPLY -> { cycleContext(1); yield true; }  // *
            // This switch yields nothing for keys outside the active mode's axes, so the key is
            // reported as not consumed.
            default -> switch (mode) {
                case MOVE -> nudgeMove(key);
                case ROTATE -> nudgeRotate(key);
                case SCALE -> nudgeScale(key);
            };
        };
    }

    private void cycleMode() {
        mode = Mode.values()[(mode.ordinal() + 1) % Mode.values().length];
    }

    private void cycleContext(int dir) {
        // Adding the length first keeps the index non-negative when going back from 0: (0 - 1 + 7)
        // % 7 = 6.
        contextIndex = (contextIndex + dir + CONTEXTS.length) % CONTEXTS.length;
    }

    private boolean nudgeMove(int key) {
        Vector3f t = current().t;
        // Up/down on the numpad moves along z and left/right along x; 3 and 9 move along y.
        return nudge(key,
                new KeyAxis(GLFW.GLFW_KEY_KP_8, GLFW.GLFW_KEY_KP_2, POS_STEP, d -> t.z += d),
                new KeyAxis(GLFW.GLFW_KEY_KP_4, GLFW.GLFW_KEY_KP_6, POS_STEP, d -> t.x += d),
                new KeyAxis(GLFW.GLFW_KEY_KP_3, GLFW.GLFW_KEY_KP_9, POS_STEP, d -> t.y += d));
    }

    private boolean nudgeRotate(int key) {
        Vector3f r = current().r;
        return nudge(key,
                new KeyAxis(GLFW.GLFW_KEY_KP_8, GLFW.GLFW_KEY_KP_2, ROT_STEP, d -> r.x += d),
                new KeyAxis(GLFW.GLFW_KEY_KP_4, GLFW.GLFW_KEY_KP_6, ROT_STEP, d -> r.y += d),
                new KeyAxis(GLFW.GLFW_KEY_KP_7, GLFW.GLFW_KEY_KP_1, ROT_STEP, d -> r.z += d));
    }

    private boolean nudgeScale(int key) {
        Vector3f s = current().s;
        return nudge(key,
                new KeyAxis(GLFW.GLFW_KEY_KP_2, GLFW.GLFW_KEY_KP_8, SCALE_STEP, d -> s.add(d, d, d)),
                new KeyAxis(GLFW.GLFW_KEY_KP_4, GLFW.GLFW_KEY_KP_6, SCALE_STEP, d -> s.x += d),
                new KeyAxis(GLFW.GLFW_KEY_KP_3, GLFW.GLFW_KEY_KP_9, SCALE_STEP, d -> s.y += d),
                new KeyAxis(GLFW.GLFW_KEY_KP_7, GLFW.GLFW_KEY_KP_1, SCALE_STEP, d -> s.z += d));
    }

    private static String targetName() {
        return INSTANCE.targetItem == null ? "ALL" : INSTANCE.targetItem.toString();
    }

    /** The in-world action-bar status: which item and context are being tuned, by which mode, and live values. */
    @Override
    protected Component status() {
        Xform x = current();
        MutableComponent msg = Component.m_237113_(String.format(
                "[%s | %s | %s] t %.1f %.1f %.1f  r %.0f %.0f %.0f  s %.2f %.2f %.2f",
                targetName(), context().m_7912_(), mode,
                x.t.x, x.t.y, x.t.z, x.r.x, x.r.y, x.r.z, x.s.x, x.s.y, x.s.z));
        ChatFormatting color = switch (mode) {
            case MOVE -> ChatFormatting.YELLOW;
            case ROTATE -> ChatFormatting.AQUA;
            case SCALE -> ChatFormatting.GREEN;
        };
        return msg.m_130940_(color);
    }

    /** Prints a paste-ready {@code display} entry for the item's model JSON. */
    @Override
    protected void printValues(@NotNull LocalPlayer player) {
        Xform x = current();
        // Translation is printed in 1/16-block units, which is what the JSON expects, not the
        // block values used for rendering.
        String block = String.format(
                "\"%s\": { \"rotation\": [%.1f, %.1f, %.1f], \"translation\": [%.2f, %.2f, %.2f], \"scale\": [%.3f, %.3f, %.3f] }",
                context().m_7912_(), x.r.x, x.r.y, x.r.z, x.t.x, x.t.y, x.t.z, x.s.x, x.s.y, x.s.z);
        player.m_213846_(Component.m_237113_("[itempose] paste into the model's \"display\":")
                .m_130940_(ChatFormatting.GOLD));
        player.m_213846_(Component.m_237113_(block).m_130940_(ChatFormatting.GREEN));
    }

    /** Single-line chat hint acknowledging a tuner state toggle with the current keybinds. */
    public static Component helpMessage(boolean enabled) {
        // The off message is built without touching INSTANCE state.
        if (!enabled) return Component.m_237113_("[itempose] tuner OFF").m_130940_(ChatFormatting.GRAY);
        return Component.m_237113_("[itempose] ON \u2014 target " + targetName()
                + ". NUMPAD: 5 mode (move/rotate/scale), */ cycle context, 8/2 4/6 9/3 7/1 nudge, "
                + "0 prints display JSON, . resets to model value. Starts on HEAD. Hold/wear an item then re-run "
                + "/itempose to target it, or /itempose all.")
                .m_130940_(ChatFormatting.GOLD);
    }

    // ---- helpers ----

    /** Reads a pose into the live representation (translation converted to 1/16 blocks). */
    private static Xform fromTransform(ItemTransform t) {
        // For example, a JSON translation of 0.125 blocks reads as 2.0 here.
        Xform x = new Xform();
        x.t.set(t.f_111756_.x() * TEXELS_PER_BLOCK, t.f_111756_.y() * TEXELS_PER_BLOCK,
                t.f_111756_.z() * TEXELS_PER_BLOCK);
        x.r.set(t.f_111755_.x(), t.f_111755_.y(), t.f_111755_.z());
        x.s.set(t.f_111757_.x(), t.f_111757_.y(), t.f_111757_.z());
        return x;
    }

    private void clearSeeds() {
        bases.clear();
        xforms.clear();
    }

    private Xform current() {
        return valuesFor(context());
    }

    private Xform valuesFor(ItemDisplayContext ctx) {
        // An unseeded context gets identity values, so nudging works before the item has ever been
        // rendered.
        return xforms.computeIfAbsent(ctx, k -> new Xform());
    }

    private static ItemDisplayContext context() {
        return CONTEXTS[INSTANCE.contextIndex];
    }

    /**
     * Returns 0 when the context is not in CONTEXTS.
     */
    private static int indexOf(ItemDisplayContext ctx) {
        for (int i = 0; i < CONTEXTS.length; i++) {
            if (CONTEXTS[i] == ctx) return i;
        }
        return 0;
    }
}
