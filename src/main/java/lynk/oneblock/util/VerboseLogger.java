/*
 * Sends debug messages through one shared logger whose on/off switch follows the verbose-logging
 * option in the server's saved config.
 */
package lynk.oneblock.util;

import codx.codxlib.api.CodxLog;

import lynk.oneblock.persit.StateSaverAndLoader;

import net.minecraft.server.MinecraftServer;

public class VerboseLogger {
    private static final CodxLog LOG = CodxLog.create("");

    public static void updateState(MinecraftServer server) {
        if (server != null) {
            try {
                StateSaverAndLoader state = StateSaverAndLoader.getServerState(server);
                // If reading the state throws, logging is turned off; a null server leaves the
                // switch as it was.
                LOG.setEnabled(state.getConfig().isVerboseLogging());
            } catch (Exception e) {
                LOG.setEnabled(false);
            }
        }
    }

    public static void log(String message) {
        LOG.debug(message);
    }

    public static void log(String format, Object... args) {
        LOG.debug(format, args);
    }

    // Overloading for server access if needed
    public static void log(MinecraftServer server, String message) {
        // Re-reads the config before each message, so a changed option takes effect at once.
        updateState(server);
        log(message);
    }
}
