// Stand-in for the host: SoundEvents, the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /**
     * Not registered anywhere here, unlike the game's sound events.
     */
    public static final SoundEvent f_12346_ = SoundEvent.m_262824_(new ResourceLocation("item.shield.block"));
    public static final SoundEvent f_12347_ = SoundEvent.m_262824_(new ResourceLocation("item.shield.break"));
    public static final SoundEvent f_12520_ = SoundEvent.m_262824_(new ResourceLocation("item.trident.throw"));
    public static final SoundEvent f_11685_ = SoundEvent.m_262824_(new ResourceLocation("entity.arrow.hit"));
}
