// Part of the stand-in game server: a plain local replacement for the game's real server, so the
// app's own code can run against it. It keeps its state in memory and listens on 127.0.0.1 only.
package com.bridatro.goalus.stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Routes each request by the last segment of its path (the server method name, as the app builds
 * it from FiTConfig.WEB_SERVICE_URL_STR() + name) to the method registered under that name. An
 * unknown name gets HTTP 404, so a method the app calls and nobody wrote shows up at once.
 */
public class GameServer {

    /** One server method: reads the request and the shared state, returns the JSON reply. */
    public interface Method {
        JsonElement call(Request request, State state);
    }

    private static final Map<String, Method> methods = new HashMap<String, Method>();
    private static String baseUrl;
    private static State state;

    public static void register(String name, Method method) {
        methods.put(name, method);
    }

    /**
     * Starts the server on a free port of 127.0.0.1 and returns its base URL
     * ("http://127.0.0.1:<port>/"); later calls return the same URL. It starts once per class
     * loader: once per JVM, or once per Robolectric sandbox. Tests set the system property
     * goalus.server to the URL before the app's classes load.
     */
    public static synchronized String start() {
        if (baseUrl == null) {
            baseUrl = start(0);
        }
        return baseUrl;
    }

    private static String start(int port) {
        state = State.load();
        // Each area of the game registers its methods here.
        AccountMethods.register();
        GameMethods.register();
        TeamMethods.register();
        HeadToHeadMethods.register();
        StoreMethods.register();
        LeagueMethods.register();
        NewsMethods.register();
        CompetitionMethods.register();
        ManagerMethods.register();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", GameServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stand-in game server");
                t.setDaemon(true);
                return t;
            }));
            // The server's dispatcher thread takes the daemon flag of the thread that starts it, so
            // a server started for tests or the start command never keeps the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("The stand-in game server could not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        synchronized (GameServer.class) {
            baseUrl = start(port);
        }
        System.out.println(baseUrl);
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Method method = methods.get(name);
        byte[] body;
        int status;
        if (method == null) {
            System.err.println("Stand-in game server: no server method " + name);
            status = 404;
            body = ("No server method " + name).getBytes(StandardCharsets.UTF_8);
        } else {
            try {
                Request request = new Request(exchange, state);
                JsonElement reply;
                synchronized (state) {
                    reply = method.call(request, state);
                }
                status = 200;
                body = ascii(new GsonBuilder().disableHtmlEscaping().create().toJson(reply)).getBytes(StandardCharsets.US_ASCII);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Escapes non-ASCII characters, since some of the app's callers read replies as US-ASCII. */
    private static String ascii(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 128) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    // Replies shared by all methods: "response", "responsecode" and "description", which every
    // parser of the app reads (SimpleResponceJSONParser requires the first and the last).

    public static JsonObject ok(String description) {
        return reply("OK", State.OK, description);
    }

    /** An OK reply whose "data" holds the answer. */
    public static JsonObject ok(String description, JsonElement data) {
        JsonObject reply = ok(description);
        reply.add("data", data);
        return reply;
    }

    public static JsonObject error(int code, String description) {
        return reply("Error", code, description);
    }

    public static JsonObject noSession() {
        return error(State.NO_SESSION, "No such session found");
    }

    public static JsonObject noTeam() {
        return error(State.NOT_FOUND, "You have no iTeam");
    }

    /** Code 6, which makes the app offer more credits: what was asked for costs more than the user has. */
    public static JsonObject shortOfCredits(String what, int cost, int credits) {
        return error(State.NOT_ENOUGH_CREDITS, what + " costs " + cost + " credits and you have " + credits);
    }

    private static JsonObject reply(String response, int code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("response", response);
        o.addProperty("responsecode", code);
        o.addProperty("description", description);
        return o;
    }
}
