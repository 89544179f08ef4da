// Stand-in for the host: AbstractArrow. Flies with drag and gravity, hits the first entity on its way or sticks in a
// block, and can then be picked up by a player who touches it.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public AbstractArrow.Pickup f_36705_ = AbstractArrow.Pickup.DISALLOWED;
    protected boolean f_36703_;
    private int knockback;
    /**
     * Fixed at 2.0 here, while the game's arrow lets setBaseDamage change it and saves it.
     */
    private final double baseDamage = 2.0;

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        m_5602_(shooter);
        if (shooter instanceof Player) this.f_36705_ = AbstractArrow.Pickup.ALLOWED;
    }

    /**
     * Registers no synced data; the game's arrow syncs its flag byte and pierce level.
     */
    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Only inGround is read and written; the game also stores pickup, damage, crit state and
        // more.
        this.f_36703_ = tag.m_128471_("inGround");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128379_("inGround", f_36703_);
    }

    protected abstract ItemStack m_7941_();

    public void m_36735_(int knockback) {
        this.knockback = knockback;
    }

    protected SoundEvent m_36784_() {
        return SoundEvents.f_11685_;
    }

    protected void m_7761_(LivingEntity target) {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // A landed arrow does nothing more here; the game's arrow counts toward despawning and
        // falls if its block goes.
        if (f_36703_) return;
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        EntityHitResult entityHit = findHitEntity(from, to);
        if (entityHit != null) hit = entityHit;
        if (hit.m_6662_() != HitResult.Type.MISS && !m_9236_().f_46443_) {
            hit(hit);
            this.f_19812_ = true;
        }
        Vec3 motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        // Drag stays 0.99 even in water, where the game's arrow slows harder.
        if (!f_36703_) m_20334_(motion.f_82479_ * 0.99, motion.f_82480_ * 0.99 - (m_20068_() ? 0.0 : 0.05), motion.f_82481_ * 0.99);
    }

    protected EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        AABB sweep = m_20191_().m_82369_(m_20184_()).m_82400_(1.0);
        EntityHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity target : m_9236_().m_6443_(Entity.class, sweep, this::m_5603_)) {
            if (target == this) continue;
            var at = target.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (at.isPresent() && from.m_82557_(at.get()) < bestDist) {
                bestDist = from.m_82557_(at.get());
                best = new EntityHitResult(target, at.get());
            }
        }
        return best;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        int damage = (int) Math.ceil(m_20184_().m_82553_() * baseDamage);
        Entity owner = m_19749_();
        DamageSource source = m_269291_().m_269418_(this, owner != null ? owner : this);
        if (target.m_6469_(source, damage)) {
            if (target instanceof LivingEntity living) {
                if (knockback > 0) {
                    Vec3 push = m_20184_().m_82542_(1, 0, 1).m_82541_().m_82490_(knockback * 0.6);
                    living.m_5997_(push.f_82479_, 0.1, push.f_82481_);
                }
                m_7761_(living);
            }
            m_5496_(m_36784_(), 1.0F, 1.2F);
            m_146870_();
        } else {
            m_20256_(m_20184_().m_82490_(-0.1));
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        m_20256_(result.m_82450_().m_82546_(m_20182_()));
        this.f_36703_ = true;
        m_5496_(m_36784_(), 1.0F, 1.2F);
    }

    /** A player touching a landed arrow takes it back, if it may be picked up. */
    @Override
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || !f_36703_) return;
        boolean taken = switch (f_36705_) {
            case ALLOWED -> player.m_150109_().m_36054_(m_7941_());
            case CREATIVE_ONLY -> player.m_150110_().f_35937_;
            default -> false;
        };
        if (taken) m_146870_();
    }
}
