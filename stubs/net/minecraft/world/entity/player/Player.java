// Stand-in for the host: Player. Inventory, abilities, stats, attacks, and messages shown to the player.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>((type, level) -> null, null, 0.6F, 1.8F, false);

    static {
        net.minecraft.world.entity.ai.attributes.DefaultAttributes.put(TYPE, m_36340_().m_22265_());
    }

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final Map<Stat<?>, Integer> stats = new HashMap<>();
    private final String name;
    protected int f_36093_;

    protected Player(Level level, String name) {
        super(TYPE, level);
        this.name = name;
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0);
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public String getScoreboardName() {
        return name;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : super.m_21120_(hand);
    }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.m_6836_(inventory.f_35977_, stack);
        else super.m_21008_(hand, stack);
    }

    public void m_36246_(Stat<?> stat) {
        stats.merge(stat, 1, Integer::sum);
    }

    /** How charged the next attack is: 0 just after one, 1 after five ticks. */
    public float m_36403_(float partialTick) {
        // Minecraft divides by 20 over the attack-speed attribute, not a fixed 5; the two agree
        // only at the default speed of 4.
        return Mth.m_14036_((f_36093_ + partialTick) / 5.0F, 0.0F, 1.0F);
    }

    /** Also touches the entities the player walks into. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        ++f_36093_;
        // Minecraft touches entities only while the player's health is above zero and it is not a
        // spectator.
        for (Entity entity : m_9236_().m_6443_(Entity.class, m_20191_().m_82377_(1.0, 0.5, 1.0), e -> e != this)) {
            entity.m_6123_(this);
        }
    }

    @Override
    protected void m_6153_() {
        ++this.f_20919_;
    }

    /** Hits an entity with the held item, as strong as the attack is charged; the charge starts again after the hit. */
    public void m_5706_(Entity target) {
        float damage = (float) m_21133_(Attributes.f_22281_) + m_21205_().m_41720_().getAttackDamageBonus();
        float scale = m_36403_(0.5F);
        // Minecraft adds critical hits, sweeping, knockback and enchantment damage on top of this
        // charge scaling.
        target.m_6469_(m_269291_().m_269075_(this), damage * (0.2F + scale * scale * 0.8F));
        f_36093_ = 0;
        m_6674_(InteractionHand.MAIN_HAND);
    }

    /** Uses (right-clicks) an entity. */
    public InteractionResult m_36157_(Entity target, InteractionHand hand) {
        return target.m_6096_(this, hand);
    }

    public abstract void m_213846_(Component message);

    public abstract void m_5661_(Component message, boolean actionBar);
}
