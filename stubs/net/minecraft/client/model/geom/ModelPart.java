// Stand-in for the host: ModelPart, a posed box (or none) with named children, drawn through a pose stack.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Holds a part's offset, rotation in radians and scale, its boxes and named children; m_104306_
 * skips hidden or empty parts, else pushes the pose stack, moves, rotates in Z-Y-X order and
 * scales only when needed, draws its boxes, recurses into children and pops. Unlike Minecraft's
 * ModelPart, each Cube here is a plain box with no texture layout, inflation or mirroring: every
 * face maps its four corners to the full 0 to 1 UV square, and the part has no flag to skip
 * drawing its own boxes.
 */
public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> f_104213_;
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.f_104213_ = children;
    }

    /** A box from (x, y, z) of size (w, h, d), in 1/16 blocks. */
    public record Cube(float x, float y, float z, float w, float h, float d) {
        void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
            float x0 = x / 16.0F, y0 = y / 16.0F, z0 = z / 16.0F;
            float x1 = (x + w) / 16.0F, y1 = (y + h) / 16.0F, z1 = (z + d) / 16.0F;
            float[][][] faces = {
                    {{x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}, {x0, y0, z1}, {0, -1, 0}},
                    {{x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}, {x0, y1, z0}, {0, 1, 0}},
                    {{x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}, {x1, y1, z0}, {0, 0, -1}},
                    {{x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}, {x0, y1, z1}, {0, 0, 1}},
                    {{x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}, {x0, y1, z0}, {-1, 0, 0}},
                    {{x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}, {x1, y1, z1}, {1, 0, 0}}};
            Matrix4f matrix = pose.m_252922_();
            Matrix3f normalMatrix = pose.m_252943_();
            for (float[][] face : faces) {
                Vector3f normal = normalMatrix.transform(new Vector3f(face[4][0], face[4][1], face[4][2]));
                for (int i = 0; i < 4; i++) {
                    Vector3f p = matrix.transformPosition(new Vector3f(face[i][0], face[i][1], face[i][2]));
                    consumer.m_5954_(p.x(), p.y(), p.z(), r, g, b, a, i == 1 || i == 2 ? 1 : 0, i >= 2 ? 1 : 0,
                            overlay, light, normal.x(), normal.y(), normal.z());
                }
            }
        }
    }

    public PartPose m_171308_() {
        return PartPose.m_171423_(f_104200_, f_104201_, f_104202_, f_104203_, f_104204_, f_104205_);
    }

    public PartPose m_233566_() {
        return initialPose;
    }

    public void m_233560_(PartPose pose) {
        this.initialPose = pose;
    }

    public void m_233569_() {
        m_171322_(initialPose);
    }

    public void m_171322_(PartPose pose) {
        this.f_104200_ = pose.f_171405_;
        this.f_104201_ = pose.f_171406_;
        this.f_104202_ = pose.f_171407_;
        this.f_104203_ = pose.f_171408_;
        this.f_104204_ = pose.f_171409_;
        this.f_104205_ = pose.f_171410_;
        this.f_233553_ = 1.0F;
        this.f_233554_ = 1.0F;
        this.f_233555_ = 1.0F;
    }

    public void m_104315_(ModelPart other) {
        this.f_233553_ = other.f_233553_;
        this.f_233554_ = other.f_233554_;
        this.f_233555_ = other.f_233555_;
        this.f_104203_ = other.f_104203_;
        this.f_104204_ = other.f_104204_;
        this.f_104205_ = other.f_104205_;
        this.f_104200_ = other.f_104200_;
        this.f_104201_ = other.f_104201_;
        this.f_104202_ = other.f_104202_;
    }

    public boolean m_233562_(String name) {
        return f_104213_.containsKey(name);
    }

    public ModelPart m_171324_(String name) {
        ModelPart part = f_104213_.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public Stream<ModelPart> m_171331_() {
        return Stream.concat(Stream.of(this), f_104213_.values().stream().flatMap(ModelPart::m_171331_));
    }

    public void m_252854_(Vector3f offset) {
        this.f_104200_ += offset.x();
        this.f_104201_ += offset.y();
        this.f_104202_ += offset.z();
    }

    public void m_253123_(Vector3f offset) {
        this.f_104203_ += offset.x();
        this.f_104204_ += offset.y();
        this.f_104205_ += offset.z();
    }

    public void m_253072_(Vector3f offset) {
        this.f_233553_ += offset.x();
        this.f_233554_ += offset.y();
        this.f_233555_ += offset.z();
    }

    public void m_104299_(PoseStack poseStack) {
        poseStack.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F) {
            poseStack.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }

    public void m_104301_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        m_104306_(poseStack, consumer, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_ || (cubes.isEmpty() && f_104213_.isEmpty())) return;
        poseStack.m_85836_();
        m_104299_(poseStack);
        for (Cube cube : cubes) cube.compile(poseStack.m_85850_(), consumer, light, overlay, r, g, b, a);
        for (ModelPart child : f_104213_.values()) child.m_104306_(poseStack, consumer, light, overlay, r, g, b, a);
        poseStack.m_85849_();
    }
}
