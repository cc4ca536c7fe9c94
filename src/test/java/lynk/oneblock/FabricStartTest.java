package lynk.oneblock;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The mod started on Fabric in the stand-in server (first server of its JVM, so the mod initialises here). */
class FabricStartTest {

    @Test
    void fabricStartsTheModAndRegistersItsCommands() {
        try (TestServer server = TestServer.start(TestServer.newWorld("start"))) {
            String out = server.output();
            assertTrue(out.contains("[OneBlock] Common init complete."), out);
            String version = server.run("/oneblock version");
            assertTrue(version.contains("[console] §6§l[OneBlock]§r §7Version: §b1.0.0"), version);
            assertTrue(version.contains("You are running the latest version!"), version);
        }
    }
}
