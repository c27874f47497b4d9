/*
 * Greets staff when they finish logging in to the proxy and tells administrators about newer
 * releases. A player with teamchat.use gets the online message and an automatic team-chat login
 * attempt through the plugin's TeamChat; one with teamchat.admin.notify triggers a version check
 * on the checkUpdate instance that Main creates while enabling.
 */
package de.lanrerex.staffchat.Listener;

import de.melvavia.staffchat.util.Lang;
import de.lanrerex.staffchat.Main.Main;
import de.lanrerex.staffchat.Main.checkUpdate;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class JoinListener implements Listener {
    @EventHandler
    public void onConnect(PostLoginEvent e) {
        ProxiedPlayer p = e.getPlayer();
        if (p.hasPermission("teamchat.use")) {
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', Lang.getString("MSG.PREFIX")) + Lang.getString("MSG.GO.ONLINE"));
            Main.getPlugin().get_tc().try_auto_login(p);
        }
        if (p.hasPermission("teamchat.admin.notify")) {
            // Queries again on each such login, so the notice reflects the current remote version
            // rather than the result from startup.
            checkUpdate.getUp().check();
            if (checkUpdate.getUp().isAvailable()) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', Lang.getString("MSG.PREFIX") + "§cAn Update is Available. Your Version is: §6" + Main.langVersion + " §cbut the Version on Spigot is: §6" + Main.remoteVersion + "\n§3Please Update ASAP: §fhttps://www.spigotmc.org/resources/ownstaffzone.94846"));
            }
        }
    }
}
