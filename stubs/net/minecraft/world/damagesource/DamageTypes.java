// Stand-in for the host: DamageTypes, the kinds of damage the game deals here.
package net.minecraft.world.damagesource;

public class DamageTypes {
    public static final DamageType f_268515_ = new DamageType("generic");
    public static final DamageType f_268671_ = new DamageType("fall");
    public static final DamageType f_268464_ = new DamageType("player");
    public static final DamageType f_268566_ = new DamageType("mob");
    public static final DamageType f_268732_ = new DamageType("trident");
}
