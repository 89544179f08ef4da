// Stand-in for the host: DataFixerUpper's Codec, as a type only (nothing here encodes through it).
package com.mojang.serialization;

public interface Codec<A> {
}
