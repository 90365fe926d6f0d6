// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder: only what this mod calls, with plain bodies.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import java.util.function.Function;

public class RecordCodecBuilder<O, F> implements com.mojang.datafixers.kinds.App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {}
    /**
     * Never calls builder, and each group call drops its fields, so the returned codec keeps the
     * default error-only parse and encodeStart, unlike DataFixerUpper, where create runs builder
     * to assemble a working record codec.
     */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) { return new Codec<O>() {}; }
    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> implements K1 {}
        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) { return new Products.P1<>(); }
        public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2) { return new Products.P2<>(); }
        public <T1, T2, T3> Products.P3<RecordCodecBuilder.Mu<O>, T1, T2, T3> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3) { return new Products.P3<>(); }
        public <T1, T2, T3, T4> Products.P4<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4) { return new Products.P4<>(); }
        public <T1, T2, T3, T4, T5> Products.P5<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5) { return new Products.P5<>(); }
        public <T1, T2, T3, T4, T5, T6> Products.P6<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6) { return new Products.P6<>(); }
    }
}
