// Stand-in for the host: Projectile, an entity shot by an owner; a hit first goes through Forge's ProjectileImpactEvent.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        this.owner = owner;
    }

    public Entity m_19749_() {
        return owner;
    }

    /** Sets off along (x, y, z) at the given speed, spread by the inaccuracy, facing the way it flies. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).m_82541_().m_82520_(f_19796_.m_188583_() * 0.0075 * inaccuracy,
                f_19796_.m_188583_() * 0.0075 * inaccuracy, f_19796_.m_188583_() * 0.0075 * inaccuracy).m_82490_(velocity);
        m_20256_(motion);
        m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * (180F / Math.PI)));
        m_146926_((float) (Mth.m_14136_(motion.f_82480_, motion.m_165924_()) * (180F / Math.PI)));
        this.f_19859_ = m_146908_();
        this.f_19860_ = m_146909_();
    }

    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float rad = (float) Math.PI / 180F;
        float x = -Mth.m_14031_(yRot * rad) * Mth.m_14089_(xRot * rad);
        float y = -Mth.m_14031_((xRot + roll) * rad);
        float z = Mth.m_14089_(yRot * rad) * Mth.m_14089_(xRot * rad);
        m_6686_(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(shooterMotion.f_82479_, shooter.m_20096_() ? 0.0 : shooterMotion.f_82480_, shooterMotion.f_82481_));
    }

    /** Applies a hit unless a ProjectileImpactEvent listener cancels it. */
    protected void hit(HitResult result) {
        if (MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, result))) return;
        m_6532_(result);
    }

    protected void m_6532_(HitResult result) {
        if (result instanceof EntityHitResult entityHit) m_5790_(entityHit);
        else if (result instanceof BlockHitResult blockHit) m_8060_(blockHit);
    }

    protected void m_5790_(EntityHitResult result) {
    }

    protected void m_8060_(BlockHitResult result) {
    }

    protected boolean m_5603_(Entity target) {
        // Checks only that the target is alive and not the owner; the game also skips spectators
        // and unpickable entities, and lets a projectile hit its owner once it has left it.
        return target.m_6084_() && target != owner;
    }
}
