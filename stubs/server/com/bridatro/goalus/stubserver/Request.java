// Part of the stand-in game server: one request's parameters, merged from the query string and
// the body (form-urlencoded or multipart), as the app's loopj, Apache HttpClient and AQuery calls
// send them.
package com.bridatro.goalus.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class Request {

    private final Map<String, String> params = new HashMap<String, String>();
    private final State state;

    Request(HttpExchange exchange, State state) throws IOException {
        this.state = state;
        parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.US_ASCII));
        }
    }

    /** The parameter's value, or null when it was not sent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter's value, or "" when it was not sent. */
    public String text(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** The parameter as a whole number, or the fallback when it is missing or not a number. */
    public int number(String name, int fallback) {
        try {
            return Integer.parseInt(text(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The parameter as a JSON array; a RuntimeException when it is missing or not one. */
    public JsonArray array(String name) {
        return JsonParser.parseString(text(name)).getAsJsonArray();
    }

    /** The parameter as a JSON array of texts (such as Facebook ids), or null when it can't be read as one. */
    public Set<String> texts(String name) {
        try {
            Set<String> texts = new HashSet<String>();
            for (JsonElement e : array(name)) {
                texts.add(e.getAsString());
            }
            return texts;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The user whose session id the request carries, or null when there is no such session. */
    public State.User user() {
        return state.userForSession(param("sessionid"));
    }

    /** The team that teamid names (null when there is none), or without teamid the user's active team. */
    public State.Team team(State.User user) {
        return param("teamid") == null ? state.activeTeam(user) : state.team(number("teamid", 0));
    }

    private void parseUrlEncoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Splits the body on the boundary. The body is read as ISO-8859-1, which keeps every byte, and
     * text parts are then decoded as UTF-8. File parts (a profile photo) are not kept: nothing
     * here serves images.
     */
    private void parseMultipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(headers, "name");
            if (name == null) {
                continue;
            }
            if (headerValue(headers, "filename") == null) {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int start = at + marker.length();
        return headers.substring(start, headers.indexOf('"', start));
    }
}
