// Stand-in for DataFixerUpper's com.mojang.datafixers.Products: only what this mod calls, with plain bodies.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import java.util.function.BiFunction;
import java.util.function.Function;

public class Products {
    /**
     * Every apply ignores both arguments and returns this blank App, so no record codec is built,
     * whereas in DataFixerUpper apply combines the grouped fields through the Applicative.
     */
    private static <F extends K1, R> App<F, R> app() { return new App<F, R>() {}; }
    public static final class P1<F extends K1, T1> { public <R> App<F, R> apply(Applicative<F, ?> instance, Function<T1, R> function) { return app(); } }
    public static final class P2<F extends K1, T1, T2> { public <R> App<F, R> apply(Applicative<F, ?> instance, BiFunction<T1, T2, R> function) { return app(); } }
    public static final class P3<F extends K1, T1, T2, T3> { public <R> App<F, R> apply(Applicative<F, ?> instance, Function3<T1, T2, T3, R> function) { return app(); } }
    public static final class P4<F extends K1, T1, T2, T3, T4> { public <R> App<F, R> apply(Applicative<F, ?> instance, Function4<T1, T2, T3, T4, R> function) { return app(); } }
    public static final class P5<F extends K1, T1, T2, T3, T4, T5> { public <R> App<F, R> apply(Applicative<F, ?> instance, Function5<T1, T2, T3, T4, T5, R> function) { return app(); } }
    public static final class P6<F extends K1, T1, T2, T3, T4, T5, T6> { public <R> App<F, R> apply(Applicative<F, ?> instance, Function6<T1, T2, T3, T4, T5, T6, R> function) { return app(); } }
}
