/*
 * Password manager backed by a Properties map of hashed per-player passwords, keyed by UUID string
 * and stored as XML in pws.xml in the data folder. The constructor makes sure a shared PASSWORD
 * exists in the configuration and prints a warning for low sec-level settings. It then loads the
 * XML file or creates it. Each password change hashes the new value, updates the map and rewrites
 * the whole file through on_Disable. Logout timestamps kept in memory decide auto-login below
 * sec-level 2.
 */
package de.melvavia.staffchat.util.pwdm;

import de.melvavia.staffchat.interfaces.IPassWdM;
import de.melvavia.staffchat.util.Config;
import de.melvavia.staffchat.util.Lang;
import de.melvavia.staffchat.util.PassWdHash;
import de.lanrerex.staffchat.Main.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Properties;
import java.util.UUID;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class PassWdM implements IPassWdM {
    /**
     * Character set for generated passwords.
     */
    private final static String dict = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*_=+-/";
    private final Properties passwds = new Properties();
    /**
     * Last logout time per player in epoch milliseconds; kept in memory only, so it is empty after
     * a restart.
     */
    private final HashMap<UUID, Long> last_time = new HashMap<>();

    File f;

    public PassWdM() {
        f  = new File(Main.getPlugin().getDataFolder(), "pws.xml");
        SecureRandom random = new SecureRandom();
        // A null or empty PASSWORD is replaced by a random 35-character one drawn from dict with
        // SecureRandom, set into the in-memory configuration and printed to the console.
        if(null == Config.getString("PASSWORD") || "".equals(Config.getString("PASSWORD"))){ //Wenn kein Passwort gesetzt dort eines setzt
            String pw = "";
            for (int i = 0; i < 35; i++) { //Generiert ein Passwort mit 35 Zeichen
                int index = random.nextInt(dict.length()); //Setzt die zufällige Postion fest
                pw = pw + dict.charAt(index); //Hängt das Char an
            }
            Config.setString("PASSWORD", pw);
            System.out.println("§b########################################################");
            System.out.println("§cThe Password for the Teamchat is:");
            System.out.println("§a"+pw);
            // The warning fires when sec-level is below 1, or is exactly 1 with an auto-login time
            // over 300 seconds; sec-level 1 with autologin.time 600 warns, while 1 with 300 does
            // not.
            if((Config.getInt("sec-level") < 1 || Config.getInt("sec-level") == 1 && Config.getInt("autologin.time") > 5*60)) {
                System.out.println("§cYOUR Password module isn't save.\n");
                System.out.println("§cYOUR Password module isn't save.\n");}
            System.out.println("§b########################################################");
        }else{ //Wenn es schon ein Passwort gibet
            if((Config.getInt("sec-level") < 1 || Config.getInt("sec-level") == 1 && Config.getInt("autologin.time") > 5*60)) {
                System.out.println("§b########################################################\n");
                System.out.println("§cYOUR Password module isn't save.\n");
                System.out.println("§b########################################################");
            }
        }

        try {
            // A missing file raises FileNotFoundException, which is answered by writing the empty
            // map so the file exists; other read errors are only printed.
            FileInputStream in = new FileInputStream(f);
            passwds.loadFromXML(in);
            in.close();
        } catch (FileNotFoundException e) {
            try {
                FileOutputStream out = new FileOutputStream(f);
                passwds.storeToXML(out, "PlaceholderString");
                out.close();
            } catch (FileNotFoundException fileNotFoundException) {
                System.err.println("[OWNSTAFFZone] File not created");
                fileNotFoundException.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean provePW(ProxiedPlayer p, String pw) {
        // Passes the player's stored hash (null when the player has no entry) and the shared
        // PASSWORD to PassWdHash.matches, which decides the result.
        return PassWdHash.matches(pw, passwds.getProperty(p.getUniqueId().toString()), Config.getString("PASSWORD"));
    }

    /**
     * The target is not consulted and only the admin permission counts; the same holds for the
     * other overloads that take a target or a name.
     */
    public boolean allow_edit_pw(ProxiedPlayer sender, UUID uuid) {
        return sender.hasPermission("teamchat.admin.chpw");
    }

    public boolean allow_edit_pw(ProxiedPlayer sender, ProxiedPlayer target) {
        return sender.hasPermission("teamchat.admin.chpw");
    }

    /**
     * Changing one's own password is always permitted.
     */
    public boolean allow_edit_pw(ProxiedPlayer p) {
        return true;
    }

    public boolean allow_edit_pw(ProxiedPlayer p, String name) {
        return p.hasPermission("teamchat.admin.chpw");
    }

    /**
     * Each successful change writes the whole map to pws.xml at once through on_Disable, so
     * nothing waits for shutdown.
     */
    public boolean edit_pw(ProxiedPlayer sender, ProxiedPlayer target, String newPW) {
        if(allow_edit_pw(sender, target)) {
            passwds.setProperty(target.getUniqueId().toString(), PassWdHash.hash(newPW));
            on_Disable();
            return true;
        }
        return false;
    }

    public boolean edit_pw(ProxiedPlayer sender, UUID target, String newPW) {
        if(allow_edit_pw(sender, target)) {
            passwds.setProperty(target.toString(), PassWdHash.hash(newPW));
            on_Disable();
            return true;
        }
        return false;
    }

    /**
     * Always returns false: silently without permission, and with permission after telling the
     * sender that name-based changes are not supported.
     */
    public boolean edit_pw(ProxiedPlayer sender, String name, String newPW) {
        if(!allow_edit_pw(sender, name)) {
            return false;
        }
        //Changing a password by player name is not supported
        sender.sendMessage(Lang.getString(Lang.not_allowed_pw_name));
        return false;
    }

    public boolean edit_pw(ProxiedPlayer p, String newPW) {
        if(allow_edit_pw(p)) {
            passwds.setProperty(p.getUniqueId().toString(), PassWdHash.hash(newPW));
            on_Disable();
            return true;
        }
        return false;
    }

    public boolean can_log_out(ProxiedPlayer p, String name) {
        return p.hasPermission("teamchat.admin.logout");
    }

    public boolean can_log_out(ProxiedPlayer p, ProxiedPlayer target) {
        return p.hasPermission("teamchat.admin.logout");
    }

    public boolean can_auto_login(ProxiedPlayer p) {
        // True only below sec-level 2 and with a recorded logout younger than autologin.time
        // seconds. With autologin.time 300 (300000 ms), a logout 200000 ms ago gives 200000 -
        // 300000 < 0, so auto-login is allowed; at 300000 ms or later it is refused.
        return Config.getInt("sec-level") < 2
                && last_time.containsKey(p.getUniqueId())
                && ((System.currentTimeMillis() - last_time.get(p.getUniqueId())) - Config.getInt("autologin.time")*1000L) < 0;
    }

    public void logout(ProxiedPlayer p) {
        // Timestamps are recorded only where auto-login can apply; at sec-level 2 or above nothing
        // is stored.
        if(Config.getInt("sec-level")< 2) {
            last_time.put(p.getUniqueId(), System.currentTimeMillis());
        }
    }

    public void login(ProxiedPlayer p) {

    }

    public void did_something(ProxiedPlayer p) {

    }

    @Override
    public void on_Disable() {
        FileOutputStream out;
        try {
            out = new FileOutputStream(f);
            passwds.storeToXML(out, "PlaceholderString");
            out.close();
        } catch (FileNotFoundException e) {
            System.err.println("[OWNSTAFFZone] Error saving Passwords.");
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
