// Stand-in for the host: ClientGamePacketListener, what the client does with what the server tells it.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Handlers here take the values as arguments, unlike Minecraft, where each listener method takes a
 * packet object.
 */
public interface ClientGamePacketListener {
    void handleAddEntity(EntityType<?> type, int id, UUID uuid, double x, double y, double z, float yRot, float xRot, float yHeadRot,
                         Map<Integer, Object> data);

    void handleMoveEntity(int id, double x, double y, double z, float yRot, float xRot, float yHeadRot, boolean onGround);

    void handleSetEntityData(int id, Map<Integer, Object> data);

    void handleRemoveEntity(int id);

    void handleSetPassengers(int vehicleId, List<Integer> passengerIds);

    void handleContainerSetSlot(int slot, ItemStack stack);

    void handleBlockUpdate(BlockPos pos, BlockState state);

    void handleSystemChat(Component message, boolean actionBar);
}
