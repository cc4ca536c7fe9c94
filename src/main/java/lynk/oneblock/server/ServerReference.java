package lynk.oneblock.server;

import net.minecraft.server.MinecraftServer;

/**
 * Holds the running server between its start and stop events, for code that has no server passed in.
 */
public final class ServerReference {
    private static volatile MinecraftServer server;

    private ServerReference() {}

    /** Starts with no server held. */
    public static void init() {
        server = null;
    }

    public static void set(MinecraftServer running) {
        server = running;
    }

    public static void clear() {
        server = null;
    }

    /** The running server, or null outside a server's lifetime. */
    public static MinecraftServer get() {
        return server;
    }
}
