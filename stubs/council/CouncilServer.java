/*
 * Answers each HTTP request on the loopback port with a JSON object. Query-string parameters and,
 * for POST, form-body parameters are merged into one map, with body values replacing query values
 * of the same name. The path then picks a handler, and an unknown path gets 404 with status 0. The
 * handlers only read the JSON data loaded once in the constructor. profile.php keeps one pending
 * code per phone until a matching secret removes it or a new request replaces it. add_call.php
 * appends valid reports to the shared list that callers can read.
 */
package council;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the council's servers, which can't be had here: the council API under /api/
 * (get_cities.php, get_subjects_sub.php, profile.php, add_call.php) and the site's app API under
 * /app/ (get.events.php), on one port of 127.0.0.1, working on council-data.json beside this file.
 * profile.php also stands in for the SMS gateway: it prints the code it "sends" and keeps it.
 *
 * Point the app at it with -Dsdan.apiUrl=http://127.0.0.1:PORT/api/ and
 * -Dsdan.siteUrl=http://127.0.0.1:PORT/ (see the README).
 */
public class CouncilServer {
    private final JSONObject data;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** The reports that add_call.php took, each as the fields it was sent. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public CouncilServer(String dataFile, int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String siteUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String apiUrl() {
        return siteUrl() + "api/";
    }

    /** The last code sent by SMS to this phone, or null. */
    public String sentCode(String cellphone) {
        return sentCodes.get(cellphone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }

        int code = 200;
        JSONObject answer;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/api/get_cities.php":
                    answer = new JSONObject().put("cities", data.getJSONArray("cities"));
                    break;
                case "/api/get_subjects_sub.php":
                    answer = subjects(params);
                    break;
                case "/api/profile.php":
                    answer = profile(params);
                    break;
                case "/api/add_call.php":
                    answer = addCall(params);
                    break;
                case "/app/get.events.php":
                    answer = event(params);
                    break;
                default:
                    code = 404;
                    answer = new JSONObject().put("status", 0);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }

        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject subjects(Map<String, String> params) throws JSONException {
        if (!data.getString("username").equals(params.get("username"))
                || !data.getString("userpass").equals(params.get("userpass"))) {
            return new JSONObject().put("status", 0);
        }
        return new JSONObject().put("subjects", data.getJSONArray("subjects"));
    }

    private JSONObject profile(Map<String, String> params) throws JSONException {
        String cellphone = params.get("cellphone");
        JSONObject user = find("users", "cellphone", cellphone);
        if (user == null) {
            return new JSONObject().put("status", 0);
        }

        String secret = params.get("secret");
        if (secret == null) {
            String smsCode = String.format("%04d", random.nextInt(10000));
            sentCodes.put(cellphone, smsCode);
            System.out.println("SMS to " + cellphone + ": your code is " + smsCode);
            return new JSONObject().put("status", 1);
        }

        if (!secret.equals(sentCodes.get(cellphone))) {
            return new JSONObject().put("status", 0);
        }
        sentCodes.remove(cellphone);
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"hash", "first_name", "last_name"}) {
            answer.put(key, user.getString(key));
        }
        return new JSONObject().put("status", 1).put("user", answer);
    }

    private JSONObject addCall(Map<String, String> params) throws JSONException {
        boolean valid = find("subjects", "id", params.get("subjectId")) != null
                && !params.getOrDefault("fname", "").isEmpty()
                && !params.getOrDefault("phone", "").isEmpty();
        if (valid) {
            reports.add(params);
        }
        return new JSONObject().put("status", valid ? 1 : 0);
    }

    private JSONObject event(Map<String, String> params) throws JSONException {
        JSONObject item = find("events", "id", params.get("id"));
        return item == null ? new JSONObject().put("status", 0) : new JSONObject().put("item", item);
    }

    private JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray items = data.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Starts it alone: [port, default 8080] [data file, default stubs/council/council-data.json]. */
    public static void main(String[] args) throws Exception {
        CouncilServer server = new CouncilServer(args.length > 1 ? args[1] : "stubs/council/council-data.json",
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Council stand-in: API " + server.apiUrl() + ", site " + server.siteUrl());
    }
}
