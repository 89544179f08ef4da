package net.lorlelio.deluxelib.combat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.lorlelio.deluxelib.config.DeluxeServerConfig;
import net.lorlelio.deluxelib.entity.projectile.ThrownWeapon;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Data-driven poise-damage weighting.
 *
 * <p>Resolution order, first hit wins: a poise value staged on the target (see
 * {@link PoiseTracker#stagePoise(float)}) → for hits by non-player mobs, {@link MobPoise} off the
 * damage amount → the data table (JSON at {@code data/<namespace>/deluxelib/weapon_poise/}) and the
 * runtime {@link #register(ItemLike, float)} seam → the weapon-class fallback ladder
 * (axe / trident / sword / tool / unarmed), or {@link #RANGED} for projectiles.</p>
 *
 * <p><b>Charged attacks</b>: player melee values scale down to {@value #MIN_CHARGE_SCALE}x at the
 * weakest charge, so a barely-charged swing barely staggers.</p>
 */
public final class WeaponPoise {

    /** Bare hands and anything unclassified: barely chips the bar. */
    public static final float UNARMED = 2f;
    /** Digging tools. */
    public static final float TOOL = 3f;
    /** Projectiles. */
    public static final float RANGED = 3f;
    /** Swords: solid mid-weight. */
    public static final float SWORD = 4f;
    /**
     * Tridents sit between swords and axes.
     */
    public static final float TRIDENT = 5f;
    /** Axes: the heaviest class. */
    public static final float AXE = 7f;

    /** Weakest charge still staggers at a quarter of the full value. */
    private static final float MIN_CHARGE_SCALE = 0.25f;

    // Runtime registrations; explicit entries win over the class fallback.
    private static final Map<Item, Float> REGISTERED = new ConcurrentHashMap<>();

    private WeaponPoise() {}

    /** Attach a base stagger weight to an item. */
    public static void register(ItemLike item, float poise) {
        // Only 0 or more passes, and NaN fails the comparison. An explicit 0 marks an item as
        // never staggering.
        if (!(poise >= 0f)) { // also catches NaN
            throw new IllegalArgumentException("Weapon poise must be 0 or more, got " + poise);
        }
        REGISTERED.put(item.m_5456_(), poise);
    }

    /**
     * Poise to stage for a hit, consuming any {@linkplain PoiseTracker#stagePoise one-shot stage}.
     */
    public static float forHit(DamageSource source, Staggerable target, float amount) {
        // The stage is consumed first, so a forced value applies to exactly one hit even if mob
        // scaling would apply.
        float staged = target.poise().consumeStagedPoise();
        if (staged >= 0f) return staged;

        // Hits by non-player mobs scale with the damage dealt; everything else uses the
        // weapon value times the charge multiplier.
        if (source.m_7639_() instanceof LivingEntity && !(source.m_7639_() instanceof Player)) {
            return MobPoise.fromDamage(amount, DeluxeServerConfig.mobPoisePerDamage());
        }

        return baseFor(source) * chargeMultiplier(source);
    }

    /**
     * Poise for a hit without a damage amount: the staged weight if the target carries one,
     * otherwise the weapon value times charge. Never derived from {@link MobPoise}.
     */
    public static float forHit(DamageSource source, Staggerable target) {
        float staged = target.poise().consumeStagedPoise();
        if (staged >= 0f) return staged;
        return baseFor(source) * chargeMultiplier(source);
    }

    /**
     * Base poise without charge scaling: projectiles take the thrown weapon's value (falling back
     * to {@link #RANGED}) or {@link #RANGED}; living attackers key their main-hand item into the
     * data table / runtime registry, then weapon class; anything without an attacker entity reads 0.
     */
    public static float baseFor(DamageSource source) {
        if (isProjectile(source)) {
            // A thrown weapon reads its own stack's value and falls back to RANGED. Other
            // projectiles always get RANGED.
            return source.m_7640_() instanceof ThrownWeapon thrown
                    ? weaponValue(thrown.getWeaponStack(), RANGED) : RANGED;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            ItemStack stack = living.m_21205_();
            return weaponValue(stack, classValue(stack.m_41720_()));
        }
        // Sources without a living attacker, such as environmental damage, deal no poise.
        return 0f;
    }

    /** Data/registered value for the stack's item, or {@code fallback} when nothing defines one. */
    public static float weaponValue(ItemStack stack, float fallback) {
        Item item = stack.m_41720_();
        var id = ForgeRegistries.ITEMS.getKey(item);
        // Items without a registry id can only come from runtime registrations.
        if (id == null) {
            return REGISTERED.getOrDefault(item, fallback);
        }
        // The data table is given the registered value and the class fallback. How it ranks them
        // is decided by the table.
        return WeaponPoiseData.table().resolve(id.toString(),
                tag -> stack.m_204117_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(tag))),
                REGISTERED.get(item), fallback);
    }

    /**
     * Charge scaling for player melee attacks: 1.0 when fully charged, down to
     * {@value #MIN_CHARGE_SCALE} at no charge. Always 1.0 for projectiles and non-player attackers.
     */
    public static float chargeMultiplier(DamageSource source) {
        if (isProjectile(source)) return 1f; // no throw windup to charge
        if (source.m_7639_() instanceof Player player) {
            // Example: at half charge, 0.25 + 0.5 × 0.75 = 0.625 of the weapon value.
            float scale = Mth.m_14036_(player.m_36403_(0.5f), 0f, 1f);
            return Mth.m_14179_(scale, MIN_CHARGE_SCALE, 1f);
        }
        return 1f; // mob melee: no charge model
    }

    /** Weapon-class fallback ladder: axe > trident > sword > other tool > unarmed. */
    private static float classValue(Item item) {
        // The order matters when an item subclasses more than one class. Checking AxeItem before
        // DiggerItem keeps axes at 7.
        if (item instanceof AxeItem) return AXE;
        if (item instanceof TridentItem) return TRIDENT;
        if (item instanceof SwordItem) return SWORD;
        if (item instanceof DiggerItem) return TOOL;
        return UNARMED;
    }

    private static boolean isProjectile(DamageSource source) {
        // Caught either by the damage-type tag or by a Projectile as the direct entity.
        return source.m_269533_(DamageTypeTags.f_268524_) || source.m_7640_() instanceof Projectile;
    }
}
