// Stand-in for the host: DamageType, a named kind of damage.
package net.minecraft.world.damagesource;

public record DamageType(String f_268677_) {
}
