package net.lorlelio.deluxelib;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;

/**
 * The game as the launcher starts it (one per test run: the mod's registrations are global), with helpers to
 * summon mobs and run ticks. Each test's entities are removed after it.
 */
public abstract class GameTest {

    protected static final Main GAME = Main.start(System.out);

    protected static ServerLevel level() {
        return GAME.server().m_129783_();
    }

    protected static ServerPlayer player() {
        return GAME.serverPlayer();
    }

    protected static Minecraft client() {
        return GAME.client();
    }

    /** Server tick, client tick and a frame, n times. */
    protected static void tick(int n) {
        GAME.tick(n);
    }

    /** Registers a test entity type (with attributes for living ones) under the deluxelibtest namespace, once. */
    @SuppressWarnings("unchecked")
    protected static <T extends Entity> EntityType<T> type(String path, EntityType.EntityFactory<T> factory, float width,
                                                         float height, AttributeSupplier attributes) {
        ResourceLocation id = new ResourceLocation("deluxelibtest", path);
        EntityType<?> existing = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (existing != null) return (EntityType<T>) existing;
        EntityType<T> type = EntityType.Builder.m_20704_(factory, MobCategory.MONSTER).m_20699_(width, height).m_20712_(path);
        ForgeRegistries.ENTITY_TYPES.register(id, type);
        if (attributes != null) DefaultAttributes.put((EntityType<? extends LivingEntity>) type, attributes);
        return type;
    }

    /** Summons on the server at (x, y, z), as the summon command does. */
    protected static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.m_20615_(level());
        entity.m_7678_(x, y, z, 0.0F, 0.0F);
        level().m_7967_(entity);
        return entity;
    }

    @AfterEach
    void removeTestEntities() {
        for (Entity entity : toList(level().m_104735_())) {
            if (!(entity instanceof Player)) entity.m_146870_();
        }
        player().m_7678_(0.0, 0.0, 0.0, 0.0F, 0.0F);
        player().m_21153_(player().m_21233_());
        tick(1);
    }

    private static List<Entity> toList(Iterable<Entity> entities) {
        List<Entity> list = new java.util.ArrayList<>();
        entities.forEach(list::add);
        return list;
    }
}
