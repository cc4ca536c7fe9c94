// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Stand-in only: starts the chosen mod loader, and the class-path reading the loaders share. */
public final class ModLoaders {
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private ModLoaders() {}

    static LoaderHooks load(String loader) {
        return switch (loader) {
            case "fabric" -> net.fabricmc.loader.impl.FabricLoaderImpl.launch();
            case "forge" -> net.minecraftforge.fml.loading.FMLLoader.launch();
            case "neoforge" -> net.neoforged.fml.loading.FMLLoader.launch();
            default -> throw new IllegalArgumentException("Unknown loader " + loader);
        };
    }

    /** The mod ids a mods.toml declares. */
    public static List<String> modIds(Path toml) throws IOException {
        List<String> ids = new ArrayList<>();
        Matcher m = MOD_ID.matcher(Files.readString(toml));
        while (m.find()) ids.add(m.group(1));
        return ids;
    }

    /** The classes under a mod's folder that carry the annotation, found by their bytes as the loaders' scans do. */
    public static List<Class<?>> annotatedClasses(Path root, Class<? extends Annotation> annotation) throws IOException {
        byte[] descriptor = ("L" + annotation.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8);
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(p -> p.toString().endsWith(".class") && contains(read(p), descriptor))
                    .<Class<?>>map(p -> {
                        String name = root.relativize(p).toString().replace('/', '.').replace('\\', '.');
                        try {
                            return Class.forName(name.substring(0, name.length() - 6), false, ModLoaders.class.getClassLoader());
                        } catch (ClassNotFoundException e) {
                            throw new IllegalStateException(e);
                        }
                    })
                    .filter(c -> c.isAnnotationPresent(annotation))
                    .toList();
        }
    }

    private static byte[] read(Path p) {
        try {
            return Files.readAllBytes(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return true;
        }
        return false;
    }
}
