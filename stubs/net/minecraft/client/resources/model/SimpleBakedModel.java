// Stand-in for the host: SimpleBakedModel, a fixed model: a full block cube with the given transforms.
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.model.ItemTransforms;

public class SimpleBakedModel implements BakedModel {
    private final ItemTransforms transforms;
    private final ModelPart geometry = new ModelPart(List.of(new ModelPart.Cube(0, 0, 0, 16, 16, 16)), Map.of());

    public SimpleBakedModel(ItemTransforms transforms) {
        this.transforms = transforms;
    }

    @Override
    public ItemTransforms m_7442_() {
        return transforms;
    }

    @Override
    public ModelPart geometry() {
        return geometry;
    }
}
