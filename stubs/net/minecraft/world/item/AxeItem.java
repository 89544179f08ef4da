// Stand-in for the host: AxeItem.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(float attackDamage, Item.Properties properties) {
        super(attackDamage, properties);
    }
}
