// Stand-in for DataFixerUpper (the game's codec library): only the members this mod and the game stand-in call.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** Either a value (which may be null) or an error message. */
public final class DataResult<R> {
    private final boolean success;
    private final R value;
    private final Supplier<String> message;

    private DataResult(boolean success, R value, Supplier<String> message) {
        this.success = success;
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(true, value, null);
    }

    /**
     * Unlike DataFixerUpper, whose errors can carry a partial result and a lifecycle, this error
     * holds only the message supplier, which is called again on each error(), getOrThrow() or
     * toString().
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(false, null, message);
    }

    public record Error<R>(String message) {
    }

    public boolean isError() { return !success; }
    public Optional<R> result() { return success ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<Error<R>> error() { return success ? Optional.empty() : Optional.of(new Error<>(message.get())); }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return success ? success(f.apply(value)) : error(message);
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        return success ? f.apply(value) : error(message);
    }

    public DataResult<R> mapError(Function<String, String> f) {
        return success ? this : error(() -> f.apply(message.get()));
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (!success) throw exception.apply(message.get());
        return value;
    }

    @Override
    public String toString() {
        return success ? "DataResult.Success[" + value + "]" : "DataResult.Error[" + message.get() + "]";
    }
}
