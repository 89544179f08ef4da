package net.lorlelio.deluxelib.entity.projectile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown weapon: an {@link AbstractArrow} whose pickup item is the weapon stack.
 * Subclasses supply the {@linkplain #thrownDamage damage}.
 */
public abstract class ThrownWeapon extends AbstractArrow {

    /** Knockback level, kept for the custom push applied on hit. */
    private int knockbackStrength;
    /** Set on the first entity hit, so one throw strikes at most once. */
    private boolean dealtDamage;

    protected ThrownWeapon(EntityType<? extends ThrownWeapon> type, Level level) {
        super(type, level);
    }

    protected ThrownWeapon(EntityType<? extends ThrownWeapon> type, Level level, LivingEntity owner, ItemStack pickupItemStack) {
        // pickupItemStack is accepted but not passed on here; getWeaponStack depends on how the
        // pickup item is supplied elsewhere.
        super(type, owner, level);
    }

    protected ThrownWeapon(EntityType<? extends ThrownWeapon> type, Level level, double x, double y, double z, ItemStack pickupItemStack) {
        super(type, x, y, z, level);
    }

    /** Sets the knockback level and remembers it for {@link #applyKnockback}. */
    @Override
    public void m_36735_(int knockback) {
        super.m_36735_(knockback);
        // Stored separately so applyKnockback can scale its own push by the level.
        knockbackStrength = knockback;
    }

    /** Glint source: whether the weapon stack is enchanted. */
    public boolean isFoil() { return this.m_7941_().m_41790_(); }

    /** The weapon this entity is — its pickup item. */
    public ItemStack getWeaponStack() { return this.m_7941_(); }

    /** How much damage this weapon deals on a hit. */
    protected abstract float thrownDamage();

    /** Fraction of velocity kept after hitting an entity. */
    protected float speedRetentionOnHit() { return 0.2f; }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        // The slowed weapon can reach its target again on a later tick; that does nothing.
        if (this.dealtDamage) return;
        this.dealtDamage = true;
        var target = hit.m_82443_();
        // The owner is credited as the attacker; without one, the projectile itself is.
        Entity owner = this.m_19749_();
        // With no owner the projectile is both direct and causing entity, so the hit is still
        // credited to something.
        DamageSource source = this.m_269291_().m_269418_(this, owner != null ? owner : this);
        // Knockback, post-hit effects and the hit sound happen only when the damage was accepted.
        if (target.m_6469_(source, thrownDamage())) {
            if (target instanceof LivingEntity living) {
                this.applyKnockback(living);
                this.m_7761_(living); // post-hit effects
            }
            this.m_5496_(m_36784_(), 1.0f, 1.0f);
        }
        // Runs even on a blocked hit, so the weapon always slows; at the default 0.2 a speed of
        // 2.5 drops to 0.5.
        this.m_20256_(this.m_20184_().m_82490_(this.speedRetentionOnHit()));
    }

    /**
     * Horizontal push along the flight direction, scaled by the knockback level and reduced by the
     * target's knockback resistance.
     */
    private void applyKnockback(LivingEntity living) {
        if (this.knockbackStrength <= 0) return;
        // Resistance 0.4 leaves 0.6 of the push; a resistance of 1 or more leaves none.
        double resistance = Math.max(0, 1 - living.m_21133_(Attributes.f_22278_));
        // Y is dropped before normalizing, so a steep throw still pushes at full horizontal
        // strength; level 2 with no resistance gives 1.2.
        Vec3 push = this.m_20184_().m_82542_(1, 0, 1).m_82541_().m_82490_(this.knockbackStrength * 0.6 * resistance);
        // A straight up or down flight normalizes to zero, and that push is skipped.
        if (push.m_82556_() > 0) living.m_5997_(push.f_82479_, 0.1, push.f_82481_);
    }

}
