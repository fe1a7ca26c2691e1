/*
 * Stand-in for the merchant's server, which can't be had here: pairs a device by API key,
 * answers the heartbeat for the token it handed out, keeps uploaded events (one per
 * rawBodyHash), and offers an update and its APK. It prints what it receives.
 * Run: java stubs/server/StubServer.java PORT API_KEY VERSION_CODE VERSION_NAME MIN_CODE FORCE NOTES APK_FILE
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;

public final class StubServer {
    public final HttpServer http;
    public final List<String> events = new ArrayList<>();
    private final Set<String> hashes = new HashSet<>();
    private final Set<String> tokens = new HashSet<>();
    private final String[] args;

    public StubServer(String... args) throws IOException {
        this.args = args;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stub server listening on port " + new StubServer(args).http.getAddress().getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        System.out.println(exchange.getRequestMethod() + " " + path + " " + body);
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (path.matches("/api/(heartbeat|events)") && !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
            send(exchange, 401, "{\"error\":\"Invalid token\"}");
        } else if (path.equals("/api/ping") || path.equals("/api/heartbeat")) {
            send(exchange, 200, "{\"ok\":true}");
        } else if (path.equals("/api/pair")) {
            if (!args[1].equals(field(body, "apiKey"))) {
                send(exchange, 401, "{\"error\":\"Invalid API key\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            send(exchange, 200, String.format("{\"deviceId\":\"dev-%d\",\"deviceName\":\"%s\",\"token\":\"%s\"}",
                    tokens.size(), field(body, "deviceName"), token));
        } else if (path.equals("/api/events")) {
            List<String> accepted = new ArrayList<>();
            Matcher event = Pattern.compile("\\{[^{}]*\\}").matcher(body.substring(body.indexOf('[')));
            while (event.find()) {
                String hash = field(event.group(), "rawBodyHash");
                if (hash == null) continue;
                accepted.add("\"" + hash + "\"");
                if (hashes.add(hash)) events.add(event.group());
            }
            send(exchange, 200, "{\"accepted\":" + accepted + "}");
        } else if (path.equals("/api/app/latest")) {
            send(exchange, 200, String.format("{\"latestVersionCode\":%s,\"latestVersionName\":\"%s\",\"minRequiredVersionCode\":%s,"
                    + "\"forceUpdate\":%s,\"releaseNotes\":\"%s\",\"apkUrl\":\"http://%s/app.apk\"}",
                    args[2], args[3], args[4], args[5], args[6], exchange.getRequestHeaders().getFirst("Host")));
        } else if (path.equals("/app.apk") && new File(args[7]).isFile()) {
            send(exchange, 200, Files.readAllBytes(new File(args[7]).toPath()));
        } else {
            send(exchange, 404, "{\"error\":\"Not found\"}");
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
