package net.lorlelio.deluxelib.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Everything that differs between statues: name, asset, rest pose and inventory
 * transforms.
 */
public final class StatueConfig {

    /**
     * Neither equals nor hashCode is overridden, so the renderer's model cache and the tuner's
     * target match configs by identity: keep one instance per statue.
     */
    private final String name;
    private final ModelLayerLocation modelLayer;
    private final ResourceLocation texture;
    private final AnimationDefinition restingPose;
    private final Map<ItemDisplayContext, ItemTransform> itemTransforms;

    /**
     * Tuned transforms — see {@link net.lorlelio.deluxelib.block.StatueTuner}. These
     * constructor values are only the starting point.
     */
    private final float x, y, z, scale;

    /**
     * The renderer reads x, y, z and scale through StatueTuner, which may replace them while this
     * statue is being tuned.
     */
    public StatueConfig(String name, ModelLayerLocation modelLayer, ResourceLocation texture,
                        AnimationDefinition restingPose,
                        float x, float y, float z, float scale,
                        Map<ItemDisplayContext, ItemTransform> itemTransforms) {
        this.name = name;
        this.modelLayer = modelLayer;
        this.texture = texture;
        this.restingPose = restingPose;
        this.x = x;
        this.y = y;
        this.z = z;
        this.scale = scale;
        // The copy means later edits to the caller's map have no effect here. The empty EnumMap
        // takes any map, also an empty one that is not itself an EnumMap.
        this.itemTransforms = new EnumMap<>(ItemDisplayContext.class);
        this.itemTransforms.putAll(itemTransforms);
    }

    public String name() {
        return name;
    }

    public ModelLayerLocation modelLayer() {
        return modelLayer;
    }

    public ResourceLocation texture() {
        return texture;
    }

    public AnimationDefinition restingPose() {
        return restingPose;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float z() {
        return z;
    }

    public float scale() {
        return scale;
    }

    public ItemTransform itemTransform(ItemDisplayContext ctx) {
        // Null for any display context that was given no transform.
        return itemTransforms.get(ctx);
    }
}
