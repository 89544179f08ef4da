// Stand-in for the host: TieredItem, a tool or weapon with a melee damage bonus.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final float attackDamage;

    public TieredItem(float attackDamage, Item.Properties properties) {
        super(properties.m_41487_(1));
        this.attackDamage = attackDamage;
    }

    @Override
    public float getAttackDamageBonus() {
        return attackDamage;
    }
}
