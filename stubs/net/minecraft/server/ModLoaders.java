// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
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

    /**
     * For each mod id that a metadata file of this name on the class path declares (mods.toml form),
     * hands on the id, the mod's folder, and the classes there whose annotation names that id.
     */
    public static <A extends Annotation> void forEachMod(String metadata, Class<A> annotation, Function<A, String> idOf, ModFound found) {
        try {
            for (URL url : Collections.list(ModLoaders.class.getClassLoader().getResources(metadata))) {
                Path toml = Path.of(url.toURI());
                Path root = toml.getParent().getParent();
                Matcher m = MOD_ID.matcher(Files.readString(toml));
                while (m.find()) {
                    String modId = m.group(1);
                    found.accept(modId, root, annotatedClasses(root, annotation).stream()
                            .filter(c -> idOf.apply(c.getAnnotation(annotation)).equals(modId)).toList());
                }
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the mods of " + metadata, e);
        }
    }

    @FunctionalInterface
    public interface ModFound {
        void accept(String modId, Path root, List<Class<?>> modClasses) throws ReflectiveOperationException;
    }

    /** The classes under a mod's folder that carry the annotation, found by their bytes as the loaders' scans do. */
    private static List<Class<?>> annotatedClasses(Path root, Class<? extends Annotation> annotation) throws IOException {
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
