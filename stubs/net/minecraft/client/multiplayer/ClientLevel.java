// Stand-in for the host: ClientLevel, the client's copy of the server level, kept up to date by entity tracking.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension);
    }

    public void m_104627_(int id, Entity entity) {
        m_7967_(entity);
    }

    public void m_171642_(int id, Entity.RemovalReason reason) {
        Entity entity = m_6815_(id);
        if (entity != null) entity.m_142687_(reason);
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
