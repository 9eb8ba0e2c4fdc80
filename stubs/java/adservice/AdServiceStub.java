/*
 * Stand-in for the cross-promotion server that the app posts to (HOST_URL in TapToStartActivityNew
 * and AdViewInterstitialActivity). It is an ad service and is not rebuilt: this small HTTP server
 * answers the two app lists from stubs/apps.tsv, leaving out the package that asks, serves the
 * icons in stubs/icons, and records every counter post where a test can read it.
 * Run alone (as root, for port 80): java stubs/java/adservice/AdServiceStub.java [port]
 * The JVM option -Djdk.net.hosts.file=stubs/hosts points the app's host names at it.
 */
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdServiceStub {
    private static final String PREFIX = "/latest_adservice/";
    private final Path dir;
    private final HttpServer server;
    /** Each counter post: its page (updatecount.php, updatedownloadcount.php) and its form fields. */
    public final List<Map<String, String>> counts = Collections.synchronizedList(new ArrayList<>());

    public AdServiceStub(Path dir, int port) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] body;
        String type = "application/json";
        if (page.equals("getad.php") || page.equals("getadinterstitial.php")) {
            body = appList(page.substring(0, page.length() - 4), form.get("packagename")).getBytes(StandardCharsets.UTF_8);
        } else if (page.equals("updatecount.php") || page.equals("updatedownloadcount.php")) {
            form.put("page", page);
            counts.add(form);
            System.out.println("counted " + form);
            body = "{\"success\":1}".getBytes(StandardCharsets.UTF_8);
        } else if (page.startsWith("icons/") && !page.contains("..") && Files.isRegularFile(dir.resolve(page))) {
            body = Files.readAllBytes(dir.resolve(page));
            type = "image/png";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** {"success":1,"data":[...]}: the apps of that list in apps.tsv, but the one that asks. */
    private String appList(String list, String askingPackage) throws IOException {
        List<String> lines = Files.readAllLines(dir.resolve("apps.tsv"), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split("\t");
        StringBuilder data = new StringBuilder();
        for (String line : lines.subList(1, lines.size())) {
            String[] row = line.split("\t");
            if (!row[0].equals(list) || row[2].equals(askingPackage)) {
                continue;
            }
            data.append(data.length() == 0 ? "{" : ",{");
            for (int i = 1; i < columns.length; i++) {
                data.append(i > 1 ? "," : "").append(quote(columns[i])).append(':').append(quote(row[i]));
            }
            data.append('}');
        }
        return "{\"success\":1,\"data\":[" + data + "]}";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        new AdServiceStub(Paths.get("stubs"), port);
        System.out.println("cross-promotion stand-in on 127.0.0.1:" + port);
    }
}
