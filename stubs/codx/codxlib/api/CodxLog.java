// Stand-in for codxlib (a helper library this mod uses): only the members this mod calls.
package codx.codxlib.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A debug logger that prints through slf4j only while enabled (off until {@link #setEnabled}). */
public final class CodxLog {
    private final Logger logger;
    private volatile boolean enabled;

    private CodxLog(Logger logger) {
        this.logger = logger;
    }

    /** A blank name logs as "codxlib". */
    public static CodxLog create(String name) {
        return new CodxLog(LoggerFactory.getLogger(name == null || name.isBlank() ? "codxlib" : name));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Printed at info level, so an enabled log shows without configuring the slf4j backend. */
    public void debug(String message) {
        if (enabled) logger.info(message);
    }

    /** Formatted with {@link String#format} ({@code %s} placeholders), as every caller writes them. */
    public void debug(String format, Object... args) {
        if (enabled) logger.info(String.format(format, args));
    }
}
