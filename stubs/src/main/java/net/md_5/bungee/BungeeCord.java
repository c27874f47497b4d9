/*
 * Stand-in for the BungeeCord proxy (net.md-5:bungeecord-proxy, which no registry serves).
 * It is no network proxy: it loads the plug-ins in plugins/ with the API's own PluginManager,
 * as BungeeCord does, and reads typed lines from standard input in place of players:
 *   join NAME [PERMISSION ...]   a player connects (PostLoginEvent)
 *   NAME /COMMAND [ARGS]         what that player types
 *   leave NAME                   the player disconnects (PlayerDisconnectEvent)
 *   COMMAND [ARGS]               what the console types
 *   end                          stops the proxy, as does the end of the input
 * Each message a player gets is printed as "[NAME] text", colour codes stripped.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final File pluginsFolder = new File("plugins");
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final CommandSender console = sender(CommandSender.class, "CONSOLE", "", null);
    /**
     * isLogCommands is fixed to false in this stub, while BungeeCord reads it from its config.yml.
     */
    private final ProxyConfig config = stand(ProxyConfig.class, (o, m, a) -> m.getName().equals("isLogCommands") ? false : unsupported(m));
    private final PluginManager pluginManager;

    private BungeeCord() {
        pluginManager = new PluginManager(this);
    }

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
        BungeeCord proxy = new BungeeCord();
        ProxyServer.setInstance(proxy);
        proxy.pluginsFolder.mkdir();
        proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("end"); ) {
            try {
                proxy.type(line.trim());
            } catch (RuntimeException e) {
                proxy.logger.warning(e.getMessage());
            }
        }
        proxy.stop();
    }

    private void type(String line) {
        String[] words = line.split(" ");
        if (words.length > 1 && words[0].equals("join")) {
            ProxiedPlayer player = sender(ProxiedPlayer.class, words[1], "[" + words[1] + "] ", List.of(Arrays.copyOfRange(words, 2, words.length)));
            players.put(words[1], player);
            pluginManager.callEvent(new PostLoginEvent(player));
        } else if (words.length > 1 && words[0].equals("leave")) {
            pluginManager.callEvent(new PlayerDisconnectEvent(online(words[1])));
            players.remove(words[1]);
        } else if (words.length > 1 && words[1].startsWith("/")) {
            pluginManager.dispatchCommand(online(words[0]), line.substring(line.indexOf('/') + 1));
        } else if (!line.isEmpty() && !pluginManager.dispatchCommand(console, line)) {
            logger.warning("Command not found: " + line);
        }
    }

    private ProxiedPlayer online(String name) {
        return Objects.requireNonNull(players.get(name), "no player online by the name " + name);
    }

    /** A player (or, with no permissions given, the console that has them all) that prints what it is sent. */
    private static <T extends CommandSender> T sender(Class<T> type, String name, String prefix, List<String> permissions) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // Every player is reported on one server named lobby, whereas in BungeeCord getServer
        // gives the backend server the player is actually connected to.
        ServerInfo lobby = stand(ServerInfo.class, (o, m, a) -> m.getName().equals("getName") ? "lobby" : unsupported(m));
        Server server = stand(Server.class, (o, m, a) -> m.getName().equals("getInfo") ? lobby : unsupported(m));
        return stand(type, (o, m, a) -> switch (m.getName()) {
            case "getName", "getDisplayName", "toString" -> name;
            case "getUniqueId" -> uuid;
            case "getServer" -> server;
            case "hasPermission" -> permissions == null || permissions.contains((String) a[0]);
            case "sendMessage" -> {
                System.out.println(prefix + ChatColor.stripColor((String) a[0]));
                yield null;
            }
            case "equals" -> o == a[0];
            case "hashCode" -> System.identityHashCode(o);
            default -> unsupported(m);
        });
    }

    private static <T> T stand(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(BungeeCord.class.getClassLoader(), new Class<?>[] {type}, handler));
    }

    private static Object unsupported(Method method) {
        throw new UnsupportedOperationException(method.getName());
    }

    @Override
    public void stop() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            logger.info("Disabling plugin " + plugin.getDescription().getName());
            plugin.onDisable();
        }
        // Players are not disconnected here before the plug-ins are disabled, unlike BungeeCord's
        // stop, which disconnects every connection first.
        System.exit(0);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return players.values();
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override
    public ProxyConfig getConfig() {
        return config;
    }

    @Override
    public Collection<String> getDisabledCommands() {
        // Always empty in this stub, while BungeeCord returns the disabled commands from its
        // config.
        return Collections.emptyList();
    }

    @Override
    public String getTranslation(String name, Object... args) {
        // The key comes back as it is, unlike BungeeCord, which looks it up in its message bundle
        // and formats the arguments into it.
        return name;
    }

    // What nothing here calls

    @Override public String getName() { throw new UnsupportedOperationException(); }
    /**
     * These members throw UnsupportedOperationException in this stub, where BungeeCord returns
     * real values or carries out the action.
     */
    @Override public String getVersion() { throw new UnsupportedOperationException(); }
    @Override public ProxiedPlayer getPlayer(String name) { throw new UnsupportedOperationException(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
    @Override public Map<String, ServerInfo> getServers() { throw new UnsupportedOperationException(); }
    @Override public ServerInfo getServerInfo(String name) { throw new UnsupportedOperationException(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
    @Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
    @Override public void stop(String reason) { throw new UnsupportedOperationException(); }
    @Override public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
    @Override public String getGameVersion() { throw new UnsupportedOperationException(); }
    @Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public TaskScheduler getScheduler() { throw new UnsupportedOperationException(); }
    @Override public int getOnlineCount() { throw new UnsupportedOperationException(); }
    @Override public void broadcast(String message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw new UnsupportedOperationException(); }
    @Override public Title createTitle() { throw new UnsupportedOperationException(); }
}
