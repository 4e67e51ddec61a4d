// Stand-in for the app's backend (the REST server of ElnApi, MomentApi, AccountApi, ...): an HTTP
// server on the loopback address that answers every request from the JSON data files of a folder
// and keeps what each request sent. It holds no logic of any endpoint.
//
// Data files: the request path "a/b/c" is answered from "<folder>/a/b/c.<METHOD>.json" or else
// "<folder>/a/b/c.json". A file or folder named "{something}" stands for any one path segment, so
// a file can be named after the path template, e.g. "message/{ids}.PUT.json". A data file holds
// {"status": <HTTP status, default 200>, "body": <the JSON answered; none: an empty body>}.
// A path that names a file of the folder itself (not a .json, e.g. a course package or a PDF) is
// answered with that file's bytes. A path without a data file is answered with 404.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StandInServer {

    /**
     * One request as the server received it.
     */
    public static class Received {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;

        Received(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final File dataDir;
    private final List<Received> received = new ArrayList<>();
    private HttpServer server;

    public StandInServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /**
     * Listens on 127.0.0.1; port 0 takes a free one.
     */
    public StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The base URL of the server, ending in "/".
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized List<Received> getReceived() {
        return new ArrayList<>(received);
    }

    /**
     * The last request to path (without the leading "/"), or null.
     */
    public synchronized Received lastTo(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).path.equals(path)) {
                return received.get(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "");
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey(), String.join(",", e.getValue()));
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        synchronized (this) {
            received.add(new Received(method, path, exchange.getRequestURI().getRawQuery(), headers, body));
        }

        int status = 404;
        String answer = "{\"message\":\"no data for " + path + "\"}";
        File file = path.contains("..") ? null : find(dataDir, path.split("/"), 0, method);
        if (file != null) {
            JsonObject reply = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            status = reply.has("status") ? reply.get("status").getAsInt() : 200;
            JsonElement replyBody = reply.get("body");
            answer = replyBody == null ? "" : replyBody.toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        File raw = path.contains("..") || path.endsWith(".json") ? null : new File(dataDir, path);
        if (file == null && raw != null && raw.isFile()) {
            status = 200;
            bytes = Files.readAllBytes(raw.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The data file for segments[i..], looked up in dir: literal names first, then "{...}" names.
     */
    private static File find(File dir, String[] segments, int i, String method) {
        String segment = segments[i];
        boolean last = i == segments.length - 1;
        List<String> names = new ArrayList<>();
        names.add(segment);
        String[] entries = dir.list();
        if (entries != null) {
            for (String entry : entries) {
                if (entry.startsWith("{") && entry.indexOf('}') > 0) {
                    names.add(entry.substring(0, entry.indexOf('}') + 1));
                }
            }
        }
        for (String name : names) {
            if (last) {
                File byMethod = new File(dir, name + "." + method + ".json");
                if (byMethod.isFile()) {
                    return byMethod;
                }
                File any = new File(dir, name + ".json");
                if (any.isFile()) {
                    return any;
                }
            } else {
                File sub = new File(dir, name);
                if (sub.isDirectory()) {
                    File found = find(sub, segments, i + 1, method);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Runs the server alone: [data folder (default stubs/server/data)] [port (default 8080)].
     */
    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "stubs/server/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        StandInServer server = new StandInServer(data).start(port);
        System.out.println("stand-in server on " + server.getBaseUrl() + " answering from " + data.getAbsolutePath());
    }
}
