/*
 * STAND-IN for the remote config service that StrategyParamsLoader, BlackListLoader and
 * StandardTimeLoader call (the real service cannot be had here). It is a small local HTTP server
 * on 127.0.0.1 that answers the three POST endpoints
 *   <base>/read/EWT/getGlobalConf/v1   strategy params from the config file
 *   <base>/read/EWT/urlBlackList/v1    URL blacklist from the config file
 *   <base>/read/EWT/nowTimestamp/v1    the real current time (ms since the epoch)
 * in the RemoteResp shape the loaders parse: {"code","message","success","resultList":[...]}.
 * The config file (JSON, path given at start) is read again on every request, so edits show at
 * once; when it cannot be read or parsed the two config endpoints answer 500.
 *
 * Config file:
 *   {
 *     "strategyParams": {"pageRowLimit": 30, "batchPageRowLimit": 10,
 *                        "intervalTime": 60, "batchVideoRowLimit": 5},
 *     "blackList": [{"url": "https://..."}, ...]
 *   }
 *
 * Start: java -cp <gson.jar> stubs/remoteconfig/RemoteConfigServer.java <port> <config.json>
 * (port 0 picks a free port; the bound URL is printed). Point the app at it only with
 * remoteConfUrl = http://127.0.0.1:<port>/
 */
package remoteconfig;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public final class RemoteConfigServer {

    static final String PATH_GLOBAL_CONF = "read/EWT/getGlobalConf/v1";
    static final String PATH_BLACK_LIST = "read/EWT/urlBlackList/v1";
    static final String PATH_NOW_TIMESTAMP = "read/EWT/nowTimestamp/v1";

    private final Path configFile;
    private final HttpServer server;
    private final Gson gson = new Gson();

    public RemoteConfigServer(int port, Path configFile) throws IOException {
        this.configFile = configFile;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
        this.server.setExecutor(Executors.newFixedThreadPool(4));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL to set as remoteConfUrl. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int status;
        JsonObject resp;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            resp = failure("405", "only POST is served");
        } else if (path.endsWith("/" + PATH_NOW_TIMESTAMP)) {
            JsonObject time = new JsonObject();
            time.addProperty("unixTimeStamp", System.currentTimeMillis());
            JsonArray list = new JsonArray();
            list.add(time);
            status = 200;
            resp = success(list);
        } else if (path.endsWith("/" + PATH_GLOBAL_CONF) || path.endsWith("/" + PATH_BLACK_LIST)) {
            JsonObject param = parseObject(body);
            if (param == null || !param.has("productName")) {
                status = 400;
                resp = failure("400", "body must be a JSON object with productName");
            } else {
                JsonObject config = readConfig();
                if (config == null) {
                    status = 500;
                    resp = failure("500", "config file unreadable: " + configFile);
                } else {
                    JsonArray list = new JsonArray();
                    if (path.endsWith("/" + PATH_GLOBAL_CONF)) {
                        JsonElement params = config.get("strategyParams");
                        if (params != null && params.isJsonObject()) {
                            list.add(params);
                        }
                    } else {
                        JsonElement blackList = config.get("blackList");
                        if (blackList != null && blackList.isJsonArray()) {
                            list = blackList.getAsJsonArray();
                        }
                    }
                    status = 200;
                    resp = success(list);
                }
            }
        } else {
            status = 404;
            resp = failure("404", "no such endpoint: " + path);
        }
        byte[] out = gson.toJson(resp).getBytes(StandardCharsets.UTF_8);
        System.out.println("[remote-config] " + exchange.getRequestMethod() + " " + path + " " + body
                + " -> " + status + " " + gson.toJson(resp));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject readConfig() {
        try {
            return parseObject(new String(Files.readAllBytes(configFile), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject success(JsonArray list) {
        JsonObject resp = new JsonObject();
        resp.addProperty("code", "0");
        resp.addProperty("message", "ok");
        resp.addProperty("success", true);
        resp.add("resultList", list);
        return resp;
    }

    private static JsonObject failure(String code, String message) {
        JsonObject resp = new JsonObject();
        resp.addProperty("code", code);
        resp.addProperty("message", message);
        resp.addProperty("success", false);
        return resp;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: RemoteConfigServer <port> <config.json>");
            System.exit(2);
        }
        RemoteConfigServer server = new RemoteConfigServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        server.start();
        System.out.println("[remote-config] serving " + args[1] + " at " + server.getBaseUrl());
    }
}
