// Stand-in for the host: StringRepresentable, values named by a serialized string.
package net.minecraft.util;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

public interface StringRepresentable {
    String m_7912_();

    static <E extends Enum<E> & StringRepresentable> Codec<E> m_216439_(Supplier<E[]> values) {
        return new Codec<>() {
        };
    }
}
