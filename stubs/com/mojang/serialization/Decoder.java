// Stand-in for DataFixerUpper's com.mojang.serialization.Decoder: only what this mod calls, with plain bodies.
package com.mojang.serialization;

public interface Decoder<A> {
default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return DataResult.error("Decoding is not available in the stand-in"); }
default <T> DataResult<A> parse(Dynamic<T> input) { return parse(input.getOps(), input.getValue()); }
}
