// Stand-in for codxlib (a helper library this mod uses): only the members this mod calls.
package codx.codxlib.api;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import net.minecraft.server.MinecraftServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update checks. The stand-in never uses the network: the latest version is the system
 * property {@code codxlib.latestVersion}, or the installed version when it is unset.
 */
public final class UpdateChecker {
    private static final Logger LOG = LoggerFactory.getLogger("codxlib");
    private static final Set<String> REGISTERED = ConcurrentHashMap.newKeySet();

    private UpdateChecker() {}

    public static void register(ModInfo info) {
        if (REGISTERED.add(Objects.requireNonNull(info).id())) {
            LOG.info("{} Update checks registered for {} {}", info.chatTag(), info.id(), info.version());
        }
    }

    /** Calls back (newer available, latest version) on the server thread; directly when server is null. */
    public static void checkVersionAsync(MinecraftServer server, ModInfo info, BiConsumer<Boolean, String> callback) {
        String property = System.getProperty("codxlib.latestVersion");
        String latest = property == null || property.isBlank() ? info.version() : property.trim();
        boolean newer = compare(latest, info.version()) > 0;
        Runnable task = () -> callback.accept(newer, latest);
        if (server == null) task.run();
        else server.execute(task);
    }

    /** Compares dotted versions part by part as numbers (1.10.0 > 1.9.2); missing parts count as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(number(x, i), number(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    /** The leading digits of part i (e.g. "0-beta" gives 0), or 0 when there are none. */
    private static long number(String[] parts, int i) {
        if (i >= parts.length) return 0;
        String digits = parts[i].replaceFirst("^\\D*(\\d{0,18}).*$", "$1");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
