// Stand-in for the host: TridentItem.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) {
        // The game's trident also has 250 durability; this one has none.
        super(properties.m_41487_(1));
    }

    @Override
    public float getAttackDamageBonus() {
        return 8.0F;
    }
}
