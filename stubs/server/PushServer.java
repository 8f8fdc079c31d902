// Stand-in for the push server that PnoteUtil.registDevice posts device tokens to: POST /devices
// with form field token keeps each token once and prints it; GET /devices lists them, one a line.
// Start by hand: java stubs/server/PushServer.java [port]   (default 8765, as in pnote_url)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashSet;
import java.util.Set;

public class PushServer {

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    public static HttpServer start(int port) throws IOException {
        final Set<String> tokens = new LinkedHashSet<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/devices", exchange -> handle(exchange, tokens));
        server.start();
        System.out.println("PushServer listening on http://127.0.0.1:" + port + "/devices");
        return server;
    }

    private static void handle(HttpExchange exchange, Set<String> tokens) throws IOException {
        int code = 200;
        StringBuilder reply = new StringBuilder();
        if ("POST".equals(exchange.getRequestMethod())) {
            String form = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine();
            String token = null;
            for (String field : form == null ? new String[0] : form.split("&")) {
                if (field.startsWith("token=")) {
                    token = URLDecoder.decode(field.substring(6), "UTF-8");
                }
            }
            if (token == null || token.isEmpty()) {
                code = 400;
            } else if (tokens.add(token)) {
                System.out.println("PushServer registered token " + token);
            }
        } else {
            for (String token : tokens) {
                reply.append(token).append('\n');
            }
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
