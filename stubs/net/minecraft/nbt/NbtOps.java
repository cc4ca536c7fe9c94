// Stand-in for the game's NBT classes: only the members this mod and the game stand-in call.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Arrays;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** Codecs to and from NBT: maps are CompoundTags, lists ListTags, int streams IntArrayTags, booleans ByteTags. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createNumeric(Number n) {
        if (n instanceof Byte b) return new ByteTag(b);
        // A short becomes an IntTag and a float a DoubleTag here, while the game's NbtOps makes a
        // ShortTag for createShort and a FloatTag for createFloat.
        if (n instanceof Integer || n instanceof Short) return new IntTag(n.intValue());
        if (n instanceof Long l) return new LongTag(l);
        return new DoubleTag(n.doubleValue());
    }

    @Override
    public Tag createBoolean(boolean value) { return new ByteTag((byte) (value ? 1 : 0)); }

    @Override
    public Tag createString(String value) { return new StringTag(value); }

    @Override
    public Tag createList(Stream<Tag> elements) {
        ListTag list = new ListTag();
        elements.forEach(list::add);
        return list;
    }

    @Override
    public Tag createIntList(IntStream values) { return new IntArrayTag(values.toArray()); }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(e -> {
            if (!(e.getFirst() instanceof StringTag key)) throw new IllegalArgumentException("NBT map key is not a string: " + e.getFirst());
            tag.put(key.value(), e.getSecond());
        });
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) return DataResult.success(list.stream());
        if (input instanceof IntArrayTag a) return DataResult.success(Arrays.stream(a.getAsIntArray()).mapToObj(IntTag::new));
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        if (input instanceof IntArrayTag a) return DataResult.success(Arrays.stream(a.getAsIntArray()));
        return DynamicOps.super.getIntStream(input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag tag)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(tag.keySet().stream().map(k -> Pair.of(new StringTag(k), tag.get(k))));
    }

    @Override
    public String toString() { return "NBT"; }
}
