package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Replaces the app's own config server (service.example) for the start and the tests, on a free
 * loopback port. The JVM's http.proxyHost/http.proxyPort point the code's service.example URLs at it, so
 * each request line carries the absolute URL, routed here by its path:
 * check.php answers the config kept in stubs/check/PRODUCT.json for the product pr names (empty for
 * an unknown one), market.php records the report, and /promote/ serves the images in stubs/promote/.
 */
public class ConfigServer
{
    /** Every request that reached the server, as its absolute URL. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server = null;

    public static synchronized void start() throws IOException
    {
        if (server == null)
        {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", ConfigServer::handle);
            server.start();
        }
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        requests.add(exchange.getRequestURI().toString());
        byte[] body = null;
        if (path.equals("/download/check.php"))
        {
            String product = query.replaceAll(".*(^|&)pr=([^&]*).*", "$2");
            body = resource("check/" + product + ".json");
            if (body == null)
                body = new byte[0];
        }
        else if (path.equals("/market.php"))
            body = "ok".getBytes();
        else if (path.startsWith("/promote/"))
            body = resource(path.substring(1));

        if (body == null)
            exchange.sendResponseHeaders(404, -1);
        else
        {
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static byte[] resource(String name) throws IOException
    {
        if (name.contains(".."))
            return null;
        try (InputStream in = ConfigServer.class.getResourceAsStream(name))
        {
            return in == null ? null : in.readAllBytes();
        }
    }
}
