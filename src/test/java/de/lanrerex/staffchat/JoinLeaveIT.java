package de.lanrerex.staffchat;

import static de.lanrerex.staffchat.ProxyRun.CONFIG;
import static de.lanrerex.staffchat.ProxyRun.LOGIN;
import static de.lanrerex.staffchat.ProxyRun.assertLine;
import static de.lanrerex.staffchat.ProxyRun.msg;
import static de.lanrerex.staffchat.ProxyRun.session;
import static de.lanrerex.staffchat.ProxyRun.told;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Joining and leaving the proxy, and the auto-login of each security level. */
class JoinLeaveIT {
    @TempDir
    Path folder;

    @Test
    void joiningStaffIsGreetedAndOnSecLevel2MustLogInAgain() throws Exception {
        // Zed joins without teamchat.use, and Alice logs in, leaves and rejoins. At sec-level 2
        // her rejoin is not logged in, so /tc list answers MUSTLOGGEDIN.
        String output = session(folder, CONFIG, "join Zed", "join Alice teamchat.use", "Alice" + LOGIN, "leave Alice",
                "join Alice teamchat.use", "Alice /tc list");
        assertLine(output, told("Alice", msg("GO.ONLINE")));
        assertLine(output, told("Alice", msg("MUSTLOGGEDIN")));
        // No "[Zed]" line means a player without teamchat.use is sent nothing, not even the
        // greeting.
        assertFalse(output.contains("[Zed]"), output);
    }

    @Test
    void secLevel0WarnsAndLogsEveryStaffMemberIn() throws Exception {
        String output = session(folder, CONFIG.replace("sec-level: 2", "sec-level: 0"), "join Alice teamchat.use");
        assertTrue(output.contains("YOUR ARE USING AN INSECURE CONFIG"), output);
        assertLine(output, told("Alice", msg("STAFF.LOGIN.SELF")));
    }

    @Test
    void leavingLogsOutAndOnSecLevel1ARejoinLogsInAgain() throws Exception {
        // Carol joins but never logs in before leaving, so she is not in the plug-in's login
        // collection and her leaving is not announced.
        String output = session(folder, CONFIG.replace("sec-level: 2", "sec-level: 1"), "join Alice teamchat.use", "Alice" + LOGIN,
                "join Bob teamchat.use", "Bob" + LOGIN, "join Carol teamchat.use", "leave Carol", "leave Alice", "Bob /tc list",
                "join Alice teamchat.use", "join Carol teamchat.use", "Carol /tc list");
        assertLine(output, told("Bob", "Alice" + msg("GO.OFFLINE")));
        assertFalse(output.contains("Carol" + msg("GO.OFFLINE")), output);
        // Bob's /tc list runs after Alice has left, so she must not be listed.
        assertFalse(output.contains(told("Bob", "Alice" + msg("LOGGEDINON"))), output);
        assertLine(output, told("Bob", msg("STAFF.LOGIN.PREFIX") + "Alice" + msg("STAFF.LOGIN.SUFFIX")));
        assertLine(output, told("Carol", msg("MUSTLOGGEDIN")));
    }

    @Test
    void secLevel1LogsInOnlyWithinTheAutologinTime() throws Exception {
        // With time 0, the rejoin right after leaving is no longer within the autologin time.
        String output = session(folder, CONFIG.replace("sec-level: 2", "sec-level: 1").replace("time: 300", "time: 0"),
                "join Alice teamchat.use", "Alice" + LOGIN, "leave Alice", "join Alice teamchat.use", "Alice /tc list");
        assertLine(output, told("Alice", msg("MUSTLOGGEDIN")));
    }
}
