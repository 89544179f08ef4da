package net.lorlelio.deluxelib.client.model;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Small helpers shared across model classes.
 */
@OnlyIn(Dist.CLIENT)
public final class ModelUtils {

    /**
     * Resets every part of a hierarchical model back to its baked pose.
     */
    public static void resetPoses(HierarchicalModel<?> model) {
        model.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
    }

    /**
     * Throws instead of staying empty, so even a reflective call cannot produce an instance of
     * this static-only holder.
     */
    private ModelUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
