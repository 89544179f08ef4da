// Stand-in for the host: ClientGamePacketListener, what the client does with what the server tells it.
package net.minecraft.network.protocol.game;

import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

public interface ClientGamePacketListener {
    void handleAddEntity(EntityType<?> type, int id, UUID uuid, double x, double y, double z, float yRot, float xRot, float yHeadRot,
                         Map<Integer, Object> data);

    void handleMoveEntity(int id, double x, double y, double z, float yRot, float xRot, float yHeadRot, boolean onGround);

    void handleSetEntityData(int id, Map<Integer, Object> data);

    void handleRemoveEntity(int id);

    void handleSystemChat(Component message, boolean actionBar);
}
