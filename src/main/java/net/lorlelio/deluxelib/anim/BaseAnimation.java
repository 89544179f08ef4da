package net.lorlelio.deluxelib.anim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.lorlelio.deluxelib.DeluxeLib;
import net.lorlelio.deluxelib.network.packet.AnimationSyncClientboundPacket;
import net.lorlelio.deluxelib.network.packet.AnimationSyncServerPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of an {@link Animation}.
 * <p>
 * Handles state management, lifecycle syncing, and callbacks. Extend this class for custom behaviors.
 */
public abstract class BaseAnimation implements Animation {

	private static final Logger log = LoggerFactory.getLogger(BaseAnimation.class);

	protected final String name;
	protected final AnimSource data;
	protected int durationTicks;
	protected final Loop loop;
	protected boolean canInterrupt = true;

	// configurable fields
	protected boolean blocksAdditive = false;

	protected boolean locksMovement = false;

	protected boolean hyperArmor = false;

	protected int blendInMs = -1;
	protected int blendOutMs = -1;
	protected float playbackSpeed = 1f;

	protected boolean grantsInvulnerability = false;
	protected int invulnStartTick = 0;
	protected int invulnTrailTicks = 0;

	protected int ticksRemaining = 0;
	protected boolean playing = false;

	protected MobAnimator<?> animator;
	@Nullable
	protected String nextAnimation = null;

	protected int tick = 0;
	protected final int priority;
	protected final int layer;

	protected Predicate<BaseAnimation> playCondition = a -> true;

	/** Timed, world-interacting sounds (footstep/whoosh/cast). */
	private final List<AnimSound> sounds = new ArrayList<>();

	/**
	 * Count of ticks actually spent playing this animation (0, 1, 2, …), independent of
	 * {@link #tick} which wraps at a loop boundary — the absolute clip timeline {@link AnimSound}
	 * fires against. Reset only when the animation starts.
	 */
	private int elapsedTicks;

	/** Execution context for frame-specific gameplay logic (damage/particles) */
	private final List<Consumer<LivingEntity>> startActions = new ArrayList<>();
	private final Map<Integer, List<Consumer<LivingEntity>>> frameEvents = new HashMap<>();

	public BaseAnimation(@NotNull String name, @NotNull AnimSource data, @NotNull Loop loop, int layer, int priority, float duration) {
		this.name = name;
		this.data = data;
		// Duration is given in seconds and truncated to whole ticks at 20 ticks per second, e.g.
		// 1.27s gives 25 ticks.
		this.durationTicks = (int) (duration * 20);
		this.loop = loop;
		this.layer = layer;
		this.priority = priority;
	}

	@NotNull
	public BaseAnimation blockAdditive() {
		this.blocksAdditive = true;
		return this;
	}

	/**
	 * Adds a timed sound fired at an absolute frame of this clip. Play one-shot weapon/world
	 * sounds from here so they line up with the swing/step.
	 */
	@NotNull
	public BaseAnimation sound(@NotNull AnimSound sound) {
		this.sounds.add(sound);
		return this;
	}

	/** Convenience for a one-shot sound at {@code frame} with default volume/pitch. */
	@NotNull
	public BaseAnimation sound(float frame, @NotNull SoundEvent event) {
		return sound(AnimSound.at(frame, event));
	}

	@NotNull
	public BaseAnimation locksMovement() {
		this.locksMovement = true;
		return this;
	}

	@NotNull
	public BaseAnimation hyperArmor() {
		this.hyperArmor = true;
		return this;
	}

	@NotNull
	public BaseAnimation blendInMs(int ms) {
		this.blendInMs = ms;
		return this;
	}

	@NotNull
	public BaseAnimation blendOutMs(int ms) {
		this.blendOutMs = ms;
		return this;
	}

	@NotNull
	public BaseAnimation playbackSpeed(float s) {
		this.playbackSpeed = s;
		return this;
	}

	@NotNull
	public BaseAnimation invulnerable() {
		this.grantsInvulnerability = true;
		this.invulnStartTick = 0;
		return this;
	}

	@NotNull
	public BaseAnimation invulnerableLastTicks(int ticks) {
		this.grantsInvulnerability = true;
		// Uses the duration at call time; a later setDurationTicks does not move the start tick.
		// Clamped so a window longer than the clip covers it all.
		this.invulnStartTick = Math.max(0, durationTicks - ticks);
		return this;
	}

	@NotNull
	public BaseAnimation invulnerableTrailTicks(int ticks) {
		this.invulnTrailTicks = Math.max(0, ticks);
		return this;
	}

	public boolean isInvulnerableActive() {
		// Compared against the wrapping tick, so in a repeating clip the window reopens on each
		// cycle.
		return playing && grantsInvulnerability && tick >= invulnStartTick;
	}

	@NotNull
	public BaseAnimation onStart(@NotNull Consumer<LivingEntity> action) {
		startActions.add(action);
		return this;
	}

	@NotNull
	public BaseAnimation onFrame(int atTick, @NotNull Consumer<LivingEntity> action) {
		frameEvents.computeIfAbsent(atTick, k -> new ArrayList<>()).add(action);
		return this;
	}

	public void attachAnimator(@NotNull MobAnimator<?> animator) {
		this.animator = animator;
		this.source().setEntity(animator.getEntity());
	}

	@Override
	public boolean canPlay() {
		return playCondition.test(this);
	}

	@Override
	public void tick(int tick) {
		if (!playing) return;

		// Animator may be null; in that case the animation is treated as server side.
		boolean clientSide = animator != null && animator.getEntity().m_9236_().f_46443_;

		// On the server a failed play condition ends an interruptible clip at once, before any
		// frame event or sound of this tick.
		if (!clientSide && !canPlay() && canInterrupt) {
			stop();
			return;
		}

		// fire frame events at current tick
		List<Consumer<LivingEntity>> events = frameEvents.get(this.tick);
		// Frame events are keyed by the wrapping tick, so in a repeating clip they fire again each
		// cycle, unlike once sounds.
		if (events != null && animator != null && !clientSide) {
			LivingEntity entity = animator.getEntity();
			events.forEach(e -> e.accept(entity));
		}

		// timed gameplay sounds (server-authoritative rebroadcast). Fired on the ELAPSED timeline
		// — not the wrapping this.tick — so they repeat in step with a REPEATING clip (the same
		// footstep on each stride) or fire exactly once for a PLAY_ONCE clip (e.g. a cast).
		// Skipped on the client; the server plays them for nearby players.
		if (!clientSide && !sounds.isEmpty() && animator != null) {
			tickSounds();
		}

		this.tick++;
		elapsedTicks++;

		// Reaching zero ends the cycle; a repeating clip continues only while the condition holds,
		// though the client never checks it and waits for the server stop instead.
		if (--ticksRemaining <= 0) {
			if (loop.repeats() && (clientSide || canPlay())) {
				restartCycle();
			} else {
				stop();
				triggerNextAnimation();
			}
		}
	}

	/**
	 * Plays every {@link AnimSound} whose frame falls in this single tick's window on the
	 * absolute clip timeline (see {@link #firesAt}), honoring each sound's condition. Server-side
	 * only; {@code playSound} rebroadcasts the sound to the players who should hear it.
	 */
	private void tickSounds() {
		// A zero-length clip has no timeline to place sounds on, and cycleOf would divide by zero.
		if (durationTicks <= 0) return;
		LivingEntity entity = animator.getEntity();

		for (AnimSound sound : sounds) {
			if (!firesAt(elapsedTicks, playbackSpeed, durationTicks, sound.frame(), sound.isOnce(), loop.repeats())) continue;
			if (!sound.allows(entity)) continue;
			sound.play(entity);
		}
	}

	/**
	 * Whether a sound keyed to absolute {@code frame} should play during the single tick that
	 * advances playback from offset {@code posFrom} to {@code posTo} — each measured in animation
	 * ticks scaled by playback speed. Repeating, non-once sounds fire once per cycle; otherwise
	 * only the occurrence in cycle 0 fires.
	 *
	 * <p>Pure and static so it can be verified without entities.
	 */
	static boolean firesAt(int elapsedTicks, float playbackSpeed, int durationTicks, float frame, boolean once, boolean repeats) {
		if (durationTicks <= 0) return false;

		// Half-open window [posFrom, posTo): each sound fires exactly once as the playhead
		// sweeps forward.
		double posFrom = elapsedTicks * (double) playbackSpeed;
		double posTo = (elapsedTicks + 1) * (double) playbackSpeed;

		long cycle = cycleOf(frame, posFrom, durationTicks);
		// Precedence is (!once && repeats) || cycle == 0: once sounds and PLAY_ONCE clips may fire
		// only in cycle 0.
		if (!once && repeats || cycle == 0) {
			double occurrence = frame + cycle * (double) durationTicks;
			return occurrence >= posFrom && occurrence < posTo;
		}
		return false;
	}

	/**
	 * Smallest cycle index {@code >= 0} whose occurrence {@code frame + cycle × durationTicks} is
	 * at or after {@code posFrom}. Because the callers use a half-open window {@code [posFrom,
	 * posTo)}, only the 1st found occurrence can fire — so this is also the canonical fire cycle.
	 */
	static long cycleOf(float frame, double posFrom, int durationTicks) {
		// Example: frame 5, duration 20, posFrom 26 gives ceil(21/20) = 2, next occurrence at 45.
		// Clamped to 0 for positions before the first occurrence.
		long cycle = (long) Math.ceil((posFrom - frame) / durationTicks);
		return Math.max(0, cycle);
	}

	protected final void restartCycle() {
		// Unlike startInternal, elapsedTicks is not reset, so sounds keep running on the absolute
		// timeline across cycles.
		ticksRemaining = getDuration();
		tick = 0;
	}

	@Override
	public void start() {
		if (playing) return;

		// Syncs before starting locally; the packet carries the next animation so the other side
		// can chain it.
		syncPlay(animator.getEntity(), name, nextAnimation);
		startInternal();
	}

	/**
	 * Stops without sending a packet, for changes that arrived over the network.
	 */
	public void stopInternal() {
		if (!playing) return;

		if (MobAnimator.DEBUG && animator != null) {
			LivingEntity e = animator.getEntity();
			log.info("[DLXANIM] {} e{} t{} STOP  {} (at anim tick {})",
					e.m_9236_().f_46443_ ? "C" : "S", e.m_19879_(), e.f_19797_, name, this.tick);
		}
		playing = false;

		// Stop AnimationState timeline
		source().m_216973_();

		// The trail is armed only if the stop happens once the invulnerability window has opened,
		// and lasts from the entity's current age.
		if (grantsInvulnerability && invulnTrailTicks > 0 && animator != null && tick >= invulnStartTick) {
			animator.armInvulnerabilityTrail(animator.getEntity().f_19797_ + invulnTrailTicks);
		}
	}

	/**
	 * Starts without sending a packet. elapsedTicks is reset here only, so once sounds can fire
	 * again on a new start.
	 */
	public void startInternal() {
		if (playing) return;

		if (MobAnimator.DEBUG && animator != null) {
			LivingEntity e = animator.getEntity();
			log.info("[DLXANIM] {} e{} t{} START {}",
					e.m_9236_().f_46443_ ? "C" : "S", e.m_19879_(), e.f_19797_, name);
		}
		playing = true;
		ticksRemaining = getDuration();
		tick = 0;
		elapsedTicks = 0;

		// Start AnimationState timeline at the entity's current age.
		if (animator != null) {
			// Starting the vanilla state at the entity's age keeps the client render time in line
			// with the tick counter.
			source().m_216977_(animator.getEntity().f_19797_);

			if (!startActions.isEmpty() && !animator.getEntity().m_9236_().f_46443_) {
				// run the start actions (server side only)
				LivingEntity entity = animator.getEntity();
				startActions.forEach(a -> a.accept(entity));
			}
		} else {
			// Without an animator there is no entity age, so the timeline restarts at zero.
			source().reset();
		}
	}

	@Override
	public void stop() {
		if (!playing) return;
		syncStop(animator.getEntity());
		stopInternal();
	}

	protected void triggerNextAnimation() {
		if (nextAnimation != null && animator != null) {
			// Looked up by name at chain time; the next one starts only if it is idle and its
			// condition passes.
			Animation next = animator.getByName(nextAnimation);

			if (!next.isPlaying() && next.canPlay()) {
				next.start();
			}
		}
	}

	public void syncPlay(@NotNull LivingEntity entity, @NotNull String name, @Nullable String next) {
		// The client asks the server to start; the server tells every player in the level.
		if (entity.m_9236_().f_46443_) {
			// client - request server to start animation
			DeluxeLib.NETWORK.sendToServer(new AnimationSyncServerPacket(entity.m_19879_(), name, false, next));

		} else {
			// server - broadcast to all clients to start animation
			DeluxeLib.NETWORK.sendToPlayersInLevel(
					(ServerLevel) entity.m_9236_(),
					new AnimationSyncClientboundPacket(entity.m_19879_(), name, false, next));
		}
	}

	public void syncStop(@NotNull LivingEntity entity) {
		if (entity.m_9236_().f_46443_) {
			// client - request server to stop animation
			DeluxeLib.NETWORK.sendToServer(new AnimationSyncServerPacket(entity.m_19879_(), name, true, null));

		} else {
			// server - broadcast to all clients to stop animation
			DeluxeLib.NETWORK.sendToPlayersInLevel(
					(ServerLevel) entity.m_9236_(),
					new AnimationSyncClientboundPacket(entity.m_19879_(), name, true, null));
		}
	}

	@Override
	@NotNull
	public AnimSource source() {
		return data;
	}

	@Override
	public int getLayer() {
		return layer;
	}

	public int getDuration() {
		return durationTicks;
	}

	@Override
	public boolean canInterrupt() {
		return canInterrupt;
	}

	// GENERATED GETTERS \\
	public String getName() {
		return this.name;
	}

	public AnimSource getData() {
		return this.data;
	}

	public int getDurationTicks() {
		return this.durationTicks;
	}

	public Loop getLoop() {
		return this.loop;
	}

	public boolean isCanInterrupt() {
		return this.canInterrupt;
	}

	public boolean isBlocksAdditive() {
		return this.blocksAdditive;
	}

	public boolean isLocksMovement() {
		return this.locksMovement;
	}

	public boolean isHyperArmor() {
		return this.hyperArmor;
	}

	public int getBlendInMs() {
		return this.blendInMs;
	}

	public int getBlendOutMs() {
		return this.blendOutMs;
	}

	public float getPlaybackSpeed() {
		return this.playbackSpeed;
	}

	public boolean isGrantsInvulnerability() {
		return this.grantsInvulnerability;
	}

	public int getInvulnStartTick() {
		return this.invulnStartTick;
	}

	public int getInvulnTrailTicks() {
		return this.invulnTrailTicks;
	}

	public int getTicksRemaining() {
		return this.ticksRemaining;
	}

	public boolean isPlaying() {
		return this.playing;
	}

	public MobAnimator<?> getAnimator() {
		return this.animator;
	}

	@Nullable
	public String getNextAnimation() {
		return this.nextAnimation;
	}

	public int getTick() {
		return this.tick;
	}

	public int getPriority() {
		return this.priority;
	}

	public Predicate<BaseAnimation> getPlayCondition() {
		return this.playCondition;
	}

	public List<Consumer<LivingEntity>> getStartActions() {
		return this.startActions;
	}

	public Map<Integer, List<Consumer<LivingEntity>>> getFrameEvents() {
		return this.frameEvents;
	}

	public BaseAnimation setDurationTicks(int durationTicks) {
		this.durationTicks = durationTicks;
		return this;
	}

	public BaseAnimation setCanInterrupt(boolean canInterrupt) {
		this.canInterrupt = canInterrupt;
		return this;
	}

	public BaseAnimation setBlocksAdditive(boolean blocksAdditive) {
		this.blocksAdditive = blocksAdditive;
		return this;
	}

	public BaseAnimation setLocksMovement(boolean locksMovement) {
		this.locksMovement = locksMovement;
		return this;
	}

	public BaseAnimation setHyperArmor(boolean hyperArmor) {
		this.hyperArmor = hyperArmor;
		return this;
	}

	public BaseAnimation setTicksRemaining(int ticksRemaining) {
		this.ticksRemaining = ticksRemaining;
		return this;
	}

	public BaseAnimation setPlaying(boolean playing) {
		this.playing = playing;
		return this;
	}

	public BaseAnimation setAnimator(MobAnimator<?> animator) {
		this.animator = animator;
		return this;
	}

	public BaseAnimation setNextAnimation(@Nullable String nextAnimation) {
		this.nextAnimation = nextAnimation;
		return this;
	}

	public BaseAnimation setTick(int tick) {
		this.tick = tick;
		return this;
	}

	public BaseAnimation setPlayCondition(Predicate<BaseAnimation> playCondition) {
		this.playCondition = playCondition;
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof BaseAnimation)) return false;
		final BaseAnimation other = (BaseAnimation) o;
		if (!other.canEqual(this)) return false;
		final Object this$name = this.getName();
		final Object other$name = other.getName();
		// Identity is by name only, so two animations with one name count as equal in sets and
		// maps.
		if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof BaseAnimation;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $name = this.getName();
		result = result * PRIME + ($name == null ? 43 : $name.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "BaseAnimation(name=" + this.getName() + ", durationTicks=" + this.getDurationTicks() + ", loop=" + this.getLoop() + ", playing=" + this.isPlaying() + ", nextAnimation=" + this.getNextAnimation() + ", tick=" + this.getTick() + ", priority=" + this.getPriority() + ", layer=" + this.getLayer() + ")";
	}
}
