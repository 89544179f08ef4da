// Stand-in for the host: LocalPlayer, the client's own player. Moves from its keyboard input (after Forge's
// MovementInputUpdateEvent) and tells the server where it is and where it looks.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    public Input f_108618_;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, String name) {
        super(level, name);
        this.minecraft = minecraft;
        this.f_108618_ = new KeyboardInput(minecraft.f_91066_);
    }

    @Override
    public void m_8107_() {
        if (f_108618_ instanceof KeyboardInput keyboard) keyboard.m_214106_(f_108618_.f_108573_);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        this.f_20900_ = f_108618_.f_108566_;
        this.f_20902_ = f_108618_.f_108567_;
        this.jumping = f_108618_.f_108572_;
        if (jumping && m_20096_()) m_6135_();
        m_7910_(0.1F);
        m_7023_(new net.minecraft.world.phys.Vec3(f_20900_, f_20901_, f_20902_));
        // The server player is moved directly through the local connection on every call, while
        // Minecraft sends a movement packet, and only when the position or rotation has changed.
        Connection connection = Connection.local();
        if (connection != null) {
            double x = m_20185_(), y = m_20186_(), z = m_20189_();
            float yRot = m_146908_(), xRot = m_146909_();
            connection.sendToServer(() -> {
                ServerPlayer server = connection.player();
                server.m_6034_(x, y, z);
                server.m_146922_(yRot);
                server.m_146926_(xRot);
                server.f_20885_ = yRot;
            });
        }
    }

    @Override
    public void m_213846_(Component message) {
        minecraft.f_91065_.addChat(message);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) minecraft.f_91065_.m_93063_(message, false);
        else minecraft.f_91065_.addChat(message);
    }
}
