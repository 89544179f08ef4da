/*
 * Shared base for the client tests: it creates two test entity types, puts a cube renderer for
 * each into the client's renderer map, and offers helpers to read the last frame, find a server
 * entity's client copy, list drawn overlays and set held items on both sides. After every test,
 * resetClient releases keys and removes the entities. It also puts the camera, view, position and
 * held item back. Possessed and Percher implement the possession and perching interfaces with
 * synced ids that read -1 when nobody controls or hosts them.
 */
package net.lorlelio.deluxelib.client;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.entity.perch.PerchPlacement;
import net.lorlelio.deluxelib.entity.perch.Perchable;
import net.lorlelio.deluxelib.entity.possession.Possessable;
import net.lorlelio.deluxelib.entity.possession.PossessionInput;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;

/**
 * Client-side tests: small mobs built on the library's interfaces, a plain cube renderer to draw them (registered
 * into the client's dispatcher as a mod's renderer would be), and a clean client after each test.
 */
abstract class ClientGameTest extends GameTest {

    /**
     * Created once when the class loads, before the static block below puts renderers for them in
     * the client.
     */
    static final EntityType<Possessed> POSSESSED = type("client_possessed", Possessed::new, 0.8F, 0.8F, Mob.m_21552_().m_22265_());
    static final EntityType<Percher> PERCHER = type("client_percher", Percher::new, 0.5F, 0.5F, Mob.m_21552_().m_22265_());
    static final ResourceLocation POSSESSED_TEXTURE = texture("possessed");
    static final ResourceLocation PERCHER_TEXTURE = texture("percher");
    static final ResourceLocation STEVE = new ResourceLocation("textures/entity/player/wide/steve.png");

    static {
        // Puts the renderer straight into the client's map keyed by entity type, so these mobs
        // draw without going through a registration event.
        client().m_91290_().f_114362_.put(POSSESSED, new CubeRenderer<>(POSSESSED_TEXTURE));
        client().m_91290_().f_114362_.put(PERCHER, new CubeRenderer<>(PERCHER_TEXTURE));
    }

    static ResourceLocation texture(String name) {
        return new ResourceLocation("deluxelibtest", "textures/entity/" + name + ".png");
    }

    /** What the last frame drew with this texture, or null. */
    static Minecraft.Drawn drawn(ResourceLocation texture) {
        // Matches entries whose render type's texture equals the given one; if several match, the
        // first in the frame's iteration order wins, and no match gives null.
        return client().lastFrame().entrySet().stream()
                .filter(e -> e.getKey().textureLocation().filter(texture::equals).isPresent())
                .map(Map.Entry::getValue).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    static <T extends Entity> T onClient(T serverEntity) {
        // Looks up the client level by the server entity's id; the unchecked cast assumes that id
        // names the same kind of entity on both sides.
        return (T) client().f_91073_.m_6815_(serverEntity.m_19879_());
    }

    static List<String> overlays() {
        return client().f_91063_.drawnOverlays();
    }

    static void holdOnBothSides(ItemStack client, ItemStack server) {
        // The client stack goes to the client's player and the server stack to the server's, each
        // at index 0, so tests can give the two sides different items.
        client().f_91074_.m_150109_().m_6836_(0, client);
        player().m_150109_().m_6836_(0, server);
    }

    /** Ends what a test left: its mobs (so possession and perching end), keys, camera, view and held item. */
    @AfterEach
    void resetClient() {
        // Releases every key these tests hold down, so a held key cannot drive the next test.
        for (String key : List.of("W", "H", "KP_8")) GAME.execute("key " + key + " up");
        client().f_91074_.m_8127_();
        // Copied into a list first, so entities are not removed while the level's own collection
        // is being iterated.
        List<Entity> entities = new java.util.ArrayList<>();
        level().m_104735_().forEach(entities::add);
        // Server players are skipped so the test player survives; removing the mobs is what ends
        // possession and perching.
        entities.forEach(e -> { if (!(e instanceof ServerPlayer)) e.m_146870_(); });
        // Ticks so the removals take effect before the camera is set back to the player.
        tick(2);
        client().f_91066_.m_92157_(CameraType.FIRST_PERSON);
        client().m_91118_(client().f_91074_);
        client().f_91074_.m_7678_(0, 0, 0, 0, 0);
        GAME.execute("look 0 0");
        // The same item on both sides, so the next test starts from matching inventories.
        holdOnBothSides(new ItemStack(Items.f_42383_), new ItemStack(Items.f_42383_));
    }

    /** A mob a player can take control of; the server side keeps the last input it was given. */
    static class Possessed extends PathfinderMob implements Possessable {
        /**
         * Synced id of the controlling player, -1 for none; the client reads control through
         * getControllerId.
         */
        private static final EntityDataAccessor<Integer> CONTROLLER = SynchedEntityData.m_135353_(Possessed.class, EntityDataSerializers.f_135028_);
        UUID owner;
        PossessionInput lastInput;

        Possessed(EntityType<? extends Possessed> type, Level level) {
            super(type, level);
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            // Defined after super's own data, so the default -1 is in place before any read.
            f_19804_.m_135372_(CONTROLLER, -1);
        }

        @Override
        public int getControllerId() {
            return f_19804_.m_135370_(CONTROLLER);
        }

        @Override
        public void setControlState(PossessionInput input, float forward, float strafe) {
            // Only the latest input is kept; forward and strafe are ignored.
            lastInput = input;
        }

        @Override
        public boolean tryStartPossession(ServerPlayer player) {
            // Always accepts and stores the player's id, so any use makes that player the
            // controller.
            f_19804_.m_135381_(CONTROLLER, player.m_19879_());
            return true;
        }

        @Override
        public void stopPossession() {
            // Back to -1, the value the tests read as released.
            f_19804_.m_135381_(CONTROLLER, -1);
        }

        @Override
        public UUID getOwnerUUID() {
            // null until a test sets owner.
            return owner;
        }
    }

    /** A small mob that perches on a player's right arm. */
    static class Percher extends PathfinderMob implements Perchable {
        /**
         * One placement shared by every Percher.
         */
        static final PerchPlacement PLACEMENT = new PerchPlacement(0.4F, 1.4F, 0.1F, -1.2F, 0.3F, 0.2F,
                0.3F, -0.2F, -0.5F, 0, 0, 0, 0.5F, 1.0F);
        private static final EntityDataAccessor<Integer> HOST = SynchedEntityData.m_135353_(Percher.class, EntityDataSerializers.f_135028_);
        /**
         * Read by renderPerchedInFirstPerson; a test can flip it on one mob.
         */
        boolean inFirstPerson = true;

        Percher(EntityType<? extends Percher> type, Level level) {
            super(type, level);
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            f_19804_.m_135372_(HOST, -1);
        }

        void perchOn(Entity host) {
            // null clears the host to -1; otherwise the host's id is stored and synced.
            f_19804_.m_135381_(HOST, host == null ? -1 : host.m_19879_());
        }

        @Override
        public int getPerchTargetId() {
            return f_19804_.m_135370_(HOST);
        }

        @Override
        public void tryStopPerching(ServerPlayer player) {
            // Stops perching for whoever asks; the player is not checked.
            perchOn(null);
        }

        @Override
        public PerchPlacement perchPlacement() {
            return PLACEMENT;
        }

        @Override
        public boolean renderPerchedInFirstPerson() {
            return inFirstPerson;
        }
    }

    /** A renderer as a mod would write one: a living renderer drawing one 8-pixel cube with its texture. */
    static class CubeRenderer<T extends LivingEntity> extends LivingEntityRenderer<T, CubeModel<T>> {
        private final ResourceLocation texture;

        CubeRenderer(ResourceLocation texture) {
            // A context built from the client's renderer dispatcher, the same one the static block
            // registers into.
            super(new EntityRendererProvider.Context(client().m_91290_()),
                    new CubeModel<>(), 0.5F);
            this.texture = texture;
        }

        @Override
        public ResourceLocation m_5478_(T entity) {
            // Every entity of the type gets this one texture, the one drawn() looks up.
            return texture;
        }
    }

    static class CubeModel<T extends Entity> extends HierarchicalModel<T> {
        /**
         * One child, body: an 8-pixel cube from (-4, 16, -4).
         */
        private final ModelPart root = new ModelPart(List.of(), Map.of("body",
                new ModelPart(List.of(new ModelPart.Cube(-4, 16, -4, 8, 8, 8)), Map.of())));

        @Override
        public ModelPart m_142109_() {
            return root;
        }

        @Override
        public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        }
    }
}
