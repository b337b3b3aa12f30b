/*
 * Serves loopback HTTP on a free port and accepts any path. It keeps each POST form whose action
 * is uploadData, minus action, and answers 200 with it; anything else gets 400.
 */
package endpoint;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for the registration endpoint that the app posts to: an HTTP server on 127.0.0.1 that
 * keeps each registration posted with action=uploadData and answers with what it stored.
 */
public class RegistrationEndpoint {
    public final List<Map<String, String>> registrations = new ArrayList<>();
    private final HttpServer server;

    public RegistrationEndpoint() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = parse(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A"));
            int status = 400;
            String answer = "unknown action";
            if ("POST".equals(exchange.getRequestMethod()) && "uploadData".equals(form.remove("action"))) {
                synchronized (registrations) {
                    registrations.add(form);
                }
                status = 200;
                answer = form.toString();
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/exec";
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parse(Scanner body) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<>();
        if (!body.hasNext())
            return form;
        for (String pair : body.next().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
