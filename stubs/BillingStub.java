// A plain stand-in for the billing service's CHECK-STATUS, which can't be had here: a small HTTP
// server on 127.0.0.1 that answers {"response":"<status>"} for the msisdn asked about. Every msisdn
// is unpaid ("inactive") unless a test's own call adds it to ACTIVE.
// The app reaches it through the JVM's proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
// Run on its own: java stubs/BillingStub.java 8099
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BillingStub {
    public static final Set<String> ACTIVE = ConcurrentHashMap.newKeySet();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/pay/CHECK-STATUS", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String msisdn = "";
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : (query == null ? "" : query).split("&")) {
                    if (pair.startsWith("msisdn=")) {
                        msisdn = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
                    }
                }
                String status = ACTIVE.contains(msisdn) ? "active" : "inactive";
                byte[] body = ("{\"response\":\"" + status + "\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("billing stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }
}
