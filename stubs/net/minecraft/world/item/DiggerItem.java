// Stand-in for the host: DiggerItem, a mining tool.
package net.minecraft.world.item;

public class DiggerItem extends TieredItem {
    public DiggerItem(float attackDamage, Item.Properties properties) {
        super(attackDamage, properties);
    }
}
