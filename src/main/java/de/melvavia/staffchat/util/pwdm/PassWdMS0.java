/*
 * Password manager variant that allows auto-login for every player at any time, ignoring sec-level
 * and logout timestamps, and prints the configured sec-level when it is built.
 */
package de.melvavia.staffchat.util.pwdm;

import de.melvavia.staffchat.util.Config;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class PassWdMS0 extends PassWdM {
    @Override
    public boolean can_auto_login(ProxiedPlayer p){
        return true;
    }

    public PassWdMS0(){
        super();
        System.out.println("VERSIONS0 "+ Config.getInt("sec-level"));
    }
}
