package net.lorlelio.deluxelib.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

/**
 * Applies a turn given in root space to model parts, writing the result back as each
 * part's own local rotation angles.
 */
public final class PartLevelling {

    private PartLevelling() {}

    /** A part's rotation, composed in the same order {@link ModelPart} uses for its pose. */
    public static Quaternionf rotationOf(float xRot, float yRot, float zRot) {
        // rotationZYX takes its angles as z, y, x, so the arguments are reversed here. The result
        // is Rz·Ry·Rx, the order anglesOf undoes.
        return new Quaternionf().rotationZYX(zRot, yRot, xRot);
    }

    /**
     * Applies {@code rootTurn} in root space to a part whose ancestors combine to
     * {@code ancestors}, and returns the part's resulting local angles.
     */
    public static Vector3f turnInRootSpace(Quaternionfc ancestors, float xRot, float yRot,
            float zRot, Quaternionfc rootTurn) {
        // A⁻¹·T·A re-expresses the root-space turn T in the parent's frame, and that is applied
        // ahead of the part's own rotation R. Conjugate equals inverse only for unit quaternions,
        // so ancestors must be normalized. With identity ancestors this is just T·R.
        Quaternionf turned = new Quaternionf(ancestors)
                .conjugate()
                .mul(rootTurn)
                .mul(ancestors)
                .mul(rotationOf(xRot, yRot, zRot));
        return anglesOf(turned);
    }

    /** The combined rotation of a chain of parts, root first. */
    @OnlyIn(Dist.CLIENT)
    public static Quaternionf frameOf(ModelPart... chain) {
        Quaternionf frame = new Quaternionf();
        // Each part multiplies on the right, so the chain must run root first; an empty chain
        // leaves the identity.
        for (var part : chain) frame.mul(rotationOf(part.f_104203_, part.f_104204_, part.f_104205_));
        return frame;
    }

    /** Writes a part's turned rotations back. Client-only, because {@link ModelPart} is. */
    @OnlyIn(Dist.CLIENT)
    public static void turn(ModelPart part,
            Quaternionfc ancestors, Quaternionfc rootTurn) {
        Vector3f angles = turnInRootSpace(ancestors, part.f_104203_, part.f_104204_,
                part.f_104205_, rootTurn);
        part.f_104203_ = angles.x;
        part.f_104204_ = angles.y;
        part.f_104205_ = angles.z;
    }

    /**
     * Reads a part's rotation angles back out of a quaternion: the inverse of
     * {@link #rotationOf}, so the angles written to a {@code ModelPart} are the ones that
     * produce it.
     */
    static Vector3f anglesOf(Quaternionfc q) {
        // For Rz·Ry·Rx the turned X axis is (cos y cos z, cos y sin z, −sin y), which gives y and
        // z. The Y and Z axes' z components are cos y sin x and cos y cos x, which give x. At y =
        // ±90° cos y is zero, so x and z are no longer separable and only their combination is
        // meaningful.
        Vector3f onX = q.transform(new Vector3f(1, 0, 0));
        Vector3f onY = q.transform(new Vector3f(0, 1, 0));
        Vector3f onZ = q.transform(new Vector3f(0, 0, 1));
        // Clamped, because floating point can leave the value a hair outside [-1, 1],
        // which would make asin return NaN.
        float y = (float) Math.asin(Math.max(-1, Math.min(1, -onX.z)));
        float z = (float) Math.atan2(onX.y, onX.x);
        float x = (float) Math.atan2(onY.z, onZ.z);
        return new Vector3f(x, y, z);
    }

}
