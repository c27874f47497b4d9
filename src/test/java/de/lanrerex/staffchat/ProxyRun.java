package de.lanrerex.staffchat;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The built plug-in in the proxy stand-in, started in a folder of its own as a proxy owner starts it:
 * java -jar stubs/target/bungeecord.jar, with the plug-in jar in plugins/, fed typed lines.
 */
class ProxyRun {
    static final String PASSWORD = "staff-secret";
    /** What a player types to log in with the global password. */
    static final String LOGIN = " /tc login " + PASSWORD;
    /**
     * Tests edit this by replacing exact substrings such as "sec-level: 2" or "update-info:
     * false", so that text must stay as it is. update-info is false so that no update check runs
     * by default.
     */
    static final String CONFIG = "Language: \"en\"\nVERSION: \"0.5.1-SNAPSHOT\"\nDEBUGMODE: false\nPASSWORD: \"" + PASSWORD
            + "\"\nsec-level: 2\nautologin:\n  time: 300\nupdate-channel: \"SNAPSHOT\"\nupdate-info: false\n";
    /** An update API address where nothing answers. */
    static final String NO_UPDATE_API = updateApi(freePort());
    private static final Configuration EN = load("src/main/resources/en.yml");

    final Path data;
    private final Process process;
    private final PrintWriter input;
    /**
     * A StringBuffer, because the reader thread appends while the test thread reads.
     */
    private final StringBuffer output = new StringBuffer();
    private final Thread reader;

    /** Starts the proxy in folder with, unless null, this config.yml of the plug-in. */
    ProxyRun(Path folder, String config, String updateApi) throws IOException {
        data = Files.createDirectories(folder.resolve("plugins/OwnStaffZone"));
        Files.copy(Path.of("target/ownstaffzone-0.5.1-SNAPSHOT.jar"), folder.resolve("plugins/ownstaffzone.jar"), StandardCopyOption.REPLACE_EXISTING);
        if (config != null) {
            Files.writeString(data.resolve("config.yml"), config);
        }
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Downstaffzone.update-url=" + updateApi, "-jar", new File("stubs/target/bungeecord.jar").getAbsolutePath())
                .directory(folder.toFile()).redirectErrorStream(true).start();
        input = new PrintWriter(process.getOutputStream(), true);
        // Merged with stderr by redirectErrorStream, so log lines and player messages land in one
        // text.
        reader = new Thread(() -> process.inputReader().lines().forEach(line -> output.append(line).append('\n')));
        reader.start();
    }

    /** Starts the proxy, types the lines, stops it and gives back all that it printed. */
    static String session(Path folder, String config, String... lines) throws Exception {
        return new ProxyRun(folder, config, NO_UPDATE_API).type(lines).stop();
    }

    ProxyRun type(String... lines) {
        for (String line : lines) {
            input.println(line);
        }
        return this;
    }

    /** Waits until a line holds the text. */
    void await(String text) throws InterruptedException {
        // Polls every 100 ms, 300 times: up to 30 s.
        for (int i = 0; i < 300 && !output.toString().contains(text); i++) {
            Thread.sleep(100);
        }
        assertTrue(output.toString().contains(text), () -> "no \"" + text + "\" in:\n" + output);
    }

    String stop() throws Exception {
        type("end");
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail("the proxy did not stop:\n" + output);
        }
        // Joined after the exit, so every printed line is appended before the text is returned.
        reader.join(10_000);
        return output.toString();
    }

    /** A file that the plug-in in folder left in its data folder. */
    static String read(Path folder, String name) throws IOException {
        return Files.readString(folder.resolve("plugins/OwnStaffZone").resolve(name));
    }

    /** A text of en.yml as a player reads it. */
    static String msg(String key) {
        return ChatColor.stripColor(EN.getString("MSG." + key).replace("&", "§"));
    }

    /** A message with the prefix, as the player name reads it. */
    static String told(String name, String text) {
        return "[" + name + "] " + msg("PREFIX") + text;
    }

    static void assertLine(String output, String line) {
        // Needs the trailing newline, so the text must end its line.
        assertTrue(output.contains(line + "\n"), () -> "no line \"" + line + "\" in:\n" + output);
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    static String updateApi(int port) {
        return "http://localhost:" + port + "/legacy/update.php?resource=";
    }

    static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Configuration load(String file) {
        try {
            return ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
