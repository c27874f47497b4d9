package de.lanrerex.staffchat;

import static de.lanrerex.staffchat.ProxyRun.CONFIG;
import static de.lanrerex.staffchat.ProxyRun.NO_UPDATE_API;
import static de.lanrerex.staffchat.ProxyRun.assertLine;
import static de.lanrerex.staffchat.ProxyRun.freePort;
import static de.lanrerex.staffchat.ProxyRun.msg;
import static de.lanrerex.staffchat.ProxyRun.told;
import static de.lanrerex.staffchat.ProxyRun.updateApi;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spigotmc.UpdateApi;

/** The update notice, against the update API stand-in of stubs/. */
class UpdateIT {
    private static final String NOTICE = "An Update is Available";
    /**
     * CONFIG has update-info false, so only this variant asks for updates.
     */
    private static final String UPDATE_INFO = CONFIG.replace("update-info: false", "update-info: true");

    @TempDir
    Path folder;

    /** Starts the update API stand-in serving the resource, ID=VERSION, and gives back its address. */
    private String start(String resource) throws Exception {
        int port = freePort();
        UpdateApi.main(new String[] {String.valueOf(port), resource});
        return updateApi(port);
    }

    private String session(String updateApi, String config) throws Exception {
        // Alice has teamchat.admin.notify and Bob does not, so only Alice may get the notice.
        return new ProxyRun(folder, config, updateApi).type("join Alice teamchat.use teamchat.admin.notify", "join Bob teamchat.use").stop();
    }

    @Test
    void aNewerVersionIsNamedOnTheConsoleAndToNotifiedPlayers() throws Exception {
        String output = session(start("94846=0.6.0"), UPDATE_INFO);
        assertTrue(output.contains("The local Plugin Version is not the same"), output);
        assertTrue(output.contains(told("Alice", NOTICE + ". Your Version is: 0.5.1-SNAPSHOT but the Version on Spigot is: 0.6.0")), output);
        assertFalse(output.contains(told("Bob", NOTICE)), output);
    }

    @Test
    void theSameVersionIsUpToDate() throws Exception {
        String output = session(start("94846=0.5.1-SNAPSHOT"), UPDATE_INFO);
        assertTrue(output.contains("Plugin Version is up to date"), output);
        assertFalse(output.contains(NOTICE), output);
    }

    @Test
    void updateInfoFalseAsksNothing() throws Exception {
        String output = session(start("94846=0.6.0"), CONFIG);
        assertFalse(output.contains("checking for Updates"), output);
        assertFalse(output.contains(NOTICE), output);
    }

    @Test
    void anUnreachableApiOrAnUnknownResourceLeavesThePluginRunning() throws Exception {
        // NO_UPDATE_API has no server listening, and resource 1 is not the 94846 the other tests
        // serve. Either way the plug-in must report up to date and still greet Alice.
        for (String updateApi : new String[] {NO_UPDATE_API, start("1=0.6.0")}) {
            String output = session(updateApi, UPDATE_INFO);
            assertTrue(output.contains("Plugin Version is up to date"), output);
            assertLine(output, told("Alice", msg("GO.ONLINE")));
        }
    }
}
