// Stand-in for the app's backend, which can't be had: a small working server on the JDK's
// com.sun.net.httpserver. It decodes the Des3 form fields as the app encodes them, keeps its data in
// memory, seeded from the JSON files in stubs/server/data/, and answers in the shapes the app parses.
// It also serves what the app downloads or opens (PDFs, pages, images) from stubs/server/files/.
// Each area of the app adds its endpoints in its own class (FilesApi, NewsApi, ...).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StubServer {

    /** One endpoint: its reply is a JSON object, or raw bytes for files. */
    public interface Endpoint {
        Object handle(Req req) throws Exception;
    }

    /** A request: its path, the decoded form fields and, for multipart bodies, the file parts. */
    public static class Req {
        public String path;
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        /** A form field, or "" when it was not sent. */
        public String get(String name) {
            String value = form.get(name);
            return value == null ? "" : value;
        }

        public int page() {
            return get("page").isEmpty() ? 1 : Integer.parseInt(get("page"));
        }
    }

    // The protocol's key and IV, as the app's Des3 writes them.
    private static final String KEY = "REPLACE_WITH_24_BYTE_KEY";
    private static final String IV = "01234567";
    static final File HOME = new File(System.getProperty("stubserver.home", "stubs/server"));

    private final Map<String, Endpoint> routes = new HashMap<>();
    private final HttpServer http;
    /** The accounts, shared by every area: data/users.json. */
    public final JSONArray users = load("users").getJSONArray("users");
    /** SMS codes sent, by mobile number. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final String base;

    /** Binds a port of this machine (0 for a free one); start() then serves. */
    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        FilesApi.register(this);
        NewsApi.register(this);
        MagazineApi.register(this);
        MeetingApi.register(this);
        CardApi.register(this);
        AccountApi.register(this);
        MeApi.register(this);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds an endpoint; returns the one it takes the place of (or null), for areas that share a path. */
    public Endpoint route(String path, Endpoint endpoint) {
        return routes.put(path, endpoint);
    }

    /** Reads data/NAME.json. */
    public static JSONObject load(String name) {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(new File(HOME, "data/" + name + ".json").toPath()),
                    StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject ok(Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", 10000);
        reply.put("msg", "成功");
        reply.put("data", data);
        return reply;
    }

    /** Page (from 1) of the rows, size to a page, with is_last_page beside data. */
    public static JSONObject page(List<?> rows, int page, int size) {
        int from = Math.min((page - 1) * size, rows.size());
        int to = Math.min(from + size, rows.size());
        JSONObject reply = ok(new JSONArray(new ArrayList<Object>(rows.subList(from, to))));
        reply.put("is_last_page", to >= rows.size());
        return reply;
    }

    public static JSONObject fail(int code, String msg) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", "");
        return reply;
    }

    /** The account with this uid, or null. */
    public JSONObject user(String uid) {
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getString("uid").equals(uid)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** The URL of a file under files/. */
    public String file(String name) {
        return base + "files/" + name;
    }

    public static String decode(String text) throws Exception {
        if (text.isEmpty()) {
            return "";
        }
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(KEY.getBytes())),
                new IvParameterSpec(IV.getBytes()));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange exchange) throws IOException {
        // Like common web servers, // in a path reads as /. The raw target is read, since URI takes a
        // leading // for an authority.
        String path = URLDecoder.decode(exchange.getRequestURI().toString().replaceAll("[?#].*", ""), "UTF-8")
                .replaceAll("/+", "/").substring(1);
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Req req = new Req();
            req.path = path;
            readBody(exchange, req);
            Endpoint endpoint = routes.get(path);
            Object reply;
            if (endpoint != null) {
                reply = endpoint.handle(req);
            } else if (path.startsWith("files/") && new File(HOME, path).isFile()) {
                reply = Files.readAllBytes(new File(HOME, path).toPath());
                type = path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".png") ? "image/png"
                        : path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
            } else {
                reply = null;
            }
            if (reply == null) {
                status = 404;
                body = fail(404, "没有这个接口").toJSONString().getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof byte[]) {
                body = (byte[]) reply;
            } else if (reply instanceof String) {
                body = ((String) reply).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = fail(500, String.valueOf(e)).toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readBody(HttpExchange exchange, Req req) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(buffer);
        }
        byte[] raw = buffer.toByteArray();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/")) {
            readMultipart(raw, contentType.substring(contentType.indexOf("boundary=") + 9), req);
            return;
        }
        String text = new String(raw, StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                req.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        decode(URLDecoder.decode(pair.substring(eq + 1), "UTF-8").trim()));
            }
        }
    }

    // Parts are split on the boundary; a part with a filename is a file, the others are Des3 fields.
    private static void readMultipart(byte[] raw, String boundary, Req req) throws Exception {
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                req.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                req.form.put(name, decode(new String(content.getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8).trim()));
            }
        }
    }

    /** Runs the server on this machine until it is stopped: java stubserver.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("stub server at " + server.base);
    }
}
