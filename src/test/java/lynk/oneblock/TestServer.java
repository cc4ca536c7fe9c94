package lynk.oneblock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.DedicatedServer;
import net.minecraft.server.MinecraftServer;

/**
 * Starts the stand-in dedicated server as the README command does, with the mod loaded through its
 * loader, in a temporary world; console lines go in and their printed output comes back.
 */
final class TestServer implements AutoCloseable {
    static final Path ROOT = createRoot();

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DedicatedServer server;
    private int read;

    TestServer(String... args) {
        // The mod also prints to standard output, so both land in the same buffer.
        PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
        System.setOut(out);
        try {
            server = DedicatedServer.start(args, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A fresh world folder, and codxlib's config folder moved beside it. */
    static Path newWorld(String name) {
        return ROOT.resolve(name + "-" + System.nanoTime());
    }

    static TestServer start(Path world, String... extra) {
        String[] args = new String[extra.length + 2];
        args[0] = "--world";
        args[1] = world.toString();
        System.arraycopy(extra, 0, args, 2, extra.length);
        return new TestServer(args);
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        for (String line : lines) server.handleConsoleLine(line);
        return output();
    }

    /** Everything printed since the last call. */
    String output() {
        String all = bytes.toString(StandardCharsets.UTF_8);
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    MinecraftServer game() {
        return server.server();
    }

    @Override
    public void close() {
        if (server.isRunning()) run("stop");
    }

    private static Path createRoot() {
        try {
            Path root = Files.createTempDirectory("oneblock-test");
            System.setProperty("codxlib.configDir", root.resolve("config").toString());
            return root;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
