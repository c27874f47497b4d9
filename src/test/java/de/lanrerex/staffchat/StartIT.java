package de.lanrerex.staffchat;

import static de.lanrerex.staffchat.ProxyRun.CONFIG;
import static de.lanrerex.staffchat.ProxyRun.LOGIN;
import static de.lanrerex.staffchat.ProxyRun.NO_UPDATE_API;
import static de.lanrerex.staffchat.ProxyRun.PASSWORD;
import static de.lanrerex.staffchat.ProxyRun.assertLine;
import static de.lanrerex.staffchat.ProxyRun.msg;
import static de.lanrerex.staffchat.ProxyRun.read;
import static de.lanrerex.staffchat.ProxyRun.session;
import static de.lanrerex.staffchat.ProxyRun.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start, stop, debug log and language files. */
class StartIT {
    @TempDir
    Path folder;

    @Test
    void firstStartWritesTheDefaultsAndALaterStartReadsThemAgain() throws Exception {
        // No config.yml is written beforehand, so the plug-in creates its defaults.
        String first = session(folder, null);
        assertTrue(first.contains("Enabled plugin OwnStaffZone"), first);
        String config = read(folder, "config.yml");
        for (String setting : new String[] {"Language: \"en\"", "sec-level: 2", "time: 300", "update-info: true", "DEBUGMODE: false"}) {
            assertTrue(config.contains(setting), config);
        }
        // The generated password is 35 characters long and must also appear in the console output.
        Matcher password = Pattern.compile("PASSWORD: \"(.{35})\"").matcher(config);
        assertTrue(password.find(), config);
        assertTrue(first.contains(password.group(1)), first);
        assertEquals(Files.readString(Path.of("src/main/resources/en.yml")), read(folder, "en.yml"));
        assertTrue(read(folder, "pws.xml").contains("<properties>"));

        // A second run in the same folder, again without a config, must read the written file and
        // accept the generated password.
        String second = new ProxyRun(folder, null, NO_UPDATE_API).type("join Alice teamchat.use", "Alice /tc login " + password.group(1)).stop();
        assertLine(second, told("Alice", msg("GO.ONLINE")));
        assertLine(second, told("Alice", msg("STAFF.LOGIN.SELF")));
    }

    @Test
    void aLanguageWithoutFileFallsBackToEnglish() throws Exception {
        String output = session(folder, CONFIG.replace("Language: \"en\"", "Language: \"xx\""), "join Alice teamchat.use");
        assertLine(output, told("Alice", msg("GO.ONLINE")));
        // The unknown language is replaced by en in the saved config.
        assertTrue(read(folder, "config.yml").contains("Language: \"en\""));
    }

    @Test
    void stopSavesConfigAndPasswordsAndLogsEveryoneOut() throws Exception {
        ProxyRun run = new ProxyRun(folder, CONFIG, NO_UPDATE_API);
        run.type("join Alice teamchat.use", "Alice" + LOGIN);
        // Waiting for the login reply makes sure the plug-in is up and running before its files
        // are deleted.
        run.await(told("Alice", msg("STAFF.LOGIN.SELF")));
        // Both files are gone before stop, so finding them afterwards shows that stopping writes
        // them again.
        Files.delete(run.data.resolve("config.yml"));
        Files.delete(run.data.resolve("pws.xml"));
        String output = run.stop();
        assertLine(output, "[Alice] " + msg("PREFIX") + msg("STAFF.LOGOUT.AUTO"));
        assertTrue(read(folder, "config.yml").contains("PASSWORD: \"" + PASSWORD + "\""));
        assertTrue(read(folder, "pws.xml").contains("<properties>"));
    }

    @Test
    void debugModeLogsSubcommandsAndLoginsButNoPassword() throws Exception {
        String[] lines = {"join Alice teamchat.use", "Alice" + LOGIN, "Alice /tc list", "Alice /tc setpw new-secret"};
        // The runs use the subfolders on and off so that the second run does not see the first
        // one's debug.txt.
        session(folder.resolve("on"), CONFIG.replace("DEBUGMODE: false", "DEBUGMODE: true"), lines);
        String log = read(folder.resolve("on"), "debug.txt");
        assertTrue(log.contains("Alice logged in"), log);
        assertTrue(log.contains("Alice executes command: list"), log);
        assertTrue(log.contains("Alice executes command: setpw"), log);
        // Neither staff-secret nor new-secret may reach the log.
        assertFalse(log.contains("secret"), log);

        session(folder.resolve("off"), CONFIG, lines);
        // read fails if the file is missing, so debug.txt must exist even with the debug mode off,
        // just without entries about Alice.
        assertFalse(read(folder.resolve("off"), "debug.txt").contains("Alice"));
    }

    @Test
    void anOutdatedLanguageFileIsBackedUpAndReplaced() throws Exception {
        Path data = Files.createDirectories(folder.resolve("plugins/OwnStaffZone"));
        // An en.yml whose VERSION 0.4 differs from the plug-in's is expected to be saved as an
        // en_back_ file and replaced by the bundled one.
        Files.writeString(data.resolve("en.yml"), "VERSION: \"0.4\"\nMSG:\n  PREFIX: \"old\"\n");
        session(folder, CONFIG);
        assertEquals(Files.readString(Path.of("src/main/resources/en.yml")), read(folder, "en.yml"));
        try (var files = Files.list(data)) {
            Path backup = files.filter(f -> f.getFileName().toString().startsWith("en_back_")).findFirst().orElseThrow();
            assertTrue(Files.readString(backup).contains("VERSION: \"0.4\""));
        }
    }
}
