/*
 * Static wrapper around one shared BungeeCord Configuration and a YAML template whose settings are
 * written as ${...} placeholders. At class load the template resource is read whole and rendered
 * once with default values into default_conf. The no-argument getFormated renders the template
 * again from the live values held in c. init must be called with the loaded configuration before
 * any getter, setter or the no-argument getFormated, because they all read the static field c.
 */
package de.melvavia.staffchat.util;

import de.lanrerex.staffchat.Main.Main;

import java.io.IOException;
import java.io.InputStream;

import net.md_5.bungee.config.Configuration;

public class Config {
    public final static String clang = "Language";

    public static final String version = "VERSION";
    /**
     * Raw template text read at class load; a read failure is rethrown unchecked, so the class
     * fails to initialize.
     */
    public static final String unformatedConf;
    public static final String default_conf;

    static {
        try {
            unformatedConf = new String(getDefaultConfig().readAllBytes());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Must run after the template is read, because getDefaultFormated replaces placeholders in
        // unformatedConf; it also needs the plugin from Main during class loading.
        default_conf = getDefaultFormated();
    }

    /**
     * Null until init is called; every instance-value accessor dereferences it.
     */
    private static Configuration c;

    public static String getFormated() {
        return getFormated(c.getString(clang), Main.langVersion, c.getBoolean("DEBUGMODE"), c.getString("PASSWORD"),
                c.getInt("sec-level"), c.getInt("autologin.time"), c.getString("update-channel"), c.getBoolean("update-info"));
    }

    /**
     * Format the default Config file with the Parameters
     */
    public static String getFormated(String lang, String version, boolean debug, String pw, int sec_level,
                                     int autologin_time, String update_type, boolean update_info) {
        // Each replace swaps every occurrence of its placeholder, and placeholders with no
        // matching parameter stay as written. String.replace throws NullPointerException on a null
        // replacement, so lang, version, pw and update_type must be non-null. Example: debug false
        // and sec_level 2 turn ${debug} into false and ${sec-level} into 2.
        return unformatedConf.replace("${lang}", lang).replace("${version}", version)
                .replace("${debug}", debug+"").replace("${pw}", pw).replace("${sec-level}", sec_level+"")
                .replace("${autologin.time}", autologin_time+"").replace("${update-type}",update_type)
                .replace("${update-info}", update_info+"");
    }

    private static InputStream getDefaultConfig() {
        return Main.getInstance().getResourceAsStream("unformated_config.yml");
    }

    public static String getDefaultFormated() {
        // Defaults are English, debug off, an empty password, sec-level 2, 300 seconds of
        // auto-login, update info on, and the update channel taken from the plugin's type.
        return getFormated("en", Main.langVersion, false, "", 2, 300, Main.getPlugin().getType(), true); //Bekommt die Default Config formatiert mit allen geforderten Infos
    }

    public static void init(Configuration config) {
        c = config;
    }

    public static String getString(String cs) {
        return c.getString(cs);
    }
    /**
     * Changes only the in-memory configuration held in c.
     */
    public static void setString(String key, String value){
        c.set(key, value);
    }
    public static int getInt(String cs) {
        return c.getInt(cs);
    }

    public static Object getOb(String cs) {
        return c.get(cs);
    }

    public static boolean getBoolean(String s) {
        return c.getBoolean(s);
    }
}
