package net.lorlelio.deluxelib.anim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.BiConsumer;

import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Animation lifecycle and state for a single mob: layered playback, death, stagger,
 * invulnerability and walk selection. Not thread-safe.
 */
public class MobAnimator<T extends LivingEntity> {
    private static final Logger log = LoggerFactory.getLogger(MobAnimator.class);
    public static final boolean DEBUG = Boolean.getBoolean("deluxelib.animDebug");
    /**
     * Both overrides are no-ops, so ticking or resetting a source that has nothing behind it does
     * nothing.
     */
    public static final AnimSource EMPTY_SOURCE = new AnimSource(() -> null) {
        @Override
        @Contract(pure = true)
        public void m_216977_(int tickCount) {

        }
        @Override
        @Contract(pure = true)
        public void m_216973_() {

        }
    };
    public final static BaseAnimation EMPTY = NullAnimation.INSTANCE;
    public final T entity;
    /**
     * Keyed by layer id; insertion order is registration order, which is the order tick() walks
     * the layers.
     */
    public final Map<Integer, BlendLayer> layers = new LinkedHashMap<>();

    // Walk-role index: role name -> animation definition.
    public final Map<String, Object> walkRegistry = new LinkedHashMap<>();

    public String currentWalkName = null;
    public float walkSpeedModifier = 1.0f;

    /**
     * Per-tick walk-role selector (set by the mob via {@link #setWalkSelector}). Runs at the
     * end of every {@link #tick}, after the layers have been updated. Default: no-op.
     */
    public BiConsumer<T, MobAnimator<T>> walkSelector = (entity, animator) -> {};

    /**
     * Trailing invulnerability: the entity tick until which the entity counts as
     * invulnerable independently of any animation playing
     * ({@link #armInvulnerabilityTrail} arms it).
     */
    public int invulnerableUntilTick = 0;

    // Death animations: one playable entry is picked at random per death, and the mob is
    // removed once its duration has passed.
    public final List<String> deathAnimations = new ArrayList<>();
    @Nullable public String currentDeathAnimation = null;

    // Stagger ("stun") animations: one playable entry is picked at random when a stagger
    // starts; the mob counts as staggering for that animation's duration.
    public final List<String> staggerAnimations = new ArrayList<>();
    public int staggeredUntilTick = 0;
    // Hyper armor: a stagger requested while it is active is deferred and started by
    // tickStagger() once the armor ends.
    public boolean pendingStagger = false;
    // A falling death animation plays while airborne. On landing, in water or after the
    // timeout, the impact animation plays and the death timer counts from its start.
    public static final int FALLING_DEATH_TIMEOUT_TICKS = 200;
    @Nullable public String fallingDeathAnimation = null;
    @Nullable public String fallingImpactAnimation = null;
    public int impactStartDeathTime = 0; // entity death time when the impact began

    public MobAnimator(T entity) {
        this.entity = entity;
    }

    @Contract("_ -> this")
    public @NotNull MobAnimator<T> register(Animation @NotNull ...anims) {
        for (Animation anim : anims) {
            int layerId = anim.getLayer();
            // A layer is created the first time one of its animations is registered.
            BlendLayer layer = layers.computeIfAbsent(layerId, BlendLayer::new);
            // A second animation with the same name on the same layer replaces the first. Across
            // layers, getByName returns the one on the earliest-registered layer.
            layer.anims.put(anim.getName(), anim);
            if (anim instanceof BaseAnimation base) base.attachAnimator(this);
        }
        return this;
    }

    /**
     * Registers death-role animations; they are made non-interruptible.
     */
    @Contract("_ -> this")
    public @NotNull MobAnimator<T> registerDeath(Animation @NotNull ...anims) {
        register(anims);
        for (Animation anim : anims) {
            deathAnimations.add(anim.getName());
            if (anim instanceof BaseAnimation base) base.setCanInterrupt(false);
        }
        return this;
    }

    /**
     * Registers a falling death: {@code fall} plays while airborne, then {@code impact}
     * plays once the mob lands and counts down the death timer.
     *
     * @param fall animation played while falling
     * @param impact landing animation, played after the mob meets the ground
     */
    @Contract("_, _ -> this")
    public @NotNull MobAnimator<T> registerFallingDeath(@NotNull Animation fall, @NotNull Animation impact) {
        // The fall animation goes into the death pool, so startDeathAnimation can pick it at
        // random like any other death.
        registerDeath(fall);
        // The impact animation is kept out of deathAnimations, so it is never picked at random; it
        // only starts through tickFallingDeathTransition.
        register(impact);
        if (impact instanceof BaseAnimation base) base.setCanInterrupt(false);
        fallingDeathAnimation = fall.getName();
        fallingImpactAnimation = impact.getName();
        return this;
    }

    /**
     * Registers stagger ("stun")-role animations; they are made non-interruptible and one is
     * picked at random when a stagger starts.
     */
    @Contract("_ -> this")
    public @NotNull MobAnimator<T> registerStagger(Animation @NotNull ...anims) {
        register(anims);
        for (Animation anim : anims) {
            staggerAnimations.add(anim.getName());
            if (anim instanceof BaseAnimation base) base.setCanInterrupt(false);
        }
        return this;
    }

    @Contract("_, _ -> this")
    public @NotNull MobAnimator<T> registerWalk(String name, @NotNull AnimSource data) {
        walkRegistry.put(name, data.definition());
        return this;
    }

    /**
     * Throws for an unknown name. play, stop, isPlaying and the death and stagger pickers all pass
     * that exception on.
     */
    public @NotNull Animation getByName(String name) {
        for (BlendLayer layer : layers.values()) {
            Animation anim = layer.anims.get(name);
            if (anim != null) return anim;
        }
        throw new NoSuchElementException("Animation not found: " + name);
    }

    public @NotNull Animation get(@NotNull Animation animation) {
        return getByName(animation.getName());
    }

    /**
     * An id with no layer gives EMPTY, never null.
     */
    public @NotNull Animation getCurrent(int layer) {
        BlendLayer l = layers.get(layer);
        return l != null ? l.current() : EMPTY;
    }

    public @Nullable Object getWalkDefinition(String name) {
        return walkRegistry.get(name);
    }

    // === Tick ===

    public void tick(int tickCount) {
        ProfilerFiller profiler = entity.m_9236_().m_46473_();
        profiler.m_6180_("mobAnimator");
        for (BlendLayer layer : layers.values()) {
            profiler.m_6180_("layer" + layer.id);

            // 1. tick anims
            for (Animation anim : layer.anims.values()) {
                // Only animations already playing are advanced; ones stopped here can be restarted
                // by step 2 in the same tick.
                if (!anim.isPlaying()) continue;
                profiler.m_6180_(anim.getName());
                anim.tick(tickCount);
                profiler.m_7238_();
            }

            // 2. Auto-restart stopped repeating animations (never death animations), skipped
            // while the layer's current animation has a priority at least theirs.
            for (Animation anim : layer.anims.values()) {
                if (anim.isPlaying()) continue;
                if (!(anim instanceof BaseAnimation base)) continue;
                if (!base.getLoop().repeats() || !anim.canPlay() || deathAnimations.contains(anim.getName())) continue;

                Animation current = layer.current();
                if (current != EMPTY && current.getPriority() >= base.getPriority()) continue;

                profiler.m_6180_(anim.getName());
                anim.start();
                // Ticked right after starting so the restarted animation advances this tick
                // instead of sitting a tick behind.
                anim.tick(tickCount);
                profiler.m_7238_();
            }

            profiler.m_7238_();
        }

        profiler.m_6180_("walkAnim");
        // Walk-role selection, every tick.
        walkSelector.accept(entity, this);
        profiler.m_7238_();

        profiler.m_7238_();
    }

    // === Death ===

    /** True when this mob has death animations registered. */
    public boolean hasDeathAnimations() {
        return !deathAnimations.isEmpty();
    }

    /**
     * Enters the death state: plays a random playable death animation (server side only).
     * Called from {@link LivingDeathEvent}.
     */
    public void startDeathAnimation() {
        // Nothing changes when no death animations are registered, so deathDurationTicks then
        // falls back to 20 ticks.
        if (deathAnimations.isEmpty() || entity.m_9236_().f_46443_) return;
        // Only pick death animations that can currently play.
        List<String> eligible = new ArrayList<>(deathAnimations.size());
        for (String name : deathAnimations) {
            if (getByName(name).canPlay()) eligible.add(name);
        }
        // With no playable entry, currentDeathAnimation stays null and the death lasts the 20-tick
        // default.
        if (eligible.isEmpty()) return;
        // The index is drawn from 0 to size - 1 with the entity's own random source.
        String chosen = eligible.get(entity.m_217043_().m_188503_(eligible.size()));
        this.currentDeathAnimation = chosen;
        play(getByName(chosen));
    }

    /**
     * Called every death tick. Advances the entity's death time and, on the server, removes
     * the entity (with the death event byte 60) once the death duration has passed.
     */
    public void tickDeath() {
        // Death time is advanced on both sides; the return that follows keeps the transition and
        // removal logic on one side only.
        entity.f_20919_++;
        if (entity.m_9236_().m_5776_()) return;

        tickFallingDeathTransition();

        int duration = deathDurationTicks();

        // Example: impact begins at death time 30 and lasts 40 ticks, so removal comes at death
        // time 71. The removal check guards against removing an entity twice.
        if (entity.f_20919_ >= duration && !entity.m_213877_()) {
            entity.m_9236_().m_7605_(entity, (byte) 60);
            entity.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    /**
     * Switches from the falling death animation to the impact animation once the entity is
     * on the ground, in water, or the timeout has passed.
     */
    private void tickFallingDeathTransition() {
        // Runs only while the fall animation is the current death animation; once the impact takes
        // over, this returns at once.
        if (currentDeathAnimation == null || !currentDeathAnimation.equals(fallingDeathAnimation)) return;
        boolean landed = entity.m_20096_()
                || entity.m_20069_()
                || entity.f_20919_ >= FALLING_DEATH_TIMEOUT_TICKS;
        if (!landed) return;

        currentDeathAnimation = fallingImpactAnimation;
        // Recorded so the impact's full length is counted from here, not from the start of the
        // death.
        impactStartDeathTime = entity.f_20919_;
        play(getByName(fallingImpactAnimation)); // also stops the still-playing fall (equal priority displaces)
    }

    private int deathDurationTicks() {
        // No death animation is playing: a fixed 20-tick death.
        if (currentDeathAnimation == null) return 20;
        if (currentDeathAnimation.equals(fallingDeathAnimation)) {
            // Still falling: the timeout plus headroom.
            return FALLING_DEATH_TIMEOUT_TICKS + 20;
        }
        if (getByName(currentDeathAnimation) instanceof BaseAnimation base) {
            // The impact animation counts from when it began; +1 for the removal tick.
            int start = currentDeathAnimation.equals(fallingImpactAnimation)
                    ? impactStartDeathTime : 0;
            // Example: for a non-falling death with duration 40, the start is 0 and removal comes
            // at death time 41.
            return start + base.getDuration() + 1;
        }
        return 20;
    }

    // Extends the trailing entity-level invulnerability window; never shortens it.
    public void armInvulnerabilityTrail(int untilTick) {
        // A shorter or equal value is ignored, so overlapping arms keep the latest end.
        if (untilTick > invulnerableUntilTick) invulnerableUntilTick = untilTick;
    }

    public boolean isInvulnerable() {
        // Animation-driven first, trailing window second — see armInvulnerabilityTrail.
        for (BlendLayer layer : layers.values())
            for (Animation anim : layer.anims.values())
                if (anim instanceof BaseAnimation base && base.isInvulnerableActive()) return true;
        // The bound is exclusive. Example: an untilTick of 100 covers ticks up to 99.
        return entity.f_19797_ < invulnerableUntilTick;
    }

    /**
     * True while any playing animation declares hyper armor.
     */
    public boolean isHyperArmorActive() {
        for (BlendLayer l : layers.values())
            for (Animation anim : l.anims.values())
                if (anim.isPlaying() && anim instanceof BaseAnimation base && base.isHyperArmor())
                    return true;
        return false;
    }

    // === Stagger ===

    public boolean isStaggering() {
        // The bound is exclusive, like the invulnerability trail.
        return entity.f_19797_ < staggeredUntilTick;
    }

    /**
     * Requests a stagger (server side). While hyper armor is active the stagger is deferred
     * until {@link #tickStagger} finds the armor ended.
     */
    public boolean requestStagger() {
        if (entity.m_9236_().f_46443_ || staggerAnimations.isEmpty()) return false;
        if (isHyperArmorActive()) {
            // Only the flag is set. Several requests under the same armor collapse into one
            // deferred stagger.
            pendingStagger = true;
            return false;
        }
        return startStagger();
    }

    /**
     * Starts a deferred stagger once hyper armor has ended; drops it if the entity is dying.
     */
    public boolean tickStagger() {
        // Checked before the side and armor checks, so a dying entity never keeps a stagger
        // queued.
        if (entity.m_21224_()) {
            pendingStagger = false;
            return false;
        }
        if (entity.m_9236_().f_46443_ || !pendingStagger || isHyperArmorActive()) return false;
        return startStagger();
    }

    public boolean startStagger() {
        if (staggerAnimations.isEmpty() || entity.m_9236_().f_46443_) return false;
        // Cleared before the pick, so a deferred stagger with no playable entry is dropped, not
        // retried.
        pendingStagger = false;
        List<String> eligible = new ArrayList<>(staggerAnimations.size());
        for (String name : staggerAnimations) {
            if (getByName(name).canPlay()) eligible.add(name);
        }
        if (eligible.isEmpty()) return false;
        String chosen = eligible.get(entity.m_217043_().m_188503_(eligible.size()));
        Animation anim = getByName(chosen);
        // Animations that are not a BaseAnimation count as 30 ticks.
        int dur = anim instanceof BaseAnimation base ? base.getDuration() : 30;
        // Set before play. If play refuses, the entity still counts as staggering for that time.
        staggeredUntilTick = entity.f_19797_ + dur;
        play(anim);
        return true;
    }

    // === Public API ===

    /**
     * Plays an animation on its layer.
     * <p>
     * Every playing animation on the layer whose priority is {@code <=} the candidate's is
     * stopped via {@link Animation#stop()} before the candidate starts. Returns false when
     * the layer is missing, the animation is the empty one, cannot play, or is already
     * playing.
     */
    public boolean play(@NotNull Animation animation) {
        Animation anim = getByName(animation.getName());
        int layerId = anim.getLayer();
        BlendLayer layer = layers.get(layerId);

        // An animation that is already playing is not restarted; the call returns false.
        if (layer == null || anim == EMPTY || !anim.canPlay() || anim.isPlaying()) return false;

        for (Animation a : layer.anims.values()) {
            // Equal priority also displaces. Higher-priority animations keep playing, and the
            // candidate still starts alongside them.
            if (a.isPlaying() && a.getPriority() <= anim.getPriority()) {
                a.stop();
            }
        }

        anim.start();
        return true;
    }

    public boolean stop(@NotNull Animation animation) {
        Animation anim = getByName(animation.getName());
        if (anim != EMPTY && anim.isPlaying()) {
            anim.stop();
            return true;
        }
        return false;
    }

    @Contract(mutates = "this")
    public void setWalk(String name, float speed) {
        this.currentWalkName = name;
        this.walkSpeedModifier = speed;
    }

    // === State queries ===

    /**
     * Tick of a registered animation, by name — or -1 when it is not a
     * {@link BaseAnimation}.
     */
    public int getAnimationTick(@NotNull String name) {
        Animation anim = getByName(name);
        return anim instanceof BaseAnimation base ? base.getTick() : -1;
    }

    public boolean isPlaying(@NotNull String name) {
        return getByName(name).isPlaying();
    }

    public boolean isCurrent(@NotNull Animation anim) {
        Animation current = getCurrent(anim.getLayer());
        // The EMPTY check keeps NullAnimation from ever counting as current.
        return current != EMPTY && current == anim;
    }

    public boolean isAdditiveBlocked() {
        return layers.values().stream().map(BlendLayer::current)
                .anyMatch(a -> a instanceof BaseAnimation base && base.isBlocksAdditive());
    }

    /**
     * True while any layer's current animation locks movement
     * ({@link BaseAnimation#isLocksMovement}).
     */
    public boolean isMovementLocked() {
        return layers.values().stream().map(BlendLayer::current)
                .anyMatch(a -> a instanceof BaseAnimation base && base.isLocksMovement());
    }

    public boolean isAnyPlaying(@NotNull Animation... anims) {
        // Empty arguments give false. Any name not registered throws.
        return Arrays.stream(anims).anyMatch(anim -> getByName(anim.getName()).isPlaying());
    }

    public void resetAll() {
        for (BlendLayer layer : layers.values()) {
            for (Animation anim : layer.anims.values()) {
                if (anim instanceof BaseAnimation base) {
                    // The flags are cleared and the source is reset before stop(), so stop runs on
                    // an animation already marked as not playing.
                    base.setPlaying(false);
                    base.setTicksRemaining(0);
                    base.setTick(0);
                    AnimSource data = base.source();
                    data.reset();
                    data.m_216973_();
                    base.stop();
                }
            }
        }
    }

    // === Accessors ===

    public T getEntity() {
        return entity;
    }

    public Map<Integer, BlendLayer> getLayers() {
        return layers;
    }

    public Map<String, Object> getWalkRegistry() {
        return walkRegistry;
    }

    public BiConsumer<T, MobAnimator<T>> getWalkSelector() {
        return walkSelector;
    }

    public List<String> getDeathAnimations() {
        return deathAnimations;
    }

    public @Nullable String getCurrentDeathAnimation() {
        return currentDeathAnimation;
    }

    public List<String> getStaggerAnimations() {
        return staggerAnimations;
    }

    public boolean isPendingStagger() {
        return pendingStagger;
    }

    public @Nullable String getFallingDeathAnimation() {
        return fallingDeathAnimation;
    }

    public @Nullable String getFallingImpactAnimation() {
        return fallingImpactAnimation;
    }

    public int getImpactStartDeathTime() {
        return impactStartDeathTime;
    }

    public String getCurrentWalkName() {
        return currentWalkName;
    }

    public float getWalkSpeedModifier() {
        return walkSpeedModifier;
    }

    public void setWalkSelector(BiConsumer<T, MobAnimator<T>> walkSelector) {
        this.walkSelector = walkSelector;
    }

    public int getInvulnerableUntilTick() {
        return invulnerableUntilTick;
    }

    public int getStaggeredUntilTick() {
        return staggeredUntilTick;
    }

    // === Forge event hooks ===

    // Animatable entities register their animations on joining a level, tick their animator
    // every living tick, and start a death animation when they die on the server.
    @Mod.EventBusSubscriber(modid = "deluxelib")
    private static final class Events {

        private Events() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }

        /**
         * Registers the animations of an animatable entity when it joins a level.
         */
        @SubscribeEvent
        public static void onEntityJoinLevel(@NotNull EntityJoinLevelEvent event){
            if (event.getEntity() instanceof Animatable<?> animatable) {
                // The exception is printed, not rethrown, so one entity failing to register does
                // not break the join event for others.
                try {
                    animatable.registerAnimations();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @SubscribeEvent
        public static void onLivingTick(LivingEvent.@NotNull LivingTickEvent event){
            if (event.getEntity() instanceof Animatable<?> animatable) {
                // Runs on every living tick on both sides, using the entity's tick count as the
                // animation clock.
                animatable.animator().tick(event.getEntity().f_19797_);
            }
        }

        /**
         * At LOWEST this handler runs after all others. Because canceled events are not delivered
         * to it by default, a canceled death starts no animation.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onLivingDeath(@NotNull LivingDeathEvent event){
            if (event.getEntity().m_9236_().f_46443_) return;
            if (event.getEntity() instanceof Animatable<?> animatable) {
                animatable.animator().startDeathAnimation();
            }
        }
    }

}
