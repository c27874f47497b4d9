/*
 * Loads a YAML file named <name>.yml from the plugin data folder, creating the folder if it is
 * missing. An existing file is read from disk. For a missing file, the default comes from either
 * the rendered default config or the bundled resource of the same name.
 */
package de.melvavia.staffchat.util;

import de.lanrerex.staffchat.Main.Main;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class LanguageFileManager {

    public static Configuration getConfig(String name, boolean use_conf) throws IOException {
        if (!Main.getPlugin().getDataFolder().exists()) {
            Main.getPlugin().getDataFolder().mkdir();
        }
        File confile = new File(Main.getPlugin().getDataFolder(), name+".yml");
        Main.debug(String.valueOf(confile.exists()));
        Configuration tconfig;
        if (!confile.exists()) {
            // With use_conf, the config is built in memory from Config.getDefaultFormated and
            // nothing is written to disk.
            if (use_conf) {
                //noinspection deprecation
                tconfig = ConfigurationProvider.getProvider(YamlConfiguration.class).load(Config.getDefaultFormated());
            } else {
                // Without use_conf, the bundled resource is first copied to disk so that later
                // calls read the file; a copy failure is only printed, and the bundled copy is
                // still loaded below.
                try (InputStream in = Main.getPlugin().getResourceAsStream(name+".yml")) {
                    Files.copy(in, confile.toPath());
                } catch (IOException e) {
                    //noinspection CallToPrintStackTrace
                    e.printStackTrace();
                }
                // A fresh resource stream is opened because the first one was consumed and closed
                // by the copy.
                tconfig = ConfigurationProvider.getProvider(YamlConfiguration.class).load(Main.getPlugin().getResourceAsStream(name+".yml"));
            }
        } else {
            tconfig = ConfigurationProvider.getProvider(YamlConfiguration.class).load(confile);
        }
        return tconfig;
    }

    /**
     * Language files always take their default from the bundled resource.
     */
    public static Configuration getLangFiles(String name) throws IOException {
        return getConfig(name, false);
    }
}
