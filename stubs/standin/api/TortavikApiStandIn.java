// Stands in for the Tortavik API server (settings.baseUrl, set by the host through
// TortavikLensCredentials.url), which is not here. It answers the requests that NotifyServerHelper,
// VolleyHelper, PartnerHelper and AnalyticsTortavikHelper make (see NotifyServerHelper's KDoc) on
// 127.0.0.1, checks the client credentials it was started with, keeps what it is sent and assigns
// document ids. Start: java -cp target/classes:target/test-classes:<android-all jar, for org.json>
// standin.api.TortavikApiStandIn <port> <clientId> <username> <apiKey> [regionsJsonFile]
package standin.api;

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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public final class TortavikApiStandIn {
    private final String clientId;
    private final String authorization;
    private final String regionsJson;
    private final HttpServer server;
    private int lastId = 0;
    private final Map<String, JSONObject> packages = new LinkedHashMap<>();
    private final Map<String, byte[]> pdfs = new LinkedHashMap<>();
    private final Map<String, JSONObject> attachments = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();

    /** An answer other than 200, with its message. */
    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Starts at once on 127.0.0.1:port (0 = any free port). regionsJson is what /clients/validate
     * hands out (RegionHelper's format); null answers it with 404.
     */
    public TortavikApiStandIn(int port, String clientId, String username, String apiKey, String regionsJson) throws IOException {
        this.clientId = clientId;
        this.authorization = "apikey " + username + ":" + apiKey;
        try {
            this.regionsJson = regionsJson == null ? null : new JSONObject(regionsJson).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException("The regions JSON is not a JSON object", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base url for settings.baseUrl (TortavikLensCredentials.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Upload id -> the package as last told: the bodies it was sent, its "id" and "status". */
    public synchronized Map<String, JSONObject> packages() {
        return new LinkedHashMap<>(packages);
    }

    /** Upload id -> the PDF bytes received for it. */
    public synchronized Map<String, byte[]> pdfs() {
        return new LinkedHashMap<>(pdfs);
    }

    /** Storage key (package_path) -> the attachment notice. */
    public synchronized Map<String, JSONObject> attachments() {
        return new LinkedHashMap<>(attachments);
    }

    /** "METHOD /path" of every request received, refused ones included. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                requests.add(exchange.getRequestMethod() + " " + path);
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new Refusal(405, "Only POST is served");
            }
            if (!clientId.equals(exchange.getRequestHeaders().getFirst("CLIENT-ID"))
                    || !authorization.equals(exchange.getRequestHeaders().getFirst("AUTHORIZATION"))) {
                throw new Refusal(401, "Invalid client id or api key");
            }
            synchronized (this) {
                answer = route(path, exchange.getRequestURI().getRawQuery(), body).toString();
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = error(refusal.getMessage());
        } catch (JSONException e) {
            status = 400;
            answer = error("Bad JSON body: " + e.getMessage());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String path, String query, byte[] body) throws Refusal, JSONException {
        String[] parts = path.split("/");
        if (path.equals("/clients/validate")) {
            if (!clientId.equals(json(body).optString("client_id"))) {
                throw new Refusal(401, "Unknown client id");
            }
            if (regionsJson == null) {
                throw new Refusal(404, "No regions for this client");
            }
            return new JSONObject(regionsJson);
        } else if (path.equals("/packages")) {
            JSONObject notice = json(body);
            String uploadId = notice.optString("upload_id");
            if (uploadId.isEmpty()) {
                throw new Refusal(400, "upload_id is missing");
            }
            return record(uploadId, notice, "announced");
        } else if (path.equals("/attachments")) {
            JSONObject notice = json(body);
            String key = notice.optString("package_path");
            if (key.isEmpty() || notice.optString("bucket").isEmpty()) {
                throw new Refusal(400, "package_path and bucket are required");
            }
            attachments.put(key, notice);
            return notice;
        } else if (path.equals("/analytics")) {
            return new JSONObject();
        } else if (parts.length == 4 && parts[1].equals("packages") && !parts[2].isEmpty()) {
            String uploadId = parts[2];
            switch (parts[3]) {
                case "uploaded":
                    if (!packages.containsKey(uploadId)) {
                        throw new Refusal(404, "Unknown package " + uploadId);
                    }
                    return record(uploadId, json(body), "uploaded");
                case "ready":
                    return record(uploadId, json(body), "ready");
                case "pdf":
                    if (body.length < 4 || !new String(body, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF")) {
                        throw new Refusal(400, "The body is not a PDF");
                    }
                    pdfs.put(uploadId, body);
                    JSONObject pdf = new JSONObject()
                            .put("upload_id", uploadId)
                            .put("file_name", queryValue(query, "file_name"))
                            .put("file_size", body.length);
                    return record(uploadId, pdf, "uploaded");
                default:
                    break;
            }
        }
        throw new Refusal(404, "No such endpoint: " + path);
    }

    /** Merges notice into the package of uploadId (made with a new id if new) and returns a copy. */
    private JSONObject record(String uploadId, JSONObject notice, String status) throws JSONException {
        JSONObject stored = packages.get(uploadId);
        if (stored == null) {
            stored = new JSONObject().put("id", ++lastId);
            packages.put(uploadId, stored);
        }
        for (Iterator<String> keys = notice.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("id")) {
                stored.put(key, notice.get(key));
            }
        }
        stored.put("upload_id", uploadId).put("status", status);
        return new JSONObject(stored.toString());
    }

    private static JSONObject json(byte[] body) throws JSONException {
        String text = new String(body, StandardCharsets.UTF_8);
        return text.isBlank() ? new JSONObject() : new JSONObject(text);
    }

    private static String queryValue(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name)) {
                    return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                }
            }
        }
        return "";
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("status", "fail").put("error", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** args: port clientId username apiKey [regionsJsonFile]; prints the url and serves until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: TortavikApiStandIn <port> <clientId> <username> <apiKey> [regionsJsonFile]");
            System.exit(2);
        }
        String regions = args.length > 4 ? Files.readString(Paths.get(args[4])) : null;
        TortavikApiStandIn standIn = new TortavikApiStandIn(Integer.parseInt(args[0]), args[1], args[2], args[3], regions);
        System.out.println(standIn.url());
    }
}
