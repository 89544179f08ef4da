package net.lorlelio.deluxelib.debug;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cableado del {@link MotionLog} a los eventos de Forge.
 *
 * <p>El tramo termina por tiempo, si la entidad vigilada sale del mundo, o al
 * apagar el servidor (el {@code END} se escribe igual). Solo el lado servidor.
 */
@Mod.EventBusSubscriber(modid = "deluxelib")
public final class MotionLogEvents {

    /** Un tick de servidor menos al presupuesto del tramo activo. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Each server tick fires both START and END. Filtering on END takes exactly one tick off
        // the budget per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MotionLog.tickBudget();
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Only entities leaving a server level end the run. Client copies share the id and are
        // ignored.
        if (event.getLevel().m_5776_()) {
            return;
        }
        MotionLog.stopIfWatching(event.getEntity().m_19879_());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The return value is ignored; stopping with no active run does nothing.
        MotionLog.stop();
    }

    private MotionLogEvents() {
    }
}
