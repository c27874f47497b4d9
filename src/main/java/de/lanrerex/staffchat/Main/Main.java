/*
 * Entry point of the proxy plugin. Enabling loads config and language text, picks the debug
 * output, runs the update check, and registers the TeamChat command with both listeners. Shared
 * state sits in static fields read by the listeners and checkUpdate, so it is valid only after
 * onEnable. Disabling saves the config, shuts the command down and logs out every player in the
 * login list.
 */
package de.lanrerex.staffchat.Main;

import de.melvavia.staffchat.interfaces.IDebug;
import de.melvavia.staffchat.util.Config;
import de.melvavia.staffchat.util.Lang;
import de.melvavia.staffchat.util.LanguageFileManager;
import de.melvavia.staffchat.util.debug.Debug;
import de.melvavia.staffchat.util.debug.DevDebug;
import de.melvavia.staffchat.util.debug.NoDebug;
import de.melvavia.staffchat.util.pwdm.PassWdM;
import de.melvavia.staffchat.util.pwdm.PassWdMS0;
import de.lanrerex.staffchat.Commands.TeamChat;
import de.lanrerex.staffchat.Listener.JoinListener;
import de.lanrerex.staffchat.Listener.LeaveListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;

public class Main extends Plugin {
    public static ArrayList<ProxiedPlayer> login = new ArrayList<>();
    private static Main plugin;
    public static Main instance;
    public static IDebug debug;


    public static String langVersion = "0.5.1-SNAPSHOT";
    public static String remoteVersion;

    private TeamChat tc;
    private final boolean dev = false;

    /**
     * Uses the text after the last dash of langVersion, lowercased: "0.5.1-SNAPSHOT" gives
     * "snapshot", so SNAPSHOT; a version with no dash, such as "1.0", is compared whole and yields
     * stable.
     */
    public String getType() {
        switch (langVersion.split("-")[langVersion.split("-").length - 1].toLowerCase()) {
            case "snapshot":
                return "SNAPSHOT";
            case "beta":
                return "BETA";
            default:
                return "stable";

        }
    }

    @Override
    @Deprecated
    public void onEnable() {
        plugin = this;
        instance = this;

        initConf();

        // Both branches construct checkUpdate, so checkUpdate.getUp() is non-null once enabled;
        // with update-info off the constructor makes no network request.
        if (Config.getBoolean("update-info")) {
            checkForUpdates();
        } else {
            new checkUpdate();
        }
        // Level 0 selects PassWdMS0; every other value selects PassWdM.
        if (Config.getInt("sec-level") == 0) {
            tc = new TeamChat(new PassWdMS0());
        } else {
            tc = new TeamChat(new PassWdM());
        }


        this.getProxy().getPluginManager().registerCommand(this, tc);
        this.getProxy().getPluginManager().registerListener(this, new LeaveListener());
        this.getProxy().getPluginManager().registerListener(this, new JoinListener());
        // Writes the loaded configuration back to config.yml, including any VERSION change made by
        // the update check.
        saveConfig();
    }

    private void initConf() {
        // Assigned before the try so debug is non-null even if loading fails; DEBUGMODE false then
        // swaps in NoDebug.
        debug = dev ? new DevDebug() : new Debug();
        try {
            Configuration c = LanguageFileManager.getConfig("config", true);
            Config.init(c);

            if (! c.getBoolean("DEBUGMODE"))
                debug = new NoDebug();

            Lang.init();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Configuration getYMLFile(String name) throws IOException {
        return LanguageFileManager.getLangFiles(name);
    }

    public static Configuration getLangFile(String name) throws IOException {
        return LanguageFileManager.getLangFiles(name);
    }


    @Override
    public void onDisable() {
        saveConfig();
        tc.on_Disable();
        getProxy().getPluginManager().unregisterCommands(this);
        getProxy().getPluginManager().unregisterListeners(this);
        for (ProxiedPlayer p : login) {
            p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.STAFF.LOGOUT.AUTO"));
        }
        login = new ArrayList<>();
    }


    /**
     * Overwrites config.yml in the plugin's data folder with Config.getFormated(); errors are
     * printed, not thrown, so enable and disable continue.
     */
    public void saveConfig() {
        try {
            File tfile = new File(getPlugin().getDataFolder(), "config.yml");
            String content = Config.getFormated();
            FileWriter w = new FileWriter(tfile);
            for (char ch : content.toCharArray()) {
                w.append(ch);
            }
            w.flush();
            w.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Main getPlugin() {
        return plugin;
    }

    @Deprecated
    private void checkForUpdates() {
        getProxy().getConsole().sendMessage("[OWNSTAFFZone] checking for Updates");
        getProxy().getConsole().sendMessage("");
        new checkUpdate();
    }


    public TeamChat get_tc() {
        return tc;
    }

    public static Main getInstance() {
        return instance;
    }

    /**
     * Both helpers forward to the IDebug picked in initConf; the field is null until then.
     */
    public static void debug(String s) {
        debug.debug(s);
    }


    public static void dev(String s) {
        debug.dev(s);
    }
}
