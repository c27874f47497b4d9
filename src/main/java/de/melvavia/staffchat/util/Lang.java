/*
 * Loads the active language file named by the configured language and serves its messages by key;
 * the constants are the message paths. init picks the file and falls back to English when the
 * chosen language cannot be loaded. When the file's VERSION differs from Main.langVersion, init
 * backs the file up, deletes it and loads the language again. All lookups go through the static
 * lang field, so init must have run before any getter is used.
 */
package de.melvavia.staffchat.util;

import de.lanrerex.staffchat.Main.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.config.Configuration;

public class Lang {
    public static final String pref = "MSG.PREFIX";
    public static final String login_prefix = "MSG.STAFF.LOGIN.PREFIX";
    public static final String login_suffix = "MSG.STAFF.LOGIN.SUFFIX";
    public static final String logout_prefix = "MSG.STAFF.LOGOUT.PREFIX";
    public static final String logout_suffix = "MSG.STAFF.LOGOUT.SUFFIX";
    public static final String help = "MSG.HELP";
    public static final String ph1 = "MSG.PH1";
    public static final String go_offline = "MSG.GO.OFFLINE";
    public static final String go_online = "MSG.GO.ONLINE";
    public static final String ph2 = "MSG.PH2";
    public static final String tag = "MSG.TAG";
    public static final String noperms = "MSG.NOPERMS";
    public static final String mustloggedin = "MSG.MUSTLOGGEDIN";
    public static final String loggedinon = "MSG.LOGGEDINON";
    public static final String login_self = "MSG.STAFF.LOGIN.SELF";
    public static final String already_logged_in = "MSG.STAFF.LOGIN.ALREADY";
    public static final String logout_self = "MSG.STAFF.LOGOUT.SELF";
    public static final String already_logged_out = "MSG.STAFF.LOGOUT.ALREADY";
    public static final String lang_changed = "MSG.LANGCHANGED";
    public static final String pw_changed = "MSG.PWCHANGER.PWCHANGED";
    public static final String logout_auto = "MSG.STAFF.LOGOUT.AUTO";
    public static final String not_allowed_pw_change = "MSG.PWCHANGER.NOPERM";
    public static final String not_allowed_pw_name = "MSG.PWCHANGER.NAME";
    public static final String wrong_pw = "MSG.WRONGPASSWORD";
    public static final String provide_pw = "MSG.PWCHANGER.PROVIDEPASSWORD";
    public static final String provide_lang = "MSG.PROVIDELANGUAGE";
    public static final String invalid_lang = "MSG.INVALIDLANGUAGE";
    public static final String invalid_args = "MSG.INVALIDARGS";
    public static final String outdated_lang = "MSG.OUTDATEDLANGUAGE";
    public static final String outdated_lang2 = "MSG.OUTDATEDLANGUAGE2";
    /**
     * Shared by all getters; null until init loads a file.
     */
    private static Configuration lang;

    public static boolean init() {
        String langS = Config.getString(Config.clang);
        try {
            lang = Main.getLangFile(langS);
        } catch (Exception e) {
            // The fallback applies only while no language is loaded yet and the language is not
            // en: the setting switches to en, init runs again, and false reports the fallback. If
            // English itself fails, nothing is left to fall back to and an unchecked exception is
            // thrown.
            if (lang == null && !langS.equals("en")) {
                Config.setString(Config.clang,"en");
                init();
                return false;
            } else {
                throw new RuntimeException();
            }
        }

        try {

            // A matching VERSION means the file is current; any exception raised here goes to the
            // outer catch.
            if (lang.getString("VERSION").equals(Main.langVersion)) {
                return true;
            }
            // For an outdated file, back it up and delete it, then load the language again; a
            // failure of that reload is only logged and leaves the old content in lang, and false
            // reports the outdated file.
            regen(langS);
            try {
                lang = Main.getLangFile(langS);
            } catch (Exception e) {
                e.printStackTrace();
                System.err.println("[OWNSTAFFZone] also on retry");
            }
            return false;
        } catch (Exception e) {
            // In this case the file is regenerated but not reloaded, so lang keeps whatever was
            // loaded before.
            regen(langS);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the file to a timestamped backup before deleting it. If the backup fails, the method
     * returns early and the original file stays in place; if deletion fails, the JVM is terminated
     * through System.exit.
     */
    private static void regen(String langS) {
        System.err.println("[OWNSTAFFZone] Language File/s not up to date... But no Problem the Plugin is trying to update the File/s");
        File f = new File(Main.getPlugin().getDataFolder(), langS + ".yml");
        try {
            // The backup name uses Date.toString with spaces turned into underscores and colons
            // into hyphens, so en.yml becomes en_back_<date>.yml with no colons in the file name.
            copyFileUsingStream(f, new File(Main.getPlugin().getDataFolder(), langS + "_back_" + new Date().toString().replace(" ", "_").replace(":", "-") + ".yml"));
            System.out.println("[OWNSTAFFZone] Your old Language File has been backed up");
        } catch (IOException e) {
            System.err.println("[OWNSTAFFZone] could not copy");
            return;
        }
        if (!f.delete()) {
            System.exit(1);
            BungeeCord.getInstance().stop();
            throw new RuntimeException();
        }
    }

    public static String getString(String key) {
        // Turns every & into §, the section sign Minecraft uses for color and format codes, so
        // message files can be written with & codes.
        return lang.getString(key).replace("&", "§");
    }

    public static Object getOb(String key) {
        return lang.get(key);
    }

    public static int getInt(String key) {
        return lang.getInt(key);
    }

    /**
     * Streams the file in 1024-byte chunks until read signals end of file; both streams are closed
     * in finally, each only if it was opened.
     */
    private static void copyFileUsingStream(File source, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }
}
