// Stand-in for the host: DamageSources, the factory of a level's damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * A new source each call; the game keeps one cached source for these.
     */
    public DamageSource m_269341_() {
        return new DamageSource(DamageTypes.f_268515_);
    }

    public DamageSource m_268989_() {
        return new DamageSource(DamageTypes.f_268671_);
    }

    public DamageSource m_269075_(Player player) {
        return new DamageSource(DamageTypes.f_268464_, player);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(DamageTypes.f_268566_, mob);
    }

    public DamageSource m_269418_(Entity trident, Entity owner) {
        return new DamageSource(DamageTypes.f_268732_, trident, owner);
    }
}
