/*
 * Stand-in for the Spigot update API (api.spigotmc.org), which these machines cannot reach.
 * On the loopback address it answers GET /legacy/update.php?resource=ID with the version
 * registered for ID, and 404 for an ID it does not know.
 * Run: java -cp bungeecord.jar org.spigotmc.UpdateApi PORT ID=VERSION [ID=VERSION ...]
 */
package org.spigotmc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class UpdateApi {
    public static void main(String[] args) throws IOException {
        Map<String, String> versions = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] resource = args[i].split("=", 2);
            versions.put(resource[0], resource[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/legacy/update.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String version = query == null ? null : versions.get(query.replaceFirst("^resource=", ""));
            byte[] body = (version == null ? "Resource not found" : version).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(version == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Update API on " + server.getAddress() + " serving " + versions);
    }
}
