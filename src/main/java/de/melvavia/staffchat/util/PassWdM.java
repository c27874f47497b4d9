/*
 * Keeps per-player password hashes keyed by UUID in an XML properties file in the plugin data
 * folder, next to a global password held in Config. The constructor makes sure a global password
 * exists, generating and printing a random one when it is blank, then loads the file or creates an
 * empty one. provePW checks input against a player's own hash or the global password. Each edit_pw
 * overload first asks its matching allow_edit_pw, stores a hash, and rewrites the whole file
 * through on_Disable at once.
 */
package de.melvavia.staffchat.util;

import de.lanrerex.staffchat.Main.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Properties;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class PassWdM implements IPassWdM {
    /**
     * Alphabet for generated global passwords; SecureRandom.nextInt over its length picks each
     * character uniformly.
     */
    private static final String dict = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*_=+-/";
    private Properties passwds = new Properties();
    /**
     * Set by the constructor before any load or save; every write in on_Disable goes to this path.
     */
    File passwdFile = null;
    public PassWdM() {
        passwdFile = new File(Main.getPlugin().getDataFolder(), "pws.xml");
        SecureRandom rand = new SecureRandom();
        // Only a null or empty value counts as missing, so an existing global password is never
        // replaced.
        if(null == Config.getString("PW") || "".equals(Config.getString("PW"))){
            String pw = "";
            // Builds a 35-character password by appending one randomly indexed character per pass.
            for(int i = 0; i < 35; i++){
                int j = rand.nextInt(dict.length());
                pw = pw + dict.charAt(j);
            }
            Config.setString("PW", pw);
            System.out.println("§b########################################################");
            System.out.println("§cThe password for the Teamchat is:\n" + pw);
            System.out.println("§b########################################################");
        }

        try{
            // If the file is absent, the catch below writes an empty property set so later loads
            // and saves find it; other IO failures only print a stack trace and leave passwds
            // empty.
            FileInputStream in = new FileInputStream(passwdFile);
            passwds.loadFromXML(in);
            in.close();
        } catch(FileNotFoundException e) {
            try{
                FileOutputStream out = new FileOutputStream(passwdFile);
                passwds.storeToXML(out, "TESTSTRING");
                out.close();
            } catch(FileNotFoundException e1) {
                System.out.println("File not created");
                e1.printStackTrace();
            } catch(IOException e2) {
                e2.printStackTrace();
            }
        } catch(IOException e) {
            e.printStackTrace();
        }

    }
    @Override
    public boolean provePW(ProxiedPlayer pp, String pw) {
        // Stored values are salted hashes; players without their own entry use the global password
        return PassWdHash.matches(pw, passwds.getProperty(pp.getUniqueId().toString()), Config.getString("PW"));
    }

    @Override
    public boolean allow_edit_pw(ProxiedPlayer pp, ProxiedPlayer target) {
        // Editing another player's password needs teamchat.admin; the target itself plays no part
        // in the check.
        return pp.hasPermission("teamchat.admin");
    }

    @Override
    public boolean allow_edit_pw(ProxiedPlayer pp) {
        // Any player may change their own password.
        return true;
    }

    @Override
    public boolean allow_edit_pw(ProxiedPlayer pp, String name) {
        return pp.hasPermission("teamchat.admin");
    }
    @Override
    public boolean edit_pw(ProxiedPlayer pp, ProxiedPlayer target, String newPW) {
        if(!allow_edit_pw(pp, target)){
            return false;
        }
        // Overwrites any existing entry for the target's UUID and saves immediately, so the change
        // does not depend on a clean shutdown.
        passwds.setProperty(target.getUniqueId().toString(), PassWdHash.hash(newPW));
        on_Disable();
        return true;
    }

    @Override
    public boolean edit_pw(ProxiedPlayer pp, String name, String newPW) {
        if(!allow_edit_pw(pp, name)){
            return false;
        }
        // Only online players are found, so an unknown or offline name yields false and nothing is
        // stored; the delegated call checks permission again.
        ProxiedPlayer target = ProxyServer.getInstance().getPlayer(name);
        return target != null && edit_pw(pp, target, newPW);
    }

    @Override
    public boolean edit_pw(ProxiedPlayer pp, String newPW) {
        if(!allow_edit_pw(pp)){
            return false;
        }
        passwds.setProperty(pp.getUniqueId().toString(), PassWdHash.hash(newPW));
        on_Disable();
        return true;
    }

    @Override
    public void on_Disable() {
        try{
            // Replaces the file's contents with the full in-memory set each time.
            FileOutputStream out = new FileOutputStream(passwdFile);
            passwds.storeToXML(out, "TESTSTRING");
            out.close();
        } catch(FileNotFoundException e) {
            System.out.println("Error saving PWs.");
            e.printStackTrace();
        } catch(IOException e2) {
            e2.printStackTrace();
        }
    }
}
