// Stand-in for the host: Items, the vanilla items the launcher and tests use (registered by Bootstrap).
package net.minecraft.world.item;

public class Items {
    public static final Item f_41852_ = Item.f_41371_;
    public static final Item f_42383_ = new SwordItem(5.0F, new Item.Properties());
    public static final Item f_42386_ = new AxeItem(8.0F, new Item.Properties());
    public static final Item f_42713_ = new TridentItem(new Item.Properties());
    public static final Item f_42398_ = new Item(new Item.Properties());
}
