package net.lorlelio.deluxelib.client.render;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.lorlelio.deluxelib.mixin.client.BufferSourceFixedBuffersAccessor;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Picks the glint style an item stack gets by matching it against registered
 * predicates, in registration order.
 *
 * <p>Each style's foil types need fixed buffers of their own in the client's
 * buffer source, so {@link #register} adds them the moment a style is registered.
 */
public final class GlintStyles {

    private static final Logger LOGGER = LogUtils.getLogger();

    private record Entry(Predicate<ItemStack> matches, GlintStyle style) {}

    /**
     * forStack returns the first match, so narrower predicates must be registered before broader
     * ones.
     */
    private static final List<Entry> STYLES = new ArrayList<>();

    /**
     * Register a glint style, checked in registration order against every stack
     * that is about to render a foil.
     *
     * <p><b>Call this from {@code FMLClientSetupEvent}, via
     * {@code event.enqueueWork}</b>: it builds RenderTypes, and from the mod
     * constructor the render buffers do not exist yet.
     */
    public static synchronized void register(@NotNull Predicate<ItemStack> matches, @NotNull GlintStyle style) {
        // The entry is added only once the buffers are claimed, so a style that failed to claim
        // never matches stacks.
        if (claimBuffers(style)) STYLES.add(new Entry(matches, style));
    }

    /** Gives each foil type of the style a fixed buffer, unless it already has one; false when it could not. */
    private static boolean claimBuffers(GlintStyle style) {
        var instance = Minecraft.m_91087_();
        var buffers = instance == null ? null : instance.m_91269_();
        if (buffers == null) {
            LOGGER.error("[DLXGLINT] the glint style for {} was registered before the client had its"
                            + " render buffers, so it could not claim one and is not registered."
                            + " Register from FMLClientSetupEvent.enqueueWork, not from the mod constructor.",
                    style.texture());
            // Logs and returns without throwing; the style is left out.
            return false;
        }
        // Writes straight into the buffer source's own fixed-buffer map through the accessor
        // mixin.
        var fixed = ((BufferSourceFixedBuffersAccessor) buffers.m_110104_()).deluxelib$fixedBuffers();
        for (var type : style.renderTypes())
            fixed.putIfAbsent(type, new BufferBuilder(type.m_110507_()));
        return true;
    }

    /**
     * The glint this stack should get, or {@code null} for vanilla.
     */
    public static @Nullable GlintStyle forStack(@NotNull ItemStack stack) {
        // An empty stack never reaches the predicates.
        if (STYLES.isEmpty() || stack.m_41619_()) return null;
        for (var entry : STYLES)
            if (entry.matches().test(stack)) return entry.style();
        return null;
    }

    /**
     * True while nothing is registered.
     */
    public static boolean isEmpty() {
        return STYLES.isEmpty();
    }

    private GlintStyles() {}
}
