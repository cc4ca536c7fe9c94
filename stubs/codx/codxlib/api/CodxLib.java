// Stand-in for codxlib (a helper library this mod uses): only the members this mod calls.
package codx.codxlib.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Mod metadata and shared paths. */
public final class CodxLib {
    private static final Pattern TOML_VERSION = Pattern.compile("(?m)^\\s*version\\s*=\\s*\"([^\"]*)\"");

    private CodxLib() {}

    /** The version in the mod's metadata: its fabric.mod.json, else a (neoforge.)mods.toml, else "unknown". */
    public static String version(String modId) {
        for (URL url : resources("fabric.mod.json")) {
            try {
                JsonElement json = JsonParser.parseString(read(url));
                if (!json.isJsonObject()) continue;
                JsonObject mod = json.getAsJsonObject();
                if (mod.has("id") && mod.get("id").getAsString().equals(modId) && mod.has("version")) {
                    return mod.get("version").getAsString();
                }
            } catch (RuntimeException | IOException e) {
                // another mod's unreadable metadata: skip it
            }
        }
        for (String toml : new String[] {"META-INF/mods.toml", "META-INF/neoforge.mods.toml"}) {
            for (URL url : resources(toml)) {
                try {
                    Matcher m = TOML_VERSION.matcher(read(url));
                    if (m.find()) return m.group(1);
                } catch (IOException e) {
                    // unreadable: try the next one
                }
            }
        }
        return "unknown";
    }

    public static String minecraftVersion() {
        return "1.21.11";
    }

    /** The config folder; the system property {@code codxlib.configDir} moves it (default: "config"). */
    public static Path configDir() {
        return Path.of(System.getProperty("codxlib.configDir", "config"));
    }

    private static Iterable<URL> resources(String name) {
        try {
            return Collections.list(CodxLib.class.getClassLoader().getResources(name));
        } catch (IOException e) {
            return List.of();
        }
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
