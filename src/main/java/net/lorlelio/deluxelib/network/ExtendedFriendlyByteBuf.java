/*
 * Buffer view that adds list and Vec3 helpers and a self-describing value format: writeAny puts a
 * one-byte tag from NetProperty, then that type's payload, and readAny reads the tag and
 * dispatches to the matching reader. NetProperty ties each tag to a Java class and a writer/reader
 * pair, so both ends must agree on its ids and encodings. List and Vec3 helpers forward to
 * BufUtils.
 */
package net.lorlelio.deluxelib.network;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * {@link FriendlyByteBuf} with list and {@link Vec3} helpers and tagged values of the
 * types listed in {@link NetProperty}.
 */
public final class ExtendedFriendlyByteBuf extends FriendlyByteBuf {

    /**
     * Wraps the given buffer rather than copying it, so reads and writes move the source's own
     * indexes.
     */
    public ExtendedFriendlyByteBuf(@NotNull ByteBuf source) {
        super(source);
    }

    public <T> void writeList(@NotNull List<T> list, @NotNull BiConsumer<FriendlyByteBuf, T> writer) {
        BufUtils.writeList(this, list, writer);
    }

    @NotNull
    public <T> List<T> readList(@NotNull Function<FriendlyByteBuf, T> reader) {
        return BufUtils.readList(this, reader);
    }

    @NotNull
    public Vec3 readVec3() {
        return BufUtils.readVec3(this);
    }

    public void writeVec3(@NotNull Vec3 vec) {
        BufUtils.writeVec3(this, vec);
    }

    /**
     * Example: writeAny(2.5f) finds FLOAT by class, writes tag 3, then the float's four bytes;
     * writeAny(null) writes only tag 0 and no payload.
     */
    public void writeAny(@Nullable Object value) {
        if (value == null) {
            writeByte(NetProperty.NULL.getId());
        } else {
            // A class that no constant covers falls back to NULL, which is turned into the
            // exception below instead of being written as a null.
            NetProperty prop = NetProperty.fromClass(value.getClass());
            if (prop == NetProperty.NULL)
                throw new IllegalArgumentException("Unsupported network property type: " + value.getClass().getName());

            writeByte(prop.getId());
            prop.write(this, value);
        }
    }

    @Nullable
    public Object readAny() {
        Object result = null;

        // readByte is signed, so tags must stay within 0 to 127; the current ids 0 to 10 fit.
        int id = readByte();
        NetProperty property = NetProperty.fromId(id);

        // An unknown tag maps to NULL just like tag 0, so the result is null and no payload bytes
        // are consumed.
        if (property != NetProperty.NULL)
            result = property.read(this);

        return result;
    }

    public enum NetProperty {
        NULL(0, Void.class,
                (buf, val) -> {
                },
                buf -> null
        ),
        /**
         * writeAny picks the constant by the value's class, so the cast matches; calling write
         * directly with a mismatched value throws ClassCastException.
         */
        INT(1, Integer.class,
                (buf, val) -> buf.m_130130_((int) val),
                FriendlyByteBuf::m_130242_
        ),
        BOOLEAN(2, Boolean.class,
                (buf, val) -> buf.writeBoolean((boolean) val),
                FriendlyByteBuf::readBoolean
        ),
        FLOAT(3, Float.class,
                (buf, val) -> buf.writeFloat((float) val),
                FriendlyByteBuf::readFloat
        ),
        STRING(4, String.class,
                (buf, val) -> buf.m_130070_((String) val),
                FriendlyByteBuf::m_130277_
        ),
        DOUBLE(5, Double.class,
                (buf, val) -> buf.writeDouble((double) val),
                FriendlyByteBuf::readDouble
        ),
        LONG(6, Long.class,
                (buf, val) -> buf.m_130103_((long) val),
                FriendlyByteBuf::m_130258_
        ),
        UUID(7, UUID.class,
                (buf, val) -> buf.m_130077_((UUID) val),
                FriendlyByteBuf::m_130259_
        ),
        VECTOR3F(8, Vector3f.class,
                (buf, val) -> buf.m_269582_((Vector3f) val),
                FriendlyByteBuf::m_269394_
        ),
        /**
         * Writes three doubles from the vector's fields in order; Java evaluates constructor
         * arguments left to right, so the reader rebuilds them in the same order.
         */
        VEC3(9, Vec3.class,
                (buf, val) -> {
                    var vec = (Vec3) val;
                    buf.writeDouble(vec.f_82479_);
                    buf.writeDouble(vec.f_82480_);
                    buf.writeDouble(vec.f_82481_);
                },
                buf -> new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble())
        ),
        ITEM_STACK(10, ItemStack.class,
                (buf, val) -> buf.m_130055_((ItemStack) val),
                FriendlyByteBuf::m_130267_
        );

        /**
         * Tag byte written before each value; must be unique across constants because fromId takes
         * the first match.
         */
        private final int id;
        private final Class<?> clazz;
        private final BiConsumer<ExtendedFriendlyByteBuf, Object> writer;
        private final Function<ExtendedFriendlyByteBuf, Object> reader;

        public void write(@NotNull ExtendedFriendlyByteBuf buf, Object value) {
            writer.accept(buf, value);
        }

        public Object read(@NotNull ExtendedFriendlyByteBuf buf) {
            return reader.apply(buf);
        }

        @NotNull
        public static NetProperty fromId(int id) {
            // Linear scan of values() on every call; a miss returns NULL rather than throwing.
            return Arrays.stream(values()).filter(property -> property.id == id).findFirst().orElse(NULL);
        }

        @NotNull
        public static NetProperty fromClass(@NotNull Class<?> clazz) {
            return Arrays.stream(values()).filter(property -> property.clazz.isAssignableFrom(clazz)).findFirst().orElse(NULL);
        }

        public int getId() {
            return id;
        }

        public Class<?> getClazz() {
            return clazz;
        }

        public BiConsumer<ExtendedFriendlyByteBuf, Object> getWriter() {
            return writer;
        }

        public Function<ExtendedFriendlyByteBuf, Object> getReader() {
            return reader;
        }

        NetProperty(int id, Class<?> clazz, BiConsumer<ExtendedFriendlyByteBuf, Object> writer, Function<ExtendedFriendlyByteBuf, Object> reader) {
            this.id = id;
            this.clazz = clazz;
            this.writer = writer;
            this.reader = reader;
        }
    }
}
