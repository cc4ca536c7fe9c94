// Stand-in for codxlib (a helper library this mod uses): only the members this mod calls.
package codx.codxlib.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A config object kept as pretty-printed JSON in {@link CodxLib#configDir()}. */
public final class JsonConfig<T> {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Logger LOG = LoggerFactory.getLogger("codxlib");

    private final Path path;
    private final Class<T> type;
    private final Supplier<T> defaults;
    private volatile T value;

    private JsonConfig(Path path, Class<T> type, Supplier<T> defaults) {
        this.path = path;
        this.type = type;
        this.defaults = defaults;
    }

    /** Loads configDir/fileName; a missing (or empty) file is written with the defaults. */
    public static <T> JsonConfig<T> of(String fileName, Class<T> type, Supplier<T> defaults) {
        JsonConfig<T> config = new JsonConfig<>(CodxLib.configDir().resolve(fileName), type, defaults);
        config.load();
        return config;
    }

    /** The live object; {@link #load()} may replace it. */
    public T get() {
        return value;
    }

    public Path path() {
        return path;
    }

    /** Re-reads the file. Unreadable JSON is reported and leaves the current object (or the defaults) in place. */
    public synchronized void load() {
        if (!Files.exists(path)) {
            value = defaults.get();
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            T read = GSON.fromJson(reader, type);
            if (read != null) {
                value = read;
                return;
            }
            value = defaults.get();
            save();
        } catch (IOException | JsonParseException e) {
            LOG.warn("Could not read {}: {}", path, e.toString());
            if (value == null) value = defaults.get();
        }
    }

    public synchronized void save() {
        try {
            Path dir = path.toAbsolutePath().getParent();
            if (dir != null) Files.createDirectories(dir);
            Files.writeString(path, GSON.toJson(value, type));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + path, e);
        }
    }
}
