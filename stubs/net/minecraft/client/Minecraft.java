// Stand-in for the host: Minecraft, the client. A tick reads what the server sent, handles the key bindings (attack,
// use, pick, through Forge's InteractionKeyMappingTriggered; F5 cycles the camera type, 1-9 select the hotbar slot)
// and ticks the level; a frame draws the level once.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.joml.Vector3f;

public class Minecraft {
    private static Minecraft instance;
    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_;
    public final Gui f_91065_ = new Gui();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public EntityHitResult f_91077_;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private EntityModelSet entityModels = new EntityModelSet(Map.of());
    private Entity cameraEntity;
    private float frameTime;
    private final Map<RenderType, Drawn> lastFrame = new LinkedHashMap<>();

    /** How many vertices a render type drew, and where the last one went. */
    public record Drawn(int vertices, Vector3f lastVertex) {
    }

    public Minecraft() {
        instance = this;
        this.f_91063_ = new GameRenderer(this);
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public static boolean m_91085_() {
        return false;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public void setEntityModels(EntityModelSet entityModels) {
        this.entityModels = entityModels;
    }

    public Entity m_91288_() {
        return cameraEntity;
    }

    public void m_91118_(Entity entity) {
        this.cameraEntity = entity;
    }

    public float m_91296_() {
        return frameTime;
    }

    /** What each render type drew in the last frame. */
    public Map<RenderType, Drawn> lastFrame() {
        return lastFrame;
    }

    public void tick() {
        Connection connection = Connection.local();
        if (connection != null) connection.handleClientbound();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91073_ != null && f_91074_ != null) {
            pick();
            // Key bindings are handled even with a screen set in f_91080_; the game skips them
            // while a screen is open.
            handleKeybinds(connection);
            f_91073_.setGameTime(f_91073_.m_46467_() + 1);
            f_91073_.tickEntities();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** The entity under the crosshair, within 3 blocks. */
    private void pick() {
        Entity viewer = cameraEntity != null ? cameraEntity : f_91074_;
        Vec3 eye = viewer.m_146892_();
        Vec3 end = eye.m_82549_(viewer.m_20252_(1.0F).m_82490_(3.0));
        EntityHitResult best = null;
        // Only entities are searched here; the game also traces blocks, so an entity behind a
        // block is not picked there.
        for (Entity entity : f_91073_.m_6443_(Entity.class, new AABB(eye, end).m_82400_(1.0), e -> e != viewer && e != f_91074_)) {
            var at = entity.m_20191_().m_82371_(eye, end);
            if (at.isPresent() && (best == null || eye.m_82557_(at.get()) < eye.m_82557_(best.m_82450_()))) {
                best = new EntityHitResult(entity, at.get());
            }
        }
        this.f_91077_ = best;
    }

    private boolean triggered(int button, KeyMapping mapping) {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(button, mapping, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            if (event.shouldSwingHand()) f_91074_.m_6674_(InteractionHand.MAIN_HAND);
            return false;
        }
        return true;
    }

    private void handleKeybinds(Connection connection) {
        while (f_91066_.f_92096_.m_90859_()) {
            if (!triggered(0, f_91066_.f_92096_)) continue;
            f_91074_.m_6674_(InteractionHand.MAIN_HAND);
            if (f_91077_ != null && connection != null) {
                int id = f_91077_.m_82443_().m_19879_();
                connection.sendToServer(() -> {
                    ServerPlayer player = connection.player();
                    Entity target = player.m_9236_().m_6815_(id);
                    if (target != null) player.m_5706_(target);
                });
            }
        }
        // Only counted presses act here, with the main hand alone and never on blocks; the game
        // repeats use every 4 ticks while the key is held, also tries the off hand, and falls back
        // to the held item when an entity interaction does nothing.
        while (f_91066_.f_92095_.m_90859_()) {
            if (!triggered(1, f_91066_.f_92095_) || connection == null) continue;
            if (f_91077_ != null) {
                int id = f_91077_.m_82443_().m_19879_();
                connection.sendToServer(() -> {
                    ServerPlayer player = connection.player();
                    Entity target = player.m_9236_().m_6815_(id);
                    if (target != null) player.m_36157_(target, InteractionHand.MAIN_HAND);
                });
            } else {
                connection.sendToServer(() -> {
                    ServerPlayer player = connection.player();
                    player.m_21205_().m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
                });
            }
        }
        // Only the Forge event fires; the game then picks the block or entity under the crosshair
        // into the hotbar.
        while (f_91066_.f_92097_.m_90859_()) {
            triggered(2, f_91066_.f_92097_);
        }
        while (f_91066_.keyTogglePerspective.m_90859_()) {
            CameraType[] types = CameraType.values();
            f_91066_.m_92157_(types[(f_91066_.m_92176_().ordinal() + 1) % types.length]);
        }
        for (int i = 0; i < 9; i++) {
            int slot = i;
            while (f_91066_.keyHotbarSlots[slot].m_90859_()) {
                f_91074_.m_150109_().f_35977_ = slot;
                if (connection != null) connection.sendToServer(() -> connection.player().m_150109_().f_35977_ = slot);
            }
        }
        if (!f_91066_.f_92095_.m_90857_() && connection != null) {
            connection.sendToServer(() -> connection.player().m_5810_());
        }
    }

    /** One frame: Forge's render tick around drawing the level, then what was drawn is kept for {@link #lastFrame}. */
    public void renderFrame(float partialTick) {
        this.frameTime = partialTick;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        f_91063_.m_109093_(partialTick);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
        var buffers = renderBuffers.m_110104_();
        lastFrame.clear();
        buffers.drawn().forEach((type, builder) -> {
            if (builder.vertexCount() > 0) lastFrame.put(type, new Drawn(builder.vertexCount(), builder.lastVertex()));
        });
        buffers.m_109911_();
    }
}
