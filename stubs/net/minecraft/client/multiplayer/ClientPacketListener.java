// Stand-in for the host: ClientPacketListener, applies what the server sent to the client's level and GUI.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Minecraft, whose handlers take packet objects and first move each one onto the client
 * thread, these take unpacked values and run on whichever thread calls them.
 */
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    @Override
    public void handleAddEntity(EntityType<?> type, int id, UUID uuid, double x, double y, double z, float yRot, float xRot,
                                float yHeadRot, Map<Integer, Object> data) {
        ClientLevel level = minecraft.f_91073_;
        Entity entity = type.m_20615_(level);
        if (entity == null) return;
        entity.m_20234_(id);
        entity.m_20084_(uuid);
        entity.m_7678_(x, y, z, yRot, xRot);
        if (entity instanceof LivingEntity living) {
            living.f_20885_ = yHeadRot;
            living.f_20886_ = yHeadRot;
            living.f_20883_ = yRot;
            living.f_20884_ = yRot;
        }
        entity.m_20088_().assignValues(data);
        level.m_104627_(id, entity);
    }

    @Override
    public void handleMoveEntity(int id, double x, double y, double z, float yRot, float xRot, float yHeadRot, boolean onGround) {
        Entity entity = minecraft.f_91073_.m_6815_(id);
        if (entity == null) return;
        entity.m_6453_(x, y, z, yRot, xRot, 3, false);
        entity.m_6853_(onGround);
        if (entity instanceof LivingEntity living) living.f_20885_ = yHeadRot;
    }

    @Override
    public void handleSetEntityData(int id, Map<Integer, Object> data) {
        Entity entity = minecraft.f_91073_.m_6815_(id);
        if (entity != null) entity.m_20088_().assignValues(data);
    }

    @Override
    public void handleRemoveEntity(int id) {
        minecraft.f_91073_.m_171642_(id, Entity.RemovalReason.DISCARDED);
    }

    /** The vehicle's riders are now exactly these (ids the client does not know are skipped). */
    @Override
    public void handleSetPassengers(int vehicleId, List<Integer> passengerIds) {
        Entity vehicle = minecraft.f_91073_.m_6815_(vehicleId);
        if (vehicle == null) return;
        vehicle.m_20153_();
        for (int id : passengerIds) {
            Entity passenger = minecraft.f_91073_.m_6815_(id);
            if (passenger != null) passenger.m_20329_(vehicle);
        }
    }

    @Override
    public void handleContainerSetSlot(int slot, ItemStack stack) {
        // The stack goes straight into the local player's inventory slot, while Minecraft's
        // handler also checks the packet's container id and state id.
        minecraft.f_91074_.m_150109_().m_6836_(slot, stack);
    }

    @Override
    public void handleBlockUpdate(BlockPos pos, BlockState state) {
        minecraft.f_91073_.m_46597_(pos, state);
    }

    @Override
    public void handleSystemChat(Component message, boolean actionBar) {
        if (actionBar) minecraft.f_91065_.m_93063_(message, false);
        else minecraft.f_91065_.addChat(message);
    }
}
