/*
 * Static helpers for the mod's packet codings. Each write method pairs with a read method that
 * consumes the same bytes in the same order.
 */
package net.lorlelio.deluxelib.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Shared list and {@link Vec3} codings: a list is its var-int size and then its elements; a vector
 * is three doubles in x, y, z order.
 */
public final class BufUtils {

    /**
     * Throwing here also stops instances made through reflection.
     */
    private BufUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static <T> void writeList(@NotNull FriendlyByteBuf buf, @NotNull List<T> list, @NotNull BiConsumer<FriendlyByteBuf, T> writer) {
        // The count goes first so readList knows how many elements to read; an empty list writes
        // just the count 0 and reads back as an empty list.
        buf.m_130130_(list.size());
        for (T element : list) {
            writer.accept(buf, element);
        }
    }

    @NotNull
    public static <T> List<T> readList(@NotNull FriendlyByteBuf buf, @NotNull Function<FriendlyByteBuf, T> reader) {
        int size = buf.m_130242_();
        // The read count pre-sizes the list. The reader must consume exactly what the writer
        // wrote, or every later field is read from the wrong bytes.
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(reader.apply(buf));
        }
        return list;
    }

    public static void writeVec3(@NotNull FriendlyByteBuf buf, @NotNull Vec3 vec) {
        buf.writeDouble(vec.f_82479_);
        buf.writeDouble(vec.f_82480_);
        buf.writeDouble(vec.f_82481_);
    }

    @NotNull
    public static Vec3 readVec3(@NotNull FriendlyByteBuf buf) {
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }
}
