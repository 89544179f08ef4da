// Stand-in for the host: LayerDefinition, how a model layer's part tree is built (here: a supplier of the tree).
package net.minecraft.client.model.geom.builders;

import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelPart;

public final class LayerDefinition {
    private final Supplier<ModelPart> root;

    public LayerDefinition(Supplier<ModelPart> root) {
        this.root = root;
    }

    /** A fresh part tree, with each part's current pose kept as its initial pose. */
    public ModelPart m_171564_() {
        ModelPart part = root.get();
        part.m_171331_().forEach(p -> p.m_233560_(p.m_171308_()));
        return part;
    }
}
