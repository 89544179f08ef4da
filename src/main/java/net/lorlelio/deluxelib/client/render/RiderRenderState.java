/*
 * A hand-off between RiderPassengerLayer, which marks a passenger's UUID just before drawing it,
 * and the Pre listener, which removes the mark and lets that draw through. A concurrent key set is
 * used for the marks.
 */
package net.lorlelio.deluxelib.client.render;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
final class RiderRenderState {

    private static final Set<UUID> PENDING = ConcurrentHashMap.newKeySet();

    private RiderRenderState() {
    }

    static void markPending(UUID passengerId) {
        PENDING.add(passengerId);
    }

    static boolean consumePending(UUID passengerId) {
        // True only if the mark was present, so one mark allows exactly one draw.
        return PENDING.remove(passengerId);
    }
}
