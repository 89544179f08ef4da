package net.lorlelio.deluxelib.entity;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.entity.ai.cortex.Cortex;
import net.lorlelio.deluxelib.entity.ai.cortex.CortexState;
import net.lorlelio.deluxelib.entity.ai.cortex.goal.CortexGoal;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Monster con cerebro {@link Cortex}: conduce el ciclo completo y expone los
 * detectores de contexto como {@code signal*} (daño, muerte, target, efecto),
 * además del sync de estado al cliente ({@link #syncedState()}).
 *
 * @param <E> el propio tipo del monster, garantizado por el genérico reflexivo:
 *            así el cerebro recibe el monster concreto ya tipado.
 * @param <S> las fases de comportamiento de este monster (enum vía {@link CortexState}).
 *
 * <p>El puente entre servidor y cliente es el {@code int} id sincronizado:
 * el servidor escribe el id del estado activo del FSM y el cliente lo resuelve
 * en {@link #syncedState()}.
 */
public abstract class CortexMonster<E extends CortexMonster<E, S>, S extends Enum<S> & CortexState>
        extends PathfinderMob
        implements Enemy {

    /**
     * Both keys are registered against CortexMonster.class, so every subclass shares these two
     * synced slots.
     */
    private static final EntityDataAccessor<Integer> CURRENT_STATE =
            SynchedEntityData.m_135353_(CortexMonster.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Boolean> DATA_IS_MOVING =
            SynchedEntityData.m_135353_(CortexMonster.class, EntityDataSerializers.f_135035_);

    /** Cerebro del monster, o {@code null} hasta que se registran los goals. */
    @Nullable
    private Cortex<E, S> cortex;

    /**
     * The enum constants are cached lazily on first use by syncedState().
     */
    private S[] stateValues;

    private final MovementHysteresis movementHysteresis = new MovementHysteresis();
    /**
     * This is a squared distance: 2.5E-7 corresponds to a displacement of 5.0E-4 per tick.
     */
    private static final double MOVE_EPSILON_SQR = 2.5E-7;

    protected CortexMonster(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean m_6149_() {
        return true;
    }

    /** Construye el cerebro del monster. Se invoca una vez, al registrar los goals. */
    protected abstract Cortex<E, S> buildCortex();

    /** Estado en el que debe arrancar el sync cliente antes de que el servidor conduzca el FSM. */
    protected abstract S defaultState();

    /** Goals propios adicionales (ataque cuerpo a cuerpo, mirada, etc.); el cerebro ya está metido en la prioridad 1. */
    protected void registerExtraGoals() {
    }

    /** Referencia al propio monster, ya tipada. */
    protected final E typedSelf() {
        @SuppressWarnings("unchecked")
        E self = (E) this;
        return self;
    }

    @Override
    protected void m_8099_() {
        // FloatGoal runs at priority 0, ahead of the brain at 1. The brain is built here, so it
        // stays null until the goals are registered, and every signal checks for null.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.cortex = buildCortex();
        this.f_21345_.m_25352_(1, new CortexGoal<>(typedSelf(), cortex));
        registerExtraGoals();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The synced state starts at defaultState's id, so the client resolves a valid state
        // before the server writes one.
        this.m_20088_().m_135372_(CURRENT_STATE, defaultState().id());
        this.m_20088_().m_135372_(DATA_IS_MOVING, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            // Vertiente servidor: el cerebro conduce, el sync se actualiza.
            if (cortex != null) {
                // The server writes the active state id every tick while the brain exists.
                this.m_20088_().m_135381_(CURRENT_STATE, cortex.activeStateId());
            }
            boolean moving = movementHysteresis.tick(this, MOVE_EPSILON_SQR);
            // The value is written only when it changes.
            if (moving != this.m_20088_().m_135370_(DATA_IS_MOVING)) {
                this.m_20088_().m_135381_(DATA_IS_MOVING, moving);
            }
        }
    }

    // --- Sync -----------------------------------------------------------------

    /** Estado de movimiento sincronizado, calculado en el servidor con histéresis. */
    public boolean isMoving() {
        return this.m_20088_().m_135370_(DATA_IS_MOVING);
    }

    /** Estado del servidor (fuente de verdad del FSM). */
    public S serverState() {
        // Without a brain, or when the brain has no active state, this falls back to defaultState.
        if (cortex == null) {
            return defaultState();
        }
        S state = cortex.activeState();
        return state != null ? state : defaultState();
    }

    /** Estado sincronizado (en el servidor es el estado real; en el cliente la réplica). */
    public S syncedState() {
        // An id that matches no constant resolves to defaultState.
        int id = this.m_20088_().m_135370_(CURRENT_STATE);
        for (S state : stateValues()) {
            if (state.id() == id) {
                return state;
            }
        }
        return defaultState();
    }

    private S[] stateValues() {
        if (stateValues == null) {
            // getDeclaringClass is used because an enum constant that has its own body has an
            // anonymous subclass; getClass on it would not give the enum type.
            stateValues = defaultState().getDeclaringClass().getEnumConstants();
        }
        return stateValues;
    }

    /** El cerebro, o {@code null} si aún no se ha construido. */
    @Nullable
    public Cortex<E, S> getCortex() {
        return cortex;
    }

    // --- Detectores de contexto (signal*) -------------------------------------

    @Override
    public boolean m_6469_(@NotNull DamageSource source, float amount) {
        // The brain is notified only when the base class accepted the damage, and only on the
        // server.
        boolean wasHurt = super.m_6469_(source, amount);
        if (wasHurt && !this.m_9236_().f_46443_ && cortex != null) {
            cortex.signalDamage(typedSelf(), source, amount);
        }
        return wasHurt;
    }

    @Override
    public void m_6667_(@NotNull DamageSource damageSource) {
        // Avisar al cerebro antes de morir, mientras la entidad aún existe.
        if (!this.m_9236_().f_46443_ && cortex != null) {
            cortex.signalDeath(typedSelf());
        }
        super.m_6667_(damageSource);
    }

    @Override
    protected void m_6153_() {
        // For Animatable monsters the animator handles the death tick, and the base death handling
        // is skipped entirely.
        if (this instanceof Animatable<?> animatable) {
            animatable.animator().tickDeath();
        } else {
            super.m_6153_();
        }
    }

    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // The old target is read before super replaces it, so the signal receives both the old and
        // the new target.
        LivingEntity previous = this.m_5448_();
        super.m_6710_(target);
        if (!this.m_9236_().f_46443_ && cortex != null) {
            cortex.signalTargetChange(typedSelf(), previous, target);
        }
    }

    @Override
    protected void m_142540_(@NotNull MobEffectInstance effectInstance, @Nullable Entity source) {
        // The brain is notified after super has handled the effect.
        super.m_142540_(effectInstance, source);
        if (!this.m_9236_().f_46443_ && cortex != null) {
            cortex.signalEffect(typedSelf(), effectInstance);
        }
    }
}
