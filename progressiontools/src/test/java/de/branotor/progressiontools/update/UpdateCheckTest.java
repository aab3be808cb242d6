/*
 * Tests the update checker against a version list served by a small HTTP server on the loopback
 * address. The apiUrl override starts that server on a free port and returns its base address, and
 * stopHttp shuts it down after each test. Tests swap the versions string to change what the next
 * check sees, then read the result from the log, the chat output or the checker itself.
 */
package de.branotor.progressiontools.update;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import de.branotor.progressiontools.ServerTestBase;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The update check against a version list served on this machine. */
class UpdateCheckTest extends ServerTestBase {
    private HttpServer http;
    /**
     * Tests write this and the server's handler reads it on each request from another thread, so
     * it is volatile; the beta entry comes first, ahead of the release.
     */
    private volatile String versions = "[{\"version_number\":\"1.1.0-beta.1\",\"version_type\":\"beta\"},"
            + "{\"version_number\":\"1.0.1\",\"version_type\":\"release\"}]";

    @Override
    protected String apiUrl() throws IOException {
        // Port 0 lets the system pick any free port, and the port actually bound is read back for
        // the URL.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/v2/project/rZh1DH5s/version", ex -> {
            byte[] body = versions.getBytes(UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/v2";
    }

    @AfterEach
    void stopHttp() {
        http.stop(0);
    }

    private int logged(String update) {
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of matches: a log holding the line twice splits into 3 and gives 2. The trailing
        // space stops a version from also matching a longer one.
        return log().split("Update verfuegbar: 1.0.0 -> " + update + " ", -1).length - 1;
    }

    @Test
    void aNewerVersionIsLoggedOnceAndToldToAdminsOnJoin() {
        assertEquals(1, logged("1.1.0-beta.1"));
        // Another check against an unchanged list must not log the same update a second time.
        run("tick 432000");
        assertEquals(1, logged("1.1.0-beta.1"));
        versions = "[{\"version_number\":\"1.2.0\",\"version_type\":\"release\"}]";
        run("tick 432000");
        assertEquals(1, logged("1.2.0"));

        // Steve is told only once he is op and joins again; Alex, who is never op, hears nothing.
        String said = run("join Steve", "op Steve", "quit Steve", "join Steve", "join Alex");
        assertTrue(said.contains("[Steve] [ProgressionTools] Update verfügbar: 1.0.0 -> 1.2.0 | https://modrinth.com/project/rZh1DH5s"));
        assertFalse(said.contains("[Alex] [ProgressionTools] Update"));
    }

    private String latest() {
        return new ModrinthUpdateChecker(plugin()).checkAndStore(false).latestVersion();
    }

    @Test
    void channelFilterPicksTheFirstAllowedEntryElseNone() throws IOException {
        assertEquals("1.1.0-beta.1", latest());
        // With release as the lowest channel, the leading beta entry is skipped; a list with only
        // an alpha entry then gives no version.
        edit("config.yml", "min_channel: beta", "min_channel: release");
        run("/pt reload");
        assertEquals("1.0.1", latest());
        versions = "[{\"version_number\":\"2.0.0-alpha.1\",\"version_type\":\"alpha\"}]";
        assertNull(latest());
    }

    @Test
    void versionsCompareByNumbersThenTag() {
        // Numbers compare as numbers, so 10 beats 9; tags rank alpha below beta below rc below a
        // plain release, and tag numbers also compare as numbers.
        assertTrue(ModrinthUpdateChecker.compareVersions("1.0.1", "1.0.0") > 0);
        assertTrue(ModrinthUpdateChecker.compareVersions("1.0.10", "1.0.9") > 0);
        assertTrue(ModrinthUpdateChecker.compareVersions("1.0.1-beta.4", "1.0.1-rc.1") < 0);
        assertTrue(ModrinthUpdateChecker.compareVersions("1.0.1-rc.1", "1.0.1") < 0);
        assertTrue(ModrinthUpdateChecker.compareVersions("1.0.1-alpha.9", "1.0.1-beta.1") < 0);
        assertTrue(ModrinthUpdateChecker.compareVersions("1.0.1-beta.2", "1.0.1-beta.10") < 0);
        assertEquals(0, ModrinthUpdateChecker.compareVersions("v1.2.0", "v1.2.0"));
    }
}
