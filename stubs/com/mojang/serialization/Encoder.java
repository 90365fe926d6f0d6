// Stand-in for DataFixerUpper's com.mojang.serialization.Encoder: only what this mod calls, with plain bodies.
package com.mojang.serialization;

public interface Encoder<A> {
default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return DataResult.error("Encoding is not available in the stand-in"); }
}
