package net.lorlelio.deluxelib.entity;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.combat.PoiseTracker;
import net.lorlelio.deluxelib.combat.Staggerable;
import net.lorlelio.deluxelib.combat.WeaponPoise;
import net.lorlelio.deluxelib.entity.ai.goal.GuardedMeleeAttackGoal;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mob melee con guardia frontal y sistema de poise. Mientras la guardia
 * está activa, los golpes y proyectiles que llegan dentro del arco frontal
 * se bloquean y sólo restan poise; los que llegan por fuera del arco pasan.
 */
public abstract class GuardingMeleeEntity extends PathfinderMob implements Animatable, Enemy, Staggerable {

    /**
     * Both accessors are registered against GuardingMeleeEntity.class, so every subclass shares
     * these two synced slots.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_MOVING =
            SynchedEntityData.m_135353_(GuardingMeleeEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_POISE_FRACTION =
            SynchedEntityData.m_135353_(GuardingMeleeEntity.class, EntityDataSerializers.f_135029_);

    protected GuardedMeleeAttackGoal guardGoal;
    private final MovementHysteresis movementHysteresis = new MovementHysteresis();
    /**
     * Squared threshold: 2.5E-7 is 0.0005 squared, so horizontal movement above 0.0005 blocks per
     * tick counts as moving.
     */
    private static final double MOVE_EPSILON_SQR = 2.5E-7D;

    private final PoiseTracker poise = new PoiseTracker(this);

    // El valor real vive en DATA_POISE_FRACTION; en el cliente se interpola
    // tick a tick para que el vaciado de la barra se lea continuo.
    private float clientPoiseDisplay = -1F, clientPoiseDisplayPrev = -1F;
    /**
     * Weight passed as the first argument of each display step; only this blend uses it.
     */
    private static final float POISE_DISPLAY_EASE = 0.30F;

    protected GuardingMeleeEntity(@NotNull EntityType<? extends GuardingMeleeEntity> type, @NotNull Level level) {
        super(type, level);
    }

    public boolean m_6149_() {
        return true;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starts not moving and with full poise (fraction 1).
        this.f_19804_.m_135372_(DATA_IS_MOVING, false);
        this.f_19804_.m_135372_(DATA_POISE_FRACTION, 1F);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!this.m_9236_().f_46443_) {
            // La histéresis filtra el jitter del movimiento para que el
            // estado "moviéndose" no parpadee entre ticks.
            boolean moving = this.movementHysteresis.tick(this, MOVE_EPSILON_SQR);
            // The moving flag is written only when it changes; the poise fraction below is written
            // on every pass.
            if (moving != this.f_19804_.m_135370_(DATA_IS_MOVING)) {
                this.f_19804_.m_135381_(DATA_IS_MOVING, moving);
            }
            // Fracción de poise sincronizada; 0 mientras está staggered.
            this.f_19804_.m_135381_(DATA_POISE_FRACTION, isStaggered() ? 0F : poise().fraction());
        } else {
            tickPoiseDisplay();
        }
    }

    private void tickPoiseDisplay() {
        float target = this.f_19804_.m_135370_(DATA_POISE_FRACTION);
        // A negative value means the display was never seeded, so the first pass snaps to the
        // target instead of blending from -1.
        if (this.clientPoiseDisplay < 0) this.clientPoiseDisplay = target;
        this.clientPoiseDisplayPrev = this.clientPoiseDisplay;
        this.clientPoiseDisplay = Mth.m_14179_(POISE_DISPLAY_EASE, this.clientPoiseDisplay, target);
    }

    /** Fracción cruda sincronizada (sin easing) — para lógica, no para pintar. */
    public float getPoiseFractionClient() {
        return this.f_19804_.m_135370_(DATA_POISE_FRACTION);
    }

    /** Fracción interpolada para el HUD. */
    public float getPoiseFractionClient(float partialTick) {
        // Until the first display pass has run, the raw synced fraction is returned.
        if (this.clientPoiseDisplay < 0) return this.f_19804_.m_135370_(DATA_POISE_FRACTION);
        return Mth.m_14179_(partialTick, this.clientPoiseDisplayPrev, this.clientPoiseDisplay);
    }

    public boolean isMoving() {
        return this.f_19804_.m_135370_(DATA_IS_MOVING);
    }

    /** Cono frontal bloqueado por la guardia, a cada lado del mirar. */
    protected float getShieldArcDegrees() {
        return 75F;
    }

    @Override
    public @NotNull PoiseTracker poise() {
        return this.poise;
    }

    /**
     * Factor que se aplica al daño de poise de un golpe bloqueado por la
     * guardia frontal.
     */
    protected float blockedPoiseFactor() {
        // Blocked hits deal half their poise damage; for example, 20 becomes 10.
        return 0.5F;
    }

    /**
     * Devuelve true si el mob tiene la guardia activa (animator invulnerable)
     * y {@code source} está dentro de su arco frontal.
     */
    public boolean isGuardingFrontal(@Nullable Entity source) {
        // A null source is never blocked, and blocking also requires the animator to report
        // invulnerability.
        if (source == null || !animator().isInvulnerable()) return false;
        double dx = source.m_20185_() - this.m_20185_();
        double dz = source.m_20189_() - this.m_20189_();
        // 1.0E-4 is 0.01 squared, so a source within 0.01 blocks horizontally has no usable
        // direction.
        if (dx * dx + dz * dz < 1.0E-4D) return false; // prácticamente encima: no se bloquea
        float angleToSource = (float) (Mth.m_14136_(dz, dx) * (180F / Math.PI)) - 90F;
        float diff = Math.abs(Mth.m_14177_(angleToSource - this.m_146908_()));
        // The arc applies to each side, so 75 covers a 150-degree cone, and exactly 75 still
        // counts as blocked.
        return diff <= getShieldArcDegrees();
    }

    @Override
    public boolean m_6469_(@NotNull DamageSource source, float amount) {
        // On a block, only poise damage is applied and false is returned before super is reached,
        // so the hit has no other effect here.
        if (isGuardingFrontal(source.m_7639_())) {
            applyPoiseDamage(WeaponPoise.forHit(source, this, amount) * blockedPoiseFactor(), source);
            // Sonido de bloqueo.
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12346_, this.m_5720_(),
                    1.0F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
            return false;
        }
        return super.m_6469_(source, amount);
    }

    /** La muerte la conduce el animator en lugar del tick de muerte vanilla. */
    @Override
    protected void m_6153_() {
        this.animator().tickDeath();
    }

    /**
     * Listener global de Forge: cancela el impacto de los proyectiles que
     * llegan al arco frontal de un mob con la guardia activa.
     */
    @Mod.EventBusSubscriber(modid = "deluxelib")
    public static final class ShieldEvents {
        @SubscribeEvent
        public static void onProjectileImpact(@NotNull ProjectileImpactEvent event) {
            Projectile projectile = event.getProjectile();
            // Only entity hits are handled; impacts on blocks pass through untouched.
            if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
            if (!(hit.m_82443_() instanceof GuardingMeleeEntity guarding)) return;
            // Runs only where f_46443_ is false, the same side that writes the synced data.
            if (guarding.m_9236_().f_46443_) return;
            if (!guarding.isGuardingFrontal(projectile)) return;
            event.setCanceled(true);
            // Frena el proyectil y lo deja caer.
            projectile.m_20334_(0D, -0.05D, 0D);
            projectile.f_19812_ = true;
            guarding.m_9236_().m_5594_(null, guarding.m_20183_(), SoundEvents.f_12346_, guarding.m_5720_(),
                    1.0F, 1.1F + guarding.f_19796_.m_188501_() * 0.2F);
        }
    }
}
