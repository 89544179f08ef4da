package net.lorlelio.deluxelib.block;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the item renderers for every registered statue, lazily re-baked
 * against the current {@link EntityModelSet}. Watching the model-set instance
 * and the registry size rebuilds the cache whenever either changes.
 */
public final class StatueItems {

    /**
     * Items are registry singletons, so matching them by reference is enough.
     */
    private static final Map<Item, StatueItemRenderer> RENDERERS = new IdentityHashMap<>();

    @Nullable
    private static EntityModelSet bakedFrom;
    private static int bakedEntryCount;

    /** Item renderer for a registered statue item, or null. */
    @Nullable
    public static StatueItemRenderer forItem(Item item) {
        // Runs on every lookup and returns at once when nothing has changed.
        ensureBaked();
        return RENDERERS.get(item);
    }

    private static void ensureBaked() {
        var modelSet = Minecraft.m_91087_().m_167973_();
        // The registry only grows, so a size change detects new statues. A new model-set instance
        // forces every model to be baked again.
        if (modelSet == bakedFrom && bakedEntryCount == StatueRegistry.entries().size()) {
            return;
        }
        bakedFrom = modelSet;
        bakedEntryCount = StatueRegistry.entries().size();
        RENDERERS.clear();
        for (StatueRegistry.Entry entry : StatueRegistry.entries()) {
            // Each rebuild bakes fresh models from the current layer set.
            final var model = new StatueModel(modelSet.m_171103_(entry.config().modelLayer()));
            RENDERERS.put(entry.blockItem().get(), new StatueItemRenderer(model, entry.config()));
        }
    }

    private StatueItems() {}
}
