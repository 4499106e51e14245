/*
 * Stand-in for the app's backend server, which can't be had here: a small JDK-only HTTP server on this
 * machine that answers the calls of ApiService (form-encoded POSTs, {"success": n, "result": ...}) from the
 * teacher's streams, kept in memory and loaded at start from a data file (one stream a line, see streams.txt).
 * It prints one line per request with its fields. The conference servers themselves (Jitsi, BigBlueButton,
 * Zoom, Meet) are not rebuilt: their addresses and secrets are settings.
 *
 * Run: java stubs/backend/LiveBackend.java [port, 8080] [streams file, stubs/backend/streams.txt]
 * Settings (-D before the file name): alpha.url, alpha.secret (when set, user_auth is "true" and jwt_token is
 * an HS256 token for the room and user), beta.url (ends in "/"), beta.secret.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LiveBackend {
    static final String[] FIELDS = {"stream_id", "stream_type", "first_name", "last_name", "topic", "stream_start_time", "batch_array", "meeting_id", "password"};
    static final Map<Long, Map<String, String>> streams = new LinkedHashMap<>();
    static final List<String> attendance = new ArrayList<>();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/backend/streams.txt"))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] values = line.split("\\|", -1);
            Map<String, String> stream = new LinkedHashMap<>();
            for (int i = 0; i < FIELDS.length; i++) stream.put(FIELDS[i], i < values.length ? values[i].trim() : "");
            streams.put(Long.parseLong(stream.get("stream_id")), stream);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String method = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            System.out.println(method + " " + form);
            String answer;
            try {
                synchronized (streams) {
                    answer = answer(method, form);
                }
            } catch (Exception e) {
                e.printStackTrace();
                answer = null;
            }
            byte[] bytes = (answer == null ? "{\"success\":0,\"result\":{}}" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("LiveBackend: " + streams.size() + " streams, listening on http://localhost:" + port + "/");
    }

    static String answer(String method, Map<String, String> form) throws Exception {
        if (method.equals("getLiveStreams")) {
            long now = System.currentTimeMillis() / 1000;
            StringJoiner list = new StringJoiner(",", "[", "]");
            for (Map<String, String> stream : streams.values()) {
                StringJoiner batches = new StringJoiner(",", "[", "]");
                for (String batch : stream.get("batch_array").split(",")) if (!batch.isBlank()) batches.add(quote(batch.trim()));
                list.add("{\"stream_id\":" + stream.get("stream_id") + ",\"current_time\":" + now + ",\"batch_array\":" + batches + ","
                        + pairs(stream, "stream_type", "first_name", "last_name", "topic", "stream_start_time", "meeting_id", "password") + "}");
            }
            return ok("{\"streams\":" + list + "}");
        }
        Map<String, String> stream = form.containsKey("stream_id") ? streams.get((long) Double.parseDouble(form.get("stream_id"))) : null;
        if (stream == null) return "{\"success\":0,\"result\":{}}";
        switch (method) {
            case "deleteLiveStreamLatest":
                streams.values().remove(stream);
                return ok("{}");
            case "startAlphaStream":
                String secret = System.getProperty("alpha.secret", "");
                stream.put("room_name", form.get("room_name"));
                stream.put("user_auth", String.valueOf(!secret.isEmpty()));
                stream.put("jwt_token", secret.isEmpty() ? "" : jwt(secret, form.get("room_name"), form.get("client_user_id"), form.get("name")));
                stream.put("server_url", System.getProperty("alpha.url", "https://localhost:8443"));
                return ok("{" + pairs(stream, "server_url", "user_auth", "jwt_token") + "}");
            case "startBetaStream":
                stream.put("meeting_id", "stream-" + stream.get("stream_id") + "-" + token(4));
                stream.put("attendee_password", token(8));
                stream.put("moderator_password", token(8));
                stream.put("meeting_url", System.getProperty("beta.url", "http://localhost:8090/"));
                stream.put("secret", System.getProperty("beta.secret", "beta-secret"));
                return ok("{" + pairs(stream, "meeting_id", "attendee_password", "moderator_password", "meeting_url", "secret") + "}");
            case "startZoomStream":
                stream.put("password", form.get("password")); // then the meeting id, as for Meet
            case "startGoogleStream":
                stream.put("meeting_id", form.get("meeting_id"));
                return ok("{}");
            case "addLiveStreamAttendanceOfStudent":
                attendance.add(form.get("client_user_id") + " " + stream.get("stream_id") + " " + form.get("type"));
                System.out.println("attendance: " + attendance);
                return ok("{}");
            default:
                return null;
        }
    }

    static String ok(String result) {
        return "{\"success\":1,\"result\":" + result + "}";
    }

    static String pairs(Map<String, String> map, String... keys) {
        StringJoiner joiner = new StringJoiner(",");
        for (String key : keys) joiner.add(quote(key) + ":" + quote(map.getOrDefault(key, "")));
        return joiner.toString();
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String token(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return HexFormat.of().formatHex(value);
    }

    // a JWT signed with HS256, as a Jitsi server with token authentication checks it
    static String jwt(String secret, String room, String userId, String name) throws Exception {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        Map<String, String> user = Map.of("id", userId, "name", name);
        String payload = "{\"aud\":\"jitsi\",\"iss\":\"jitsi\",\"sub\":\"*\",\"room\":" + quote(room) + ",\"exp\":"
                + (System.currentTimeMillis() / 1000 + 3600) + ",\"context\":{\"user\":{" + pairs(user, "id", "name") + "}}}";
        String unsigned = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return unsigned + "." + base64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
    }
}
