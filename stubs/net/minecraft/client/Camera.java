// Stand-in for the host: Camera, where the view is and which way it looks.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    private float xRot;
    private float yRot;

    /** At the entity's eyes, looking where it looks; a detached (third-person) camera backs off 4 blocks. */
    public void m_90575_(Entity entity, boolean detached, boolean mirror, float partialTick) {
        m_90572_(entity.m_5675_(partialTick), entity.m_5686_(partialTick));
        // The game eases the eye height between ticks, as when sneaking; here the entity's current
        // eye height is added at once.
        m_90584_(net.minecraft.util.Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                net.minecraft.util.Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) + entity.m_20192_(),
                net.minecraft.util.Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
        if (detached) {
            if (mirror) m_90572_(yRot + 180.0F, -xRot);
            // Always the full 4 blocks: the game shortens this when blocks lie behind the eye, but
            // this stub has no level to test.
            move(-4.0, 0.0, 0.0);
        }
    }

    public void m_90572_(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
        forwards.set(0.0F, 0.0F, 1.0F).rotate(rotation);
        up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
        left.set(1.0F, 0.0F, 0.0F).rotate(rotation);
    }

    protected void m_90584_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    /** Moves along the camera's own forward, up and left axes. */
    protected void move(double distanceOffset, double verticalOffset, double horizontalOffset) {
        double dx = forwards.x() * distanceOffset + up.x() * verticalOffset + left.x() * horizontalOffset;
        double dy = forwards.y() * distanceOffset + up.y() * verticalOffset + left.y() * horizontalOffset;
        double dz = forwards.z() * distanceOffset + up.z() * verticalOffset + left.z() * horizontalOffset;
        m_90584_(position.f_82479_ + dx, position.f_82480_ + dy, position.f_82481_ + dz);
    }

    protected void m_90568_(double distanceOffset, double verticalOffset, double horizontalOffset) {
        move(distanceOffset, verticalOffset, horizontalOffset);
    }

    public Vec3 m_90583_() {
        return position;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }

    public float m_90589_() {
        return xRot;
    }

    public float m_90590_() {
        return yRot;
    }
}
