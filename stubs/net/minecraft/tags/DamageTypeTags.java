// Stand-in for the host: DamageTypeTags, with the damage types each tag holds.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public class DamageTypeTags {
    private static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE = ResourceKey.m_135788_(new ResourceLocation("damage_type"));
    public static final TagKey<DamageType> f_268524_ = TagKey.m_203882_(DAMAGE_TYPE, new ResourceLocation("is_projectile"));
    /**
     * Fixed: only trident counts as projectile; the game loads tag members from data packs.
     */
    private static final Map<TagKey<DamageType>, Set<DamageType>> MEMBERS = Map.of(f_268524_, Set.of(DamageTypes.f_268732_));

    public static boolean contains(TagKey<DamageType> tag, DamageType type) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(type);
    }
}
