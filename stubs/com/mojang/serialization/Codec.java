// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: only what this mod calls, with plain bodies.
package com.mojang.serialization;

public interface Codec<A> extends Encoder<A>, Decoder<A> {
    /**
     * LONG, INT and STRING keep the default parse and encodeStart, which only return errors,
     * unlike the library's working codecs.
     */
    Codec<Long> LONG = new Codec<Long>() {};
    Codec<Integer> INT = new Codec<Integer>() {};
    Codec<String> STRING = new Codec<String>() {};
    Codec<Dynamic<?>> PASSTHROUGH = new Codec<Dynamic<?>>() {
        public <T> DataResult<Dynamic<?>> parse(DynamicOps<T> ops, T input) { return DataResult.success(new Dynamic<>(ops, input)); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Dynamic<?> input) { return DataResult.success(input.convert(ops).getValue()); }
    };
    default <S> Codec<S> comapFlatMap(java.util.function.Function<? super A, ? extends DataResult<? extends S>> to, java.util.function.Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<S>() {
            @SuppressWarnings("unchecked") public <T> DataResult<S> parse(DynamicOps<T> ops, T input) { return self.parse(ops, input).flatMap(a -> (DataResult<S>) to.apply(a)); }
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) { return self.encodeStart(ops, from.apply(input)); }
        };
    }
    /**
     * Ignores min and max and returns plain INT, while DataFixerUpper's intRange rejects values
     * outside the bounds.
     */
    static Codec<Integer> intRange(int min, int max) { return INT; }
    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(); }
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) { return new MapCodec<>(); }
    default MapCodec<java.util.Optional<A>> optionalFieldOf(String name) { return new MapCodec<>(); }
}
