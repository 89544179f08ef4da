package net.lorlelio.deluxelib.item;

import net.lorlelio.deluxelib.entity.projectile.ThrownWeapon;
import net.minecraft.core.Position;
import net.minecraft.core.dispenser.AbstractProjectileDispenseBehavior;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Shared use-and-throw behaviour for thrown weapons: right-click to wind up, hold past a short
 * threshold, release to throw. Also provides a dispenser behaviour that launches the weapon.
 *
 * <p>What actually spawns in the world is {@link #createThrown} and {@link #createDispensed},
 * which each subclass supplies. The {@code protected} tuning hooks have trident-like defaults and
 * can be overridden where a weapon should move differently.
 */
public abstract class ThrownWeaponItem extends Item {

    protected ThrownWeaponItem(final Properties properties) {
        super(properties);
    }

    /**
     * Spawns the in-flight projectile when the player releases the draw. Dispenser launches go
     * through {@link #createDispensed} instead.
     */
    protected abstract ThrownWeapon createThrown(final Level level, final LivingEntity shooter,
                                                 final ItemStack stack);

    /**
     * Spawns the projectile for the dispenser case, where there is no shooter.
     */
    protected abstract ThrownWeapon createDispensed(final Level level, final Position pos,
                                                    final ItemStack stack);

    /**
     * How many use-ticks ({@link #m_8105_}{@code - remaining}) must pass before releasing actually
     * throws, rather than just cancelling the draw.
     */
    protected int throwThresholdTicks() {
        return 10;
    }

    /**
     * The velocity passed to the projectile's shoot-from-rotation call.
     */
    protected float throwVelocity() {
        return 2.5F;
    }

    /**
     * The inaccuracy passed to the projectile's shoot-from-rotation call.
     */
    protected float throwInaccuracy() {
        return 1.0F;
    }

    /**
     * The throw sound, played once at the projectile's position.
     */
    protected SoundEvent throwSound() {
        return SoundEvents.f_12520_;
    }

    @Override
    public UseAnim m_6164_(final ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public int m_8105_(final ItemStack stack) {
        // 72000 ticks makes the use effectively unbounded; release, not expiry, ends the draw.
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player,
                                                      final InteractionHand hand) {
        final ItemStack item = player.m_21120_(hand);
        // Starting use here is what later leads to the release callback with the remaining ticks.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(item);
    }

    @Override
    public void m_5551_(@NotNull final ItemStack stack, @NotNull final Level level, @NotNull final LivingEntity entityLiving,
                        final int timeLeft) {
        if (!(entityLiving instanceof final Player player)) {
            return;
        }

        // timeHeld counts ticks since use began, because timeLeft counts down from the 72000 use
        // duration; e.g. timeLeft 71985 gives 15 held ticks, enough to throw at the default
        // threshold of 10.
        final int timeHeld = m_8105_(stack) - timeLeft;
        // Releasing before the threshold only cancels the draw: no stat, no projectile, no stack
        // change.
        if (timeHeld < throwThresholdTicks()) {
            return;
        }

        // The threshold check runs on both sides, but only the server spawns the projectile, plays
        // the sound and shrinks the stack.
        if (level.f_46443_) {
            return;
        }

        player.m_36246_(Stats.f_12982_.m_12902_(this));
        final boolean infiniteAmmo = player.m_150110_().f_35937_;
        // The projectile is given a copy, so shrinking the held stack afterwards does not change
        // the item the projectile carries.
        ItemStack copy = stack.m_41777_();

        final ThrownWeapon thrown = createThrown(level, player, copy);
        thrown.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, throwVelocity(), throwInaccuracy());

        // With infinite ammo the stack is never consumed, so pickup is limited to creative
        // players.
        if (infiniteAmmo) {
            thrown.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
        } else {
            thrown.f_36705_ = AbstractArrow.Pickup.ALLOWED;
        }

        level.m_7967_(thrown);
        level.m_6263_(null, thrown.m_20185_(), thrown.m_20186_(), thrown.m_20189_(), throwSound(), SoundSource.PLAYERS, 1.0F, 1.0F);
        // Shrinking comes last, after the copy has been handed to the projectile.
        if (!infiniteAmmo) {
            stack.m_41774_(1);
        }
    }

    /**
     * A dispenser behaviour that launches a single copy of the stack through
     * {@link #createDispensed}.
     */
    public DispenseItemBehavior dispenseBehavior() {
        return new AbstractProjectileDispenseBehavior() {
            @Override
            protected Projectile m_6895_(final Level level, final Position pos, final ItemStack stack) {
                // Only one item is split off the dispenser's stack per launch.
                final ThrownWeapon dispensedWeapon = createDispensed(level, pos, stack.m_255036_(1));
                // Dispensed weapons can always be picked up, because there is no shooter whose
                // creative mode could apply.
                dispensedWeapon.f_36705_ = AbstractArrow.Pickup.ALLOWED;
                return dispensedWeapon;
            }
        };
    }
}
