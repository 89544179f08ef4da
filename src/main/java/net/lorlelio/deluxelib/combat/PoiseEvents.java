package net.lorlelio.deluxelib.combat;

import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;

/**
 * The glue that makes {@link Staggerable} work with zero per-entity wiring: once an entity
 * implements the interface, its poise ticks, it takes poise damage when hit, and its
 * staggered damage multiplier is applied while staggered.
 */
@Mod.EventBusSubscriber(modid = "deluxelib")
public final class PoiseEvents {

    // Toggleable poise debug overlay flag.
    private static volatile boolean debugBars = false;

    private PoiseEvents() {}

    public static void toggleDebugBars() {
        debugBars = !debugBars;
    }

    public static boolean isDebugBars() {
        return debugBars;
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.@NotNull LivingTickEvent event) {
        // Client-side entities are skipped, so poise is only tracked on the server.
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.getEntity() instanceof Staggerable st) st.tickPoise();
    }

    @SubscribeEvent
    public static void onLivingHurt(@NotNull LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.getEntity() instanceof Staggerable st) {
            float amount = event.getAmount();
            // While staggering, scale incoming damage by the entity's staggered multiplier.
            if (st.isStaggered()) {
                float mult = st.staggeredDamageMultiplier();
                // Only the damage is scaled. The local amount keeps the pre-multiplier value, so
                // the poise weight is unaffected by the vulnerability window.
                if (mult != 1.0f) event.setAmount(event.getAmount() * mult);
            }
            // Poise weight comes from the pre-multiplier amount; an unweighted hit (0) applies nothing.
            float poise = WeaponPoise.forHit(event.getSource(), st, amount);
            // Only positive poise is applied, so a zero or negative weight never restarts the
            // regen delay.
            if (poise > 0) st.applyPoiseDamage(poise, event.getSource());
        }
    }

}
