/*
 * Forge event handlers that keep PossessionManager's static map in step with the game: a player
 * with an entry takes zero damage, and entries are dropped when a possessed entity leaves a server
 * level, when its controlling player logs out, or when the server stops.
 */
package net.lorlelio.deluxelib.entity.possession;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cleanup and invulnerability for possession.
 */
@Mod.EventBusSubscriber(modid = "deluxelib")
public final class PossessionEvents {

    /** A player who is possessing an entity takes no damage. */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.getEntity() instanceof Player player && PossessionManager.isPossessing(player)) {
            event.setAmount(0);
        }
    }

    /** A possessed entity leaving the level (server side) ends its possession. */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Only the server-side departure ends possession; client-level events return early.
        if (event.getLevel().f_46443_) return;
        if (event.getEntity() instanceof Possessable possessable) {
            // Removes every player entry that points at this exact entity instance.
            PossessionManager.endFor(possessable);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the entry under this player's UUID; does nothing if the player had none.
        PossessionManager.end(event.getEntity());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The map is static, so clearing it keeps entries from one server run from carrying into
        // the next.
        PossessionManager.clear();
    }

    private PossessionEvents() {}
}
