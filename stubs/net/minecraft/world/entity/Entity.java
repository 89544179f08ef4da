// Stand-in for the host: Entity. Position, velocity, rotation and riding; moves with block collisions in its level.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    public int f_19797_;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public float f_19859_;
    public float f_19860_;
    public boolean f_19862_;
    public boolean f_19863_;
    public boolean f_19812_;
    public float f_19789_;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean noGravity;
    private boolean inWater;
    private Entity.RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private AABB bb;
    private double[] lerpTarget;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public CompoundTag m_20240_(CompoundTag tag) {
        // Writes only the subclass data; the game also writes position, motion, rotation, UUID and
        // other base fields first.
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        // Reads only the subclass data, with none of the base fields the game restores.
        m_7378_(tag);
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    public Component m_7755_() {
        return Component.m_237115_(type.m_20675_());
    }

    // Position and movement

    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public double m_20188_() {
        return position.f_82480_ + m_20192_();
    }

    public float m_20192_() {
        return m_20206_() * 0.85F;
    }

    public Vec3 m_146892_() {
        return new Vec3(m_20185_(), m_20188_(), m_20189_());
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(position);
    }

    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        float half = m_20205_() / 2.0F;
        this.bb = new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    /** Places the entity and its last-tick position and rotation, as a spawn or teleport does. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
    }

    public AABB m_20191_() {
        return bb;
    }

    public float m_20205_() {
        return type.m_20680_();
    }

    public float m_274421_() {
        return 0.6F;
    }

    public float m_20206_() {
        return type.m_20678_();
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
        this.f_19812_ = true;
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public float m_5675_(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.m_14179_(partialTick, f_19859_, yRot);
    }

    public float m_5686_(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.m_14179_(partialTick, f_19860_, xRot);
    }

    /** The unit vector the entity looks along. */
    public Vec3 m_20252_(float partialTick) {
        return Vec3.m_82498_(m_5686_(partialTick), m_5675_(partialTick));
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean m_20069_() {
        // Always false: nothing here sets the flag, which the game updates from fluids every tick.
        return inWater;
    }

    public void m_183634_() {
        this.f_19789_ = 0.0F;
    }

    public double m_20238_(Vec3 pos) {
        return position.m_82557_(pos);
    }

    public double m_20275_(double x, double y, double z) {
        return m_20238_(new Vec3(x, y, z));
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.m_20182_());
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    /**
     * Moves by the given offset, stopped by solid blocks one axis at a time (y, then x, then z), and
     * records the collisions and whether the entity now stands on something.
     */
    public void m_6478_(MoverType type, Vec3 movement) {
        AABB box = bb;
        // Collides y, then x, then z, and never steps up onto a block; the game's collision tries
        // the larger horizontal axis first and steps up to the entity's step height.
        double dy = level.clipAxis(box, 1, movement.f_82480_);
        box = box.m_82386_(0, dy, 0);
        double dx = level.clipAxis(box, 0, movement.f_82479_);
        box = box.m_82386_(dx, 0, 0);
        double dz = level.clipAxis(box, 2, movement.f_82481_);
        this.f_19862_ = dx != movement.f_82479_ || dz != movement.f_82481_;
        this.f_19863_ = dy != movement.f_82480_;
        this.onGround = f_19863_ && movement.f_82480_ < 0.0;
        m_6034_(position.f_82479_ + dx, position.f_82480_ + dy, position.f_82481_ + dz);
        if (onGround) {
            if (f_19789_ > 0.0F) m_142535_(f_19789_, 1.0F, m_269291_().m_268989_());
            this.f_19789_ = 0.0F;
        } else if (dy < 0.0) {
            this.f_19789_ -= (float) dy;
        }
        Vec3 v = deltaMovement;
        m_20334_(dx != movement.f_82479_ ? 0.0 : v.f_82479_, dy != movement.f_82480_ ? 0.0 : v.f_82480_,
                dz != movement.f_82481_ ? 0.0 : v.f_82481_);
    }

    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /** Adds input, turned by the entity's yaw and scaled by speed, to its velocity. */
    public void m_19920_(float speed, Vec3 input) {
        double lengthSqr = input.m_82556_();
        if (lengthSqr < 1.0E-7) return;
        Vec3 scaled = (lengthSqr > 1.0 ? input.m_82541_() : input).m_82490_(speed);
        float sin = Mth.m_14031_(yRot * ((float) Math.PI / 180F));
        float cos = Mth.m_14089_(yRot * ((float) Math.PI / 180F));
        m_20256_(deltaMovement.m_82520_(scaled.f_82479_ * cos - scaled.f_82481_ * sin, scaled.f_82480_,
                scaled.f_82481_ * cos + scaled.f_82479_ * sin));
    }

    // Ticking and removal

    public void m_8119_() {
        m_6075_();
    }

    public void m_6075_() {
        // Only the previous-position, rotation and age bookkeeping of the game's base tick runs
        // here: no fire, water, portal or air updates.
        this.f_19854_ = m_20185_();
        this.f_19855_ = m_20186_();
        this.f_19856_ = m_20189_();
        this.f_19860_ = xRot;
        this.f_19859_ = yRot;
        this.f_19797_++;
        if (lerpTarget != null) {
            m_6034_(lerpTarget[0], lerpTarget[1], lerpTarget[2]);
            m_146922_((float) lerpTarget[3]);
            m_146926_((float) lerpTarget[4]);
            this.lerpTarget = null;
        }
    }

    /** Where the server says the entity now is; a client entity moves there on its next tick. */
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        // Steps and teleport are ignored and the entity jumps to the target on its next tick,
        // where a game client entity closes the gap over the given steps.
        this.lerpTarget = new double[]{x, y, z, yRot, xRot};
    }

    /** A player touching this entity (picking an arrow up, say). */
    public void m_6123_(net.minecraft.world.entity.player.Player player) {
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public void m_142687_(Entity.RemovalReason reason) {
        if (removalReason != null) return;
        this.removalReason = reason;
        m_20153_();
        m_8127_();
        level.removeEntity(this, reason);
    }

    public void m_146870_() {
        m_142687_(Entity.RemovalReason.DISCARDED);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // Plays even for a silent entity; the game skips sounds when the entity is silent.
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
    }

    public SoundSource m_5720_() {
        return SoundSource.NEUTRAL;
    }

    // Riding

    public boolean m_20329_(Entity vehicle) {
        // Refuses while already riding, where the game dismounts from the old vehicle first, and
        // skips the game's checks that the vehicle accepts this passenger.
        if (vehicle == this || this.vehicle != null) return false;
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            this.vehicle = null;
        }
    }

    public void m_20153_() {
        for (Entity passenger : List.copyOf(passengers)) passenger.m_8127_();
    }

    public List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    public Entity m_20202_() {
        return vehicle;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    public LivingEntity m_6688_() {
        return null;
    }

    /** Keeps a passenger on top of its vehicle. */
    public void m_6083_() {
        m_20256_(Vec3.f_82478_);
        if (vehicle != null) {
            m_6034_(vehicle.m_20185_(), vehicle.m_20186_() + vehicle.m_20206_() * 0.75, vehicle.m_20189_());
        }
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(),
                m_7755_().getString(), id, m_20185_(), m_20186_(), m_20189_());
    }
}
