// Stand-in for the host: LivingEntity. Health, damage with Forge's hurt/damage/death events, death ticking,
// attributes, effects, held items and walking/flying physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);

    private final AttributeMap attributes;
    private final List<MobEffectInstance> activeEffects = new ArrayList<>();
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public int f_20919_;
    public int f_20916_;
    public int f_19802_;
    public boolean f_20911_;
    public InteractionHand f_20912_;
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;
    protected boolean jumping;
    protected boolean f_20890_;
    private float lastHurt;
    private float speed;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        // With no attributes registered for the type, this stub falls back to the basic living
        // set; the game has no such fallback and fails.
        this.attributes = new AttributeMap(supplier != null ? supplier : m_21183_().m_22265_());
        m_21153_(m_21233_());
        this.f_20883_ = m_146908_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22280_);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_HEALTH_ID, 1.0F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128405_("DeathTime", f_20919_);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
        this.f_20919_ = tag.m_128451_("DeathTime");
    }

    // Health and damage

    public float m_21223_() {
        return this.f_19804_.m_135370_(DATA_HEALTH_ID);
    }

    public void m_21153_(float health) {
        this.f_19804_.m_135381_(DATA_HEALTH_ID, Mth.m_14036_(health, 0.0F, m_21233_()));
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public boolean m_21224_() {
        return m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && m_21223_() > 0.0F;
    }

    /**
     * Server only. Within 10 ticks of the last hit only the part of a stronger hit above it lands;
     * a hit that brings health to zero kills.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Armor, shields, fire resistance and Forge's attack event are skipped here; the game
        // checks them before any damage lands.
        if (m_9236_().f_46443_ || m_21224_()) return false;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            this.lastHurt = amount;
        } else {
            this.lastHurt = amount;
            this.f_19802_ = 20;
            m_6475_(source, amount);
            this.f_20916_ = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker != null) {
            double dx = attacker.m_20185_() - m_20185_();
            double dz = attacker.m_20189_() - m_20189_();
            m_147240_(0.4, dx, dz);
        }
        if (m_21224_()) m_6667_(source);
        return true;
    }

    protected void m_6475_(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        amount = damage.getAmount();
        // Between the two events the game reduces damage by armor, enchantments and absorption;
        // this stub passes the amount on unchanged.
        if (amount != 0.0F) m_21153_(m_21223_() - amount);
    }

    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || f_20890_) return;
        this.f_20890_ = true;
        // Unlike the game, death here drops no loot and credits no killer.
        m_9236_().m_7605_(this, (byte) 3);
    }

    public boolean m_6149_() {
        return false;
    }

    /** Twenty ticks after death the body is removed. */
    protected void m_6153_() {
        ++this.f_20919_;
        if (this.f_20919_ >= 20 && !m_9236_().m_5776_() && !m_213877_()) {
            m_9236_().m_7605_(this, (byte) 60);
            m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    /** Pushed away from the point (x, z) relative to this entity, less its knockback resistance. */
    public void m_147240_(double strength, double x, double z) {
        // Forge's knockback event is not posted here, so listeners cannot cancel or change the
        // push as they can in the game.
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        this.f_19812_ = true;
        Vec3 old = m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        m_20334_(old.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, old.f_82480_ / 2.0 + strength) : old.f_82480_,
                old.f_82481_ / 2.0 - push.f_82481_);
    }

    // Attributes and effects

    public double m_21133_(Attribute attribute) {
        return attributes.m_22181_(attribute);
    }

    public boolean m_7292_(MobEffectInstance effect) {
        return m_147207_(effect, null);
    }

    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        // Every effect is appended with no applicability check, even one already active; the game
        // keeps one instance per effect and merges a new one into it.
        activeEffects.add(effect);
        m_142540_(effect, source);
        return true;
    }

    protected void m_142540_(MobEffectInstance effect, Entity source) {
    }

    // Items and hands

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    public void m_6674_(InteractionHand hand) {
        this.f_20911_ = true;
        this.f_20912_ = hand;
    }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        this.useItem = stack;
        this.useItemRemaining = stack.m_41720_().m_8105_(stack);
    }

    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    /** Lets go of the item in use: the item decides what releasing it after that long does. */
    public void m_5810_() {
        if (!m_6117_()) return;
        ItemStack stack = useItem;
        this.useItem = ItemStack.f_41583_;
        stack.m_41720_().m_5551_(stack, m_9236_(), this, useItemRemaining);
        this.useItemRemaining = 0;
    }

    public float m_6100_() {
        return (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2F + 1.0F;
    }

    // Movement

    public float m_6113_() {
        return speed;
    }

    public void m_7910_(float speed) {
        this.speed = speed;
    }

    public void m_21564_(float zza) {
        this.f_20902_ = zza;
    }

    public void m_21567_(float yya) {
        this.f_20901_ = yya;
    }

    public void m_21570_(float xxa) {
        this.f_20900_ = xxa;
    }

    public void m_6862_(boolean jumping) {
        this.jumping = jumping;
    }

    protected void m_6135_() {
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_, 0.42, v.f_82481_);
        this.f_19812_ = true;
    }

    // Ticking

    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        // Running out of use time releases the item here; the game instead finishes the use
        // through the item's finishing hook, as when eating.
        if (m_6117_() && --useItemRemaining <= 0) m_5810_();
        m_8107_();
        m_6163_();
    }

    @Override
    public void m_6075_() {
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
        super.m_6075_();
        if (f_19802_ > 0) --f_19802_;
        if (f_20916_ > 0) --f_20916_;
        if (m_21224_()) m_6153_();
    }

    /** Turns the body: towards the head when standing, along the heading when moving. */
    protected void m_6163_() {
        Vec3 v = m_20184_();
        if (v.m_165925_() > 2.5E-7) {
            this.f_20883_ = m_146908_();
        }
        this.f_20885_ = this.f_20883_ + Mth.m_14036_(Mth.m_14118_(this.f_20883_, this.f_20885_), -75.0F, 75.0F);
    }

    public void m_8107_() {
        if (m_21224_()) {
            this.jumping = false;
            this.f_20900_ = 0.0F;
            this.f_20902_ = 0.0F;
        } else if (!m_9236_().f_46443_) {
            m_6140_();
        }
        if (jumping && m_20096_()) m_6135_();
        if (!m_9236_().f_46443_ && !m_20159_()) {
            m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
        } else if (m_20159_()) {
            m_6083_();
        }
    }

    protected void m_6140_() {
    }

    /** Walks with ground friction, or flies when gravity is off; falls otherwise. */
    public void m_7023_(Vec3 input) {
        // Ground friction is fixed at an ordinary block's; the game reads the block underfoot and
        // handles water, lava and gliding separately.
        float friction = m_20096_() ? 0.6F * 0.91F : 0.91F;
        float inputSpeed = m_20096_() ? m_6113_() * (0.21600002F / (friction * friction * friction))
                : 0.02F;
        m_19920_(inputSpeed, input);
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 v = m_20184_();
        double dy = v.f_82480_;
        if (!m_20068_()) dy -= 0.08;
        float vertical = m_20068_() ? 0.91F : 0.98F;
        m_20334_(v.f_82479_ * friction, dy * vertical, v.f_82481_ * friction);
    }
}
