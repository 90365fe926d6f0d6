// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec: only what this mod calls, with plain bodies.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public class MapCodec<A> {
    /**
     * Drops the getter, which DataFixerUpper uses when encoding.
     */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(); }
    public Codec<A> codec() { return new Codec<A>() {}; }
}
