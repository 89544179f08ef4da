// Stand-in for the host: SynchedEntityData, an entity's values that the server sends to clients when they change.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<? extends Entity>, Integer> ENTITY_ID_POOL = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new TreeMap<>();
    private final Map<Integer, Object> dirty = new TreeMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** Ids continue from the nearest superclass that defined values, as every entity of a class shares the layout. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ENTITY_ID_POOL.containsKey(clazz)) {
            id = ENTITY_ID_POOL.get(clazz) + 1;
        } else {
            id = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null && c != Object.class; c = c.getSuperclass()) {
                if (ENTITY_ID_POOL.containsKey(c)) {
                    id = ENTITY_ID_POOL.get(c) + 1;
                    break;
                }
            }
        }
        ENTITY_ID_POOL.put(clazz, id);
        return serializer.m_135021_(id);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.f_135010_())) throw new IllegalArgumentException("Duplicate id value for " + key.f_135010_() + "!");
        values.put(key.f_135010_(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.f_135010_())) {
            throw new NullPointerException("Unknown data item " + key.f_135010_() + " for " + entity.getClass().getSimpleName());
        }
        return (T) values.get(key.f_135010_());
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        Object old = m_135370_(key);
        if (!value.equals(old)) {
            values.put(key.f_135010_(), value);
            dirty.put(key.f_135010_(), value);
        }
    }

    /** Changed values since the last call, as the tracker sends them. */
    public Map<Integer, Object> packDirty() {
        Map<Integer, Object> packed = new TreeMap<>(dirty);
        dirty.clear();
        return packed;
    }

    /** Every value, for an entity that a client starts to track. */
    public Map<Integer, Object> packAll() {
        dirty.clear();
        return new TreeMap<>(values);
    }

    public void assignValues(Map<Integer, Object> received) {
        values.putAll(received);
    }
}
