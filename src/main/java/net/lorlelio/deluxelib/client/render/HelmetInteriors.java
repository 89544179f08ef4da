package net.lorlelio.deluxelib.client.render;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * Helmet interior models: each registered item maps to a model layer and a texture.
 * The layers are baked lazily from the client's entity model set, and baked again
 * whenever that set changes.
 */
public final class HelmetInteriors {

    /**
     * The item is held as a supplier and only resolved when baking, so registering before the item
     * exists works.
     */
    private record Entry(
            Supplier<? extends Item> item,
            ModelLayerLocation layer,
            ResourceLocation texture) {
    }

    private static final List<Entry> ENTRIES = new ArrayList<>();

    /** Baked parts, rebuilt whenever the client's model set changes. */
    private static final Map<Item, ModelPart> MODELS = new IdentityHashMap<>();
    private static final Map<Item, ResourceLocation> TEXTURES = new IdentityHashMap<>();

    @Nullable
    private static EntityModelSet bakedFrom;

    private HelmetInteriors() {
    }

    /**
     * Maps {@code item} to the model {@code layer}, rendered with {@code texture}.
     */
    public static synchronized void register(
            Supplier<? extends Item> item,
            ModelLayerLocation layer,
            ResourceLocation texture
    ) {
        // Entries added after a bake show up only once the client's model set object changes,
        // since that alone triggers a rebake.
        ENTRIES.add(new Entry(item, layer, texture));
    }

    /** The baked interior part for {@code item}, or {@code null} when it is unmapped. */
    @Nullable
    public static ModelPart modelFor(Item item) {
        ensureBaked();
        return MODELS.get(item);
    }

    /** The interior texture for {@code item}, or {@code null} when it is unmapped. */
    @Nullable
    public static ResourceLocation textureFor(Item item) {
        ensureBaked();
        return TEXTURES.get(item);
    }

    private static void ensureBaked() {
        // A fresh model set means every baked part above is now stale.
        EntityModelSet models = Minecraft.m_91087_().m_167973_();
        // Compared by identity: only a different set object causes a rebake, not changed contents.
        if (models == bakedFrom)
            return;
        bakedFrom = models;
        MODELS.clear();
        TEXTURES.clear();

        for (Entry entry : ENTRIES) {
            Item item = entry.item().get();
            MODELS.put(item, models.m_171103_(entry.layer()));
            // With two entries for one item the later one wins, since both maps are filled in
            // registration order.
            TEXTURES.put(item, entry.texture());
        }
    }

}
