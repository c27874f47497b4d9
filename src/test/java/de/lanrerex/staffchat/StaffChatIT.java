package de.lanrerex.staffchat;

import static de.lanrerex.staffchat.ProxyRun.CONFIG;
import static de.lanrerex.staffchat.ProxyRun.LOGIN;
import static de.lanrerex.staffchat.ProxyRun.assertLine;
import static de.lanrerex.staffchat.ProxyRun.msg;
import static de.lanrerex.staffchat.ProxyRun.read;
import static de.lanrerex.staffchat.ProxyRun.session;
import static de.lanrerex.staffchat.ProxyRun.told;
import static de.lanrerex.staffchat.ProxyRun.uuid;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /tc subcommands. */
class StaffChatIT {
    @TempDir
    Path folder;

    @Test
    void loginNeedsThePasswordAndIsAnnouncedToTheStaff() throws Exception {
        // Bob logs in first so that he is told when Alice logs in. Alice then tries no password, a
        // wrong one, the right one, and the right one again.
        String output = session(folder, CONFIG, "join Bob teamchat.use", "Bob" + LOGIN, "join Alice teamchat.use",
                "Alice /tc login", "Alice /tc login wrong", "Alice" + LOGIN, "Alice" + LOGIN);
        assertLine(output, told("Alice", msg("WRONGPASSWORD")));
        assertLine(output, told("Alice", msg("STAFF.LOGIN.SELF")));
        assertLine(output, told("Bob", msg("STAFF.LOGIN.PREFIX") + "Alice" + msg("STAFF.LOGIN.SUFFIX")));
        assertLine(output, told("Alice", msg("STAFF.LOGIN.ALREADY")));
        // WRONGPASSWORD, SELF and ALREADY answer the three attempts that carry a password, which
        // leaves the help text as the answer to the bare /tc login.
        assertLine(output, told("Alice", msg("HELP")));
    }

    @Test
    void aMessageReachesTheLoggedInStaffThatMaySeeIt() throws Exception {
        // Carol has teamchat.use but not teamchat.see, so she can log in yet must not receive the
        // message.
        String output = session(folder, CONFIG, "join Alice teamchat.use teamchat.see", "join Bob teamchat.use teamchat.see",
                "join Carol teamchat.use", "Alice" + LOGIN, "Bob" + LOGIN, "Carol" + LOGIN, "Alice /tc hello  staff");
        // The two spaces in the typed text are expected unchanged in what is delivered.
        String message = "Alice" + msg("TAG") + " hello  staff";
        assertLine(output, told("Alice", message));
        assertLine(output, told("Bob", message));
        assertFalse(output.contains(told("Carol", message)), output);
    }

    @Test
    void chatIsRefusedToWhoIsNotLoggedInMayNotUseItOrIsNoPlayer() throws Exception {
        // Dave may use the chat but is not logged in, and Eve lacks teamchat.use. "tc hello" comes
        // from the console, and "Dave /tc" has no subcommand.
        String output = session(folder, CONFIG, "join Dave teamchat.use", "join Eve", "Dave /tc hello", "Eve /tc hello",
                "tc hello", "Dave /tc");
        assertLine(output, told("Dave", msg("MUSTLOGGEDIN")));
        assertLine(output, told("Eve", msg("NOPERMS")));
        assertLine(output, "Must be a player!");
        assertLine(output, told("Dave", msg("HELP")));
    }

    @Test
    void logoutEndsTheStaffChatForThePlayer() throws Exception {
        String output = session(folder, CONFIG, "join Alice teamchat.use teamchat.see", "join Bob teamchat.use teamchat.see",
                "Alice" + LOGIN, "Bob" + LOGIN, "Alice /tc logout", "Bob /tc still here");
        assertLine(output, told("Alice", msg("STAFF.LOGOUT.SELF")));
        assertLine(output, told("Bob", msg("STAFF.LOGOUT.PREFIX") + "Alice" + msg("STAFF.LOGOUT.SUFFIX")));
        assertLine(output, told("Bob", "Bob" + msg("TAG") + " still here"));
        // Once logged out, Alice no longer receives the chat, though Bob still does.
        assertFalse(output.contains(told("Alice", "Bob" + msg("TAG"))), output);
    }

    @Test
    void listShowsTheLoggedInStaffAndTheirServer() throws Exception {
        String output = session(folder, CONFIG, "join Alice teamchat.use", "join Bob teamchat.use", "join Carol teamchat.use",
                "Alice" + LOGIN, "Bob" + LOGIN, "Alice /tc list");
        String header = told("Alice", msg("PH1") + msg("PREFIX") + msg("PH2"));
        assertTrue(output.contains(header + "\n" + told("Alice", "Alice" + msg("LOGGEDINON") + "lobby") + "\n"
                + told("Alice", "Bob" + msg("LOGGEDINON") + "lobby") + "\n" + header + "\n"), output);
    }

    @Test
    void helpListsTheSubcommands() throws Exception {
        assertLine(session(folder, CONFIG, "join Alice teamchat.use", "Alice" + LOGIN, "Alice /tc help"), told("Alice", msg("HELP")));
    }

    @Test
    void aPersonalPasswordReplacesTheGlobalOneForThatPlayerOnly() throws Exception {
        // Seeds pws.xml in the Java Properties XML format with Carol's password stored as its bare
        // hashCode, the older form that matches still accepts.
        Path data = Files.createDirectories(folder.resolve("plugins/OwnStaffZone"));
        Files.writeString(data.resolve("pws.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE properties SYSTEM"
                + " \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n<entry key=\"" + uuid("Carol") + "\">"
                + "carol-secret".hashCode() + "</entry>\n</properties>\n");
        // Alice sets a personal password, logs out, fails with the global one, logs in with hers
        // and then tries again. Bob, who has no entry, still uses the global password.
        String output = session(folder, CONFIG, "join Alice teamchat.use", "Alice" + LOGIN, "Alice /tc setpw alice-secret",
                "Alice /tc logout", "Alice" + LOGIN, "Alice /tc login alice-secret", "Alice /tc login alice-secret",
                "join Bob teamchat.use", "Bob" + LOGIN, "join Carol teamchat.use", "Carol /tc login carol-secret");
        assertLine(output, told("Alice", msg("PWCHANGER.PWCHANGED")));
        assertLine(output, told("Alice", msg("WRONGPASSWORD")));
        assertLine(output, told("Alice", msg("STAFF.LOGIN.ALREADY")));
        assertLine(output, told("Bob", msg("STAFF.LOGIN.SELF")));
        assertLine(output, told("Carol", msg("STAFF.LOGIN.SELF")));
        String pws = read(folder, "pws.xml");
        assertTrue(pws.contains("<entry key=\"" + uuid("Alice") + "\">"), pws);
        // The saved entry must hold neither the password nor its hashCode, only the salted form.
        assertFalse(pws.contains("alice-secret".hashCode() + "") || pws.contains("alice-secret"), pws);
    }

    @Test
    void anotherPlayersPasswordNeedsChpwAndTheUuid() throws Exception {
        // Alice has teamchat.admin.chpw and sets Bob's password by UUID, and Bob, who lacks it,
        // tries the same for Alice. Alice then tries a name in place of a UUID, no arguments, and
        // three arguments.
        String output = session(folder, CONFIG, "join Alice teamchat.use teamchat.admin.chpw", "join Bob teamchat.use",
                "Alice" + LOGIN, "Bob" + LOGIN, "Alice /tc setpw " + uuid("Bob") + " bob-secret", "Bob /tc setpw " + uuid("Alice") + " x",
                "Alice /tc setpw Bob x", "Alice /tc setpw", "Alice /tc setpw a b c");
        // These checks use "[Alice] " without PREFIX, so those replies are expected to be sent
        // unprefixed.
        assertLine(output, "[Alice] " + msg("PWCHANGER.PWCHANGED"));
        assertTrue(read(folder, "pws.xml").contains(uuid("Bob").toString()));
        assertLine(output, "[Bob] " + msg("INVALIDARGS"));
        assertLine(output, "[Alice] " + msg("PWCHANGER.NAME"));
        assertLine(output, "[Alice] " + msg("INVALIDARGS"));
        assertLine(output, told("Alice", msg("PWCHANGER.PROVIDEPASSWORD")));
        assertLine(output, told("Alice", msg("INVALIDARGS")));
    }

    @Test
    void chlangLoadsTheOwnersLanguageFileAndSavesIt() throws Exception {
        Path data = Files.createDirectories(folder.resolve("plugins/OwnStaffZone"));
        // This language file exists only in the data folder. Its &7 colour code is stripped in the
        // printed line.
        Files.writeString(data.resolve("xx.yml"), "VERSION: \"0.5.1-SNAPSHOT\"\nMSG:\n  PREFIX: \"&7[XX] \"\n  LANGCHANGED: \"Sprache gewechselt\"\n");
        String output = session(folder, CONFIG, "join Alice teamchat.use teamchat.admin", "Alice" + LOGIN, "Alice /tc chlang xx");
        assertLine(output, "[Alice] [XX] Sprache gewechselt");
        assertTrue(read(folder, "config.yml").contains("Language: \"xx\""));
    }

    @Test
    void chlangRefusesUnknownLanguagesMissingArgumentsAndNonAdmins() throws Exception {
        // zz has no language file, the second chlang has no argument, and Bob lacks
        // teamchat.admin. None of them may change the saved language.
        String output = session(folder, CONFIG, "join Alice teamchat.use teamchat.admin", "join Bob teamchat.use",
                "Alice" + LOGIN, "Bob" + LOGIN, "Alice /tc chlang zz", "Alice /tc chlang", "Bob /tc chlang en");
        assertLine(output, told("Alice", msg("INVALIDLANGUAGE")));
        assertLine(output, told("Alice", msg("PROVIDELANGUAGE")));
        assertLine(output, told("Bob", msg("NOPERMS")));
        assertTrue(read(folder, "config.yml").contains("Language: \"en\""));
    }
}
