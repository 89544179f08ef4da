// Stand-in for the host: EntityType, a registered kind of entity with its factory and size.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    private final EntityType.EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final boolean summonable;

    public EntityType(EntityType.EntityFactory<T> factory, MobCategory category, float width, float height, boolean summonable) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.summonable = summonable;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public T m_20615_(Level level) {
        return factory.m_20721_(this, level);
    }

    public MobCategory m_20674_() {
        return category;
    }

    public float m_20680_() {
        return width;
    }

    public float m_20678_() {
        return height;
    }

    public boolean m_20654_() {
        return summonable;
    }

    public String m_20675_() {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    @Override
    public String toString() {
        return m_20675_();
    }

    public static class Builder<T extends Entity> {
        private final EntityType.EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private boolean summonable = true;

        private Builder(EntityType.EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> EntityType.Builder<T> m_20704_(EntityType.EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public EntityType.Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Only size can be set before building here, so every type is summonable; the game's
         * builder can also turn summoning off, among other settings.
         */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, width, height, summonable);
        }
    }
}
