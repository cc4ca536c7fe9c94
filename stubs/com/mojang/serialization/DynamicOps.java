// Stand-in for DataFixerUpper (the game's codec library): only the members this mod and the game stand-in call.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** How to build and take apart values of a data format T (NBT tags, JSON, ...). */
public interface DynamicOps<T> {
    T createNumeric(Number number);
    T createBoolean(boolean value);
    T createString(String value);
    T createList(Stream<T> elements);
    /** Map keys are the format's strings. */
    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Number> getNumberValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<Stream<T>> getStream(T input);
    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T createInt(int value) { return createNumeric(value); }
    default T createLong(long value) { return createNumeric(value); }
    default T createDouble(double value) { return createNumeric(value); }

    default T createIntList(IntStream values) {
        return createList(values.mapToObj(this::createInt));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.intValue() != 0);
    }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(elements -> {
            List<Integer> ints = new ArrayList<>();
            for (T element : (Iterable<T>) elements::iterator) {
                DataResult<Number> n = getNumberValue(element);
                if (n.isError()) return DataResult.error(() -> "Not a list of numbers: " + input);
                ints.add(n.getOrThrow().intValue());
            }
            return DataResult.success(ints.stream().mapToInt(Integer::intValue));
        });
    }
}
