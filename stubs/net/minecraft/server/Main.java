// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in dedicated server's start:
 * --loader fabric|forge|neoforge (default fabric), --world DIR (default world), --world-type oneblock|normal.
 * Console lines come from standard input until "stop" or its end.
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        DedicatedServer server = DedicatedServer.start(args, System.out);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while (server.isRunning() && (line = in.readLine()) != null) server.handleConsoleLine(line);
        }
        if (server.isRunning()) server.handleConsoleLine("stop");
        System.exit(0);
    }
}
