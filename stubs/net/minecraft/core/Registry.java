// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.function.Function;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A registry: ids to values, in registration order. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        // A repeated id or value silently replaces the earlier entry here, while the game's
        // registry rejects duplicates and refuses new entries once frozen.
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }
    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.location(), value);
    }
    public ResourceKey<? extends Registry<T>> key() { return key; }
    public Identifier getKey(T value) { return byValue.get(value); }
    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(byId.get(id)); }
    public T getValue(Identifier id) { return byId.get(id); }
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return getOptional(id).map(v -> new Holder.Reference<>(ResourceKey.create(key, id), v));
    }
    public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return get(k.location()); }
    public boolean containsKey(Identifier id) { return byId.containsKey(id); }
    public Set<Identifier> keySet() { return byId.keySet(); }
    public Stream<T> stream() { return byValue.keySet().stream(); }
    public int size() { return byId.size(); }
    @Override public Iterator<T> iterator() { return byValue.keySet().iterator(); }

    /** A codec for values written as a map with a "type" field naming their registered map codec. */
    public static <T> Codec<T> dispatch(Registry<MapCodec<? extends T>> codecs, Function<T, MapCodec<? extends T>> codecOf) {
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <O> DataResult<O> encodeStart(DynamicOps<O> ops, T value) {
                MapCodec<T> codec = (MapCodec<T>) codecOf.apply(value);
                Map<String, O> fields = new LinkedHashMap<>();
                fields.put("type", ops.createString(codecs.getKey(codec).toString()));
                return codec.encode(value, ops, fields).map(m -> ops.createMap(m.entrySet().stream()
                        .map(e -> Pair.of(ops.createString(e.getKey()), e.getValue()))));
            }

            @Override
            public <O> DataResult<T> parse(DynamicOps<O> ops, O input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<String, O> fields = new LinkedHashMap<>();
                    entries.forEach(p -> fields.put(ops.getStringValue(p.getFirst()).getOrThrow(), p.getSecond()));
                    O type = fields.get("type");
                    if (type == null) return DataResult.error(() -> "Missing type in " + input);
                    String id = ops.getStringValue(type).getOrThrow();
                    MapCodec<? extends T> codec = codecs.getValue(Identifier.parse(id));
                    if (codec == null) return DataResult.error(() -> "Unknown type: " + id);
                    return codec.decode(ops, fields).map(v -> (T) v);
                });
            }
        };
    }
}
