/*
 * Small working replacement for the cross-promo server (CrossPromoConsts.endpointUrl), which
 * can't be had here. It answers GET /crosspromo/{appId}/data.json with the set that the data file
 * {appId}.json holds, and 404 for an unknown app id. It listens on loopback; the host name of the
 * endpoint is pointed at it by the hosts file stubs/hosts (-Djdk.net.hosts.file).
 * Start: java -cp target/classes crosspromo.CrossPromoServer [port (80)] [data dir]
 */
package crosspromo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrossPromoServer {
    private static final Pattern PATH = Pattern.compile("/crosspromo/([A-Za-z0-9._-]+)/data\\.json");

    public static HttpServer start(int port, final File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/crosspromo/", exchange -> answer(exchange, dataDir));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File dataDir) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        File file = m.matches() ? new File(dataDir, m.group(1) + ".json") : null;
        if (!"GET".equals(exchange.getRequestMethod()) || file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/crosspromo/data");
        start(port, dataDir);
        System.out.println("cross-promo server on 127.0.0.1:" + port + " serving " + dataDir);
    }
}
