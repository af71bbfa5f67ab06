/*
 * Stand-in for the app's server, which can't be had: one small program that plays it on this
 * machine. It serves the config, login, the video and text chat searches, reports and the blocked
 * check over HTTP, relays the video-call signaling over a WebSocket, and runs an MQTT broker
 * (moquette) for the text chat. Host and ports come from stubs/resources/standin.properties.
 * Start: mvn -q compile exec:java   (see README).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import net.idik.lib.cipher.so.CipherClient;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

public class StandInBackend {

    public static StandInBackend running;

    public final HttpServer http;
    public final WebSocketServer signaling;
    public final Server broker = new Server();

    final AtomicInteger nextUserId = new AtomicInteger(1000);
    /** Video search: uid to name of the users waiting for a partner, oldest first. */
    final Map<String, String> videoWaiting = new LinkedHashMap<>();
    /** Text chat search: install uuids waiting for a partner, oldest first. */
    final List<String> chatWaiting = new ArrayList<>();
    /** Install uuid to the reports received against it. */
    final Map<String, List<String>> reports = new HashMap<>();
    final Map<Integer, WebSocket> sockets = new HashMap<>();

    /** Starts the backend once; later calls hand back the running one. */
    public static synchronized StandInBackend start() throws Exception {
        if (running == null) {
            running = new StandInBackend();
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in running: http " + setting("http.port") + ", signaling "
                + setting("socket.port") + ", mqtt " + setting("mqtt.port") + " on " + setting("host"));
    }

    static String setting(String name) {
        return CipherClient.get(name);
    }

    StandInBackend() throws Exception {
        String host = setting("host");
        http = HttpServer.create(new InetSocketAddress(host, Integer.parseInt(setting("http.port"))), 0);
        http.createContext("/config", this::config);
        http.createContext("/config-fallback", this::config);
        http.createContext("/policy", exchange -> send(exchange, 200, "text/html",
                "<html><body><h1>Privacy Policy</h1><p>Chats are between strangers; be kind. "
                        + "Reported users are blocked.</p></body></html>"));
        http.createContext("/api/", this::api);
        http.start();

        signaling = new Relay(new InetSocketAddress(host, Integer.parseInt(setting("socket.port"))));
        signaling.setReuseAddr(true);
        signaling.start();

        Properties mqtt = new Properties();
        mqtt.setProperty("host", host);
        mqtt.setProperty("port", setting("mqtt.port"));
        mqtt.setProperty("websocket_port", "disabled");
        mqtt.setProperty("allow_anonymous", "true");
        mqtt.setProperty("persistence_enabled", "false");
        mqtt.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(mqtt));
    }

    /** The config: a JSON array whose entries' value is the encrypted config object. */
    public void config(HttpExchange exchange) throws IOException {
        if (!setting("app_name").equals(exchange.getRequestHeaders().getFirst("key"))) {
            send(exchange, 403, "application/json", "[]");
            return;
        }
        JSONObject config = new JSONObject();
        try {
            config.put(CipherClient.info_chat(), new JSONArray().put(setting("ip")));
            config.put(CipherClient.info_rtc(), new JSONArray().put(setting("rtc")));
            config.put(CipherClient.up_info(), new JSONArray().put(1).put(0).put(1));
            config.put(CipherClient.redir_key(), setting("redir"));
            config.put(CipherClient.free_key(), Integer.parseInt(setting("free")));
            JSONArray entries = new JSONArray()
                    .put(new JSONObject().put("value", ""))
                    .put(new JSONObject().put("value", CipherClient.encrypt(config.toString())));
            send(exchange, 200, "application/json", entries.toString());
        } catch (Exception e) {
            send(exchange, 500, "application/json", "[]");
        }
    }

    void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        JSONObject answer = new JSONObject();
        try {
            synchronized (this) {
                answer = answer(path, exchange);
            }
        } catch (Exception e) {
            send(exchange, 400, "application/json", "{\"error\":true}");
            return;
        }
        send(exchange, answer == null ? 404 : 200, "application/json", answer == null ? "{}" : answer.toString());
    }

    JSONObject answer(String path, HttpExchange exchange) throws Exception {
        JSONObject answer = new JSONObject();
        if (path.equals(setting("login"))) {
            return answer.put("id", nextUserId.incrementAndGet());
        } else if (path.equals(setting("ncurlg"))) {
            String uid = header(exchange, "uid");
            JSONArray data = new JSONArray();
            if (videoWaiting.isEmpty()) {
                videoWaiting.put(uid, header(exchange, "uname"));
            } else {
                String first = videoWaiting.keySet().iterator().next();
                data.put(new JSONObject().put("uid", first).put("uname", videoWaiting.get(first)));
                if (!first.equals(uid)) {
                    videoWaiting.remove(first);
                }
            }
            return answer.put("data", data);
        } else if (path.equals(setting("ncurld"))) {
            videoWaiting.remove(header(exchange, "uid"));
        } else if (path.equals(setting("cturlg"))) {
            String uuid = header(exchange, "uuid");
            chatWaiting.remove(uuid);
            if (chatWaiting.isEmpty()) {
                chatWaiting.add(uuid);
                return answer.put("partner", "");
            }
            return answer.put("partner", chatWaiting.remove(0));
        } else if (path.equals(setting("cturld"))) {
            chatWaiting.remove(header(exchange, "uuid"));
        } else if (path.equals(setting("ru2"))) {
            reports.computeIfAbsent(header(exchange, "uuid"), k -> new ArrayList<>()).add(header(exchange, "type"));
        } else if (path.equals(setting("iub2"))) {
            return answer.put("error", reports.containsKey(header(exchange, "uuid")));
        } else {
            return null;
        }
        return answer.put("error", false);
    }

    static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        if (value == null) {
            throw new IllegalArgumentException("missing header " + name);
        }
        return value;
    }

    public static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The signaling relay: registers each socket under its user id, forwards frames by "to". */
    class Relay extends WebSocketServer {

        Relay(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onMessage(WebSocket socket, String message) {
            try {
                JSONObject frame = new JSONObject(message);
                synchronized (StandInBackend.this) {
                    if ("register".equals(frame.optString("type"))) {
                        int uid = frame.getInt("uid");
                        sockets.put(uid, socket);
                        socket.send(new JSONObject().put("type", "registered").put("uid", uid).toString());
                    } else if (frame.has("to")) {
                        WebSocket peer = sockets.get(frame.getInt("to"));
                        if (peer != null && peer.isOpen()) {
                            peer.send(message);
                        }
                    }
                }
            } catch (Exception e) {
                socket.send("{\"type\":\"error\"}");
            }
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            synchronized (StandInBackend.this) {
                sockets.values().remove(socket);
            }
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
        }

        @Override
        public void onStart() {
        }
    }
}
