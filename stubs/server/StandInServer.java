// Stand-in for the app's REST backend (the server behind com.garbenia.app.service.WebApi), which
// can't be had here: a small working server on the JDK's HTTP server and Gson. It keeps its state
// in memory and reads its reference data from stubs/server/data (or -Dstandin.data=<dir>).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Listens on 127.0.0.1 only. Command line: {@code server.StandInServer [port] [data dir]}, port 0
 * takes any free one. Tests: {@code StandInServer.start(0)}, then {@code url()} and {@code stop()}.
 */
public class StandInServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int PER_PAGE = 10;

    private final HttpServer http;
    private final String url;
    final State state;
    private final Api api;
    private final Desk desk;

    private StandInServer(int port, File data) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        state = new State(data, url);
        api = new Api(state);
        desk = new Desk(state);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, new File(System.getProperty("standin.data", "stubs/server/data")));
    }

    /** The base URL, e.g. http://127.0.0.1:40123, with no trailing slash. */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : System.getProperty("standin.data", "stubs/server/data"));
        StandInServer server = new StandInServer(port, data);
        System.out.println("Stand-in server listening on " + server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Req r = new Req(ex);
            synchronized (state) {
                State.Blob file = "GET".equals(r.method) ? state.files.get(r.path) : null;
                if (file != null) {
                    out = file.bytes;
                    type = file.type;
                } else {
                    Integer uid = r.token == null ? null : state.tokens.get(r.token);
                    r.user = uid == null ? null : state.users.get(uid);
                    Object res;
                    try {
                        res = api.route(r);
                        if (res == null) res = desk.route(r);
                        if (res == null) {
                            status = 404;
                            res = fail(404, "no such path: " + r.method + " " + r.path);
                        }
                    } catch (Fail f) {
                        res = fail(f.code, f.getMessage());
                    }
                    out = GSON.toJson(res).getBytes(UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(fail(500, String.valueOf(e))).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /** A failure answered as HTTP 200 with code != 0, which is how the screens read it. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Builds a JSON object from key, value pairs, keeping their order. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> ok(Object data) {
        return m("code", 0, "message", "ok", "data", data);
    }

    /** Lists are read for their paginator even on failure, so a failure carries an empty one. */
    static Map<String, Object> fail(int code, String message) {
        return m("code", code, "message", message, "has_more_pages", false, "paginator", paginator(1, 0, 0));
    }

    static Map<String, Object> paginator(int page, int total, int count) {
        int last = Math.max(1, (total + PER_PAGE - 1) / PER_PAGE);
        return m("current_page", page, "last_page", last, "has_more_pages", page < last, "on_first_page", page == 1,
                "per_page", PER_PAGE, "total", total, "count", count);
    }

    /** One page (query "page", from 1) of the list, each item rendered by fn, with its paginator. */
    static <T> Map<String, Object> page(Req r, List<T> all, Function<T, Object> fn) {
        int page = Math.max(1, r.i("page", 1));
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(all.size(), page * PER_PAGE); i++) data.add(fn.apply(all.get(i)));
        Map<String, Object> res = ok(data);
        res.put("paginator", paginator(page, all.size(), data.size()));
        return res;
    }

    /** One uploaded part of a multipart body; filename is null for a plain field. */
    static final class Part {
        String name, filename, type;
        byte[] bytes;
    }

    /** A request: its route ("GET /api/notes/{}", numbers of the path as {} and in ids), query, body. */
    static final class Req {
        final String method, path, route, token;
        final List<Long> ids = new ArrayList<>();
        final Map<String, List<String>> query = new HashMap<>();
        final List<Part> parts;
        final JsonElement json;
        State.User user;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            StringBuilder route = new StringBuilder();
            for (String s : path.split("/")) {
                if (s.isEmpty()) continue;
                if (s.matches("\\d{1,18}")) {
                    ids.add(Long.parseLong(s));
                    s = "{}";
                }
                route.append('/').append(s);
            }
            this.route = method + " " + (route.length() == 0 ? "/" : route);
            parseQuery(ex.getRequestURI().getRawQuery(), query);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) parseQuery(new String(body, UTF_8), query);
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            parts = type.startsWith("multipart/") && b.find() ? multipart(body, b.group(1)) : Collections.<Part>emptyList();
            json = type.contains("json") && body.length > 0 ? JsonParser.parseString(new String(body, UTF_8)) : null;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        }

        /** A field from the query, a form or multipart field, or the JSON body; null when absent. */
        String s(String key) {
            List<String> q = query.get(key);
            if (q != null && !q.isEmpty()) return q.get(0);
            for (Part p : parts) if (p.filename == null && key.equals(p.name)) return new String(p.bytes, UTF_8);
            JsonElement e = obj().get(key);
            return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
        }

        int i(String key, int def) {
            String v = s(key);
            try {
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new Fail(1, "参数错误: " + key);
            }
        }

        double d(String key) {
            try {
                return Double.parseDouble(String.valueOf(s(key)));
            } catch (NumberFormatException e) {
                throw new Fail(1, "参数错误: " + key);
            }
        }

        /** Every value of a repeated query key, e.g. categoryId[]. */
        List<String> all(String key) {
            List<String> q = query.get(key);
            return q == null ? Collections.<String>emptyList() : q;
        }

        JsonObject obj() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        long id(int index) {
            return ids.get(index);
        }

        List<Part> files(String key) {
            List<Part> files = new ArrayList<>();
            for (Part p : parts) if (p.filename != null && key.equals(p.name)) files.add(p);
            return files;
        }

        Part file(String key) {
            List<Part> files = files(key);
            if (files.isEmpty()) throw new Fail(1, "缺少文件: " + key);
            return files.get(0);
        }
    }

    static void parseQuery(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Splits a multipart/form-data body at its boundary lines into parts. */
    static List<Part> multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(ISO_8859_1), blank = "\r\n\r\n".getBytes(ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int next = indexOf(body, delim, start), headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start + 2, headEnd - start - 2, UTF_8);
            Part p = new Part();
            p.name = group(head, "[; ]name=\"([^\"]*)\"");
            p.filename = group(head, "filename=\"([^\"]*)\"");
            p.type = group(head, "(?i)content-type:\\s*([^\\r\\n]+)");
            p.bytes = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            parts.add(p);
            at = next;
        }
        return parts;
    }

    private static String group(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
