// Stand-in for the host: ItemTransform, an item's rotation (degrees), translation (blocks) and scale in one display context.
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ItemTransform {
    public static final ItemTransform f_111754_ = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0F, 1.0F, 1.0F));
    public final Vector3f f_111755_;
    public final Vector3f f_111756_;
    public final Vector3f f_111757_;

    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.f_111755_ = new Vector3f(rotation);
        this.f_111756_ = new Vector3f(translation);
        this.f_111757_ = new Vector3f(scale);
    }

    /** The left hand mirrors the transform across x. */
    public void m_111763_(boolean leftHand, PoseStack poseStack) {
        if (this == f_111754_) return;
        float rx = f_111755_.x(), ry = f_111755_.y(), rz = f_111755_.z();
        if (leftHand) {
            ry = -ry;
            rz = -rz;
        }
        int side = leftHand ? -1 : 1;
        poseStack.m_252880_(side * f_111756_.x(), f_111756_.y(), f_111756_.z());
        poseStack.m_252781_(new Quaternionf().rotationXYZ(rx * ((float) Math.PI / 180F), ry * ((float) Math.PI / 180F), rz * ((float) Math.PI / 180F)));
        poseStack.m_85841_(f_111757_.x(), f_111757_.y(), f_111757_.z());
    }
}
