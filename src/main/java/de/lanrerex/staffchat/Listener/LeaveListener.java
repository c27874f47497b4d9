/*
 * When a staff member who was logged in disconnects, logs them out in the password manager and
 * tells every staff member still logged in that they went offline.
 */
package de.lanrerex.staffchat.Listener;

import de.melvavia.staffchat.util.Lang;
import de.lanrerex.staffchat.Main.Main;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class LeaveListener implements Listener {
    @EventHandler
    public void onDisconnect(PlayerDisconnectEvent e) {
        ProxiedPlayer p = e.getPlayer();
        // remove gives true only for a logged-in player. Removing first also keeps the one leaving
        // out of the broadcast below.
        if (Main.login.remove(p)) {
            Main.getPlugin().get_tc().getPassWdM().logout(p);
            for (ProxiedPlayer all : Main.login) {
                all.sendMessage(ChatColor.translateAlternateColorCodes('&', Lang.getString("MSG.PREFIX")) + p.getDisplayName() + Lang.getString("MSG.GO.OFFLINE"));
            }
        }
    }
}
