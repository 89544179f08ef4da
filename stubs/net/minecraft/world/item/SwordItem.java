// Stand-in for the host: SwordItem.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    public SwordItem(float attackDamage, Item.Properties properties) {
        super(attackDamage, properties);
    }
}
