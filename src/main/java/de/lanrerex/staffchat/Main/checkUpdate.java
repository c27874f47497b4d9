/*
 * Compares the plugin's built-in version with the first line returned by a remote update endpoint
 * and records whether they differ. Each construction replaces the static instance returned by
 * getUp, and check lets the join listener repeat the request later.
 */
package de.lanrerex.staffchat.Main;

import de.melvavia.staffchat.util.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.md_5.bungee.api.plugin.Listener;

public class checkUpdate implements Listener {

    private static checkUpdate Up;

    /**
     * The ownstaffzone.update-url system property can override the base URL; the resource id is
     * appended to it.
     */
    private String url = System.getProperty("ownstaffzone.update-url", "https://api.spigotmc.org/legacy/update.php?resource=");
    private String id = "94846";
    private boolean isAvailable;

    public checkUpdate() {
        Up = this;
        if (!Config.getBoolean("update-info")) {
            isAvailable = false;
            return;
        }

        isAvailable = checkUpdate();
        if (isAvailable) {
            System.err.println("[OWNSTAFFZone] The local Plugin Version is not the same as on Spigot. It is recommend to update your current Version to the newest Version from Spigot.");
        } else {
            System.out.println("[OWNSTAFFZone] Plugin Version is up to date.");
        }


    }


    public static checkUpdate getUp() {
        return Up;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void check() {
        isAvailable = checkUpdate();
    }

    private boolean checkUpdate() {
        // With update-info off, no request is made and the result is false.
        if (!Config.getBoolean("update-info")) return false;
        try {
            String localVersion = Main.langVersion;

            HttpURLConnection connection = (HttpURLConnection) new URL(url + id).openConnection();
            connection.setRequestMethod("GET");
            String remoteVersion = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();

            // Keeps the VERSION config key in step with the running build; Main.saveConfig
            // persists it.
            if(!(Config.getString("VERSION").equals(localVersion)))
                Config.setString("VERSION", localVersion);

            // Comparison ignores case, so "0.5.1-SNAPSHOT" matches "0.5.1-snapshot", while "0.5.2"
            // returns true and becomes Main.remoteVersion. An empty response gives null, which
            // never matches, so it also counts as an update.
            if (!localVersion.equalsIgnoreCase(remoteVersion)) {
                System.out.println("========");
                System.out.println("Spigot" + remoteVersion + " Local" + localVersion);
                System.out.println("========");
                Main.remoteVersion = remoteVersion;
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
