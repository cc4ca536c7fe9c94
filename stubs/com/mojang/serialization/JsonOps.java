// Stand-in for DataFixerUpper (the game's codec library): only the members this mod and the game stand-in call.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import java.util.stream.Stream;

/** JSON through Gson's tree: the game reads world presets and dimensions this way. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override public JsonElement createNumeric(Number number) { return new JsonPrimitive(number); }
    @Override public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }
    @Override public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createList(Stream<JsonElement> elements) {
        JsonArray array = new JsonArray();
        elements.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> entries) {
        JsonObject object = new JsonObject();
        entries.forEach(p -> object.add(p.getFirst().getAsString(), p.getSecond()));
        return object;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        // A JSON boolean is an error here, whereas DataFixerUpper's JsonOps reads true as the
        // number 1 and false as 0.
        return input.isJsonPrimitive() && input.getAsJsonPrimitive().isNumber()
                ? DataResult.success(input.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        // Because getNumberValue rejects booleans, the fallback only handles numeric primitives,
        // so 1 gives true and 0 gives false.
        return input.isJsonPrimitive() && input.getAsJsonPrimitive().isBoolean()
                ? DataResult.success(input.getAsBoolean()) : getNumberValue(input).map(n -> n.intValue() != 0);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        return input.isJsonPrimitive() && input.getAsJsonPrimitive().isString()
                ? DataResult.success(input.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (!input.isJsonArray()) return DataResult.error(() -> "Not a list: " + input);
        Stream.Builder<JsonElement> out = Stream.builder();
        input.getAsJsonArray().forEach(out::add);
        return DataResult.success(out.build());
    }

    @Override
    public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
        if (!input.isJsonObject()) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(input.getAsJsonObject().entrySet().stream()
                .map(e -> Pair.of((JsonElement) new JsonPrimitive(e.getKey()), e.getValue())));
    }
}
