// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult: only what this mod calls, with plain bodies.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public class DataResult<R> {
    private final R result;
    private final String error;
    private DataResult(R result, String error) { this.result = result; this.error = error; }
    public static <R> DataResult<R> success(R result) { return new DataResult<>(result, null); }
    public static <R> DataResult<R> error(String message) { return new DataResult<>(null, message); }
    public Optional<R> result() { return Optional.ofNullable(result); }
    public Optional<String> error() { return Optional.ofNullable(error); }
    public <T> DataResult<T> map(Function<? super R, ? extends T> f) { return error == null ? success(f.apply(result)) : error(error); }
    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> f) { return error == null ? f.apply(result) : error(error); }
    /**
     * allowPartial is ignored, and an error here never carries a partial result, whereas
     * DataFixerUpper can return one when allowPartial is true.
     */
    public R getOrThrow(boolean allowPartial, Consumer<String> onError) { if (error != null) { onError.accept(error); throw new RuntimeException(error); } return result; }
}
