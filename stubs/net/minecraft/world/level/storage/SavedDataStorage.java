// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Saved data of a level: one NBT file per type under data/<namespace>/<path>.dat. */
public class SavedDataStorage {
    private final Path dir;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public SavedDataStorage(Path dir) { this.dir = dir; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, t -> {
            T loaded = read(type);
            return loaded != null ? loaded : type.constructor().get();
        });
    }

    private Path file(SavedDataType<?> type) { return dir.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat"); }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = file(type);
        if (!Files.exists(file)) return null;
        try {
            Tag data = NbtIo.readCompressed(file).get("data");
            return type.codec().parse(NbtOps.INSTANCE, data).getOrThrow();
        } catch (IOException e) {
            // A file that cannot be read throws here; the game logs the error and starts from a
            // new instance.
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    /** The game saves on its own schedule; the stand-in saves dirty data at once. */
    public void scheduleSave() { saveAndJoin(); }

    public void saveAndJoin() {
        cache.forEach((type, data) -> {
            if (data.isDirty()) {
                write(type, data);
                data.setDirty(false);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        Codec<T> codec = type.codec();
        CompoundTag root = new CompoundTag();
        // Only the data tag is written; the game also stores a data version beside it.
        root.put("data", codec.encodeStart(NbtOps.INSTANCE, (T) data).getOrThrow());
        try {
            Files.createDirectories(file(type).getParent());
            NbtIo.writeCompressed(root, file(type));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file(type), e);
        }
    }
}
