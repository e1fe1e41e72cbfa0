// Replacement for the app's server, written for this project: HTTP plumbing, routing and sessions.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    static final String ROOT = "/Neo/services";
    static final int NONE = 0, SESSION = 1, USER = 2;

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** One request, with the session and the signed-in person once auth has run. */
    static class Req {
        String method, token;
        Matcher matcher;
        Map<String, String> query = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        byte[] body;
        Store.Session session;
        JSONObject user;
        String role;
        int hospital;

        String group(int i) {
            return matcher.group(i);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JSONObject json() throws JSONException {
            String t = text().trim();
            return t.isEmpty() ? new JSONObject() : new JSONObject(t);
        }
    }

    /** A reply other than a plain 200 JSON body. */
    static class Res {
        int status;
        Object body;
        String token, type = "application/json; charset=utf-8";

        Res(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private static class Route {
        String method;
        Pattern pattern;
        int auth;
        Handler handler;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(task -> {
        Thread t = new Thread(task, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final List<Route> routes = new ArrayList<>();
    private final Store store;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store = new Store(baseUrl());
        new AuthHandlers(store).routes(this);
        new PeopleHandlers(store).routes(this);
        new QueueHandlers(store).routes(this);
        new ReportHandlers(store).routes(this);
        http.createContext(ROOT, this::serve);
        http.setExecutor(pool);
    }

    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String lastOtp(String mobileNumber) {
        synchronized (store) {
            return store.lastOtp.get(mobileNumber);
        }
    }

    public Store store() {
        return store;
    }

    void route(String method, String path, int auth, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.pattern = Pattern.compile(path);
        r.auth = auth;
        r.handler = handler;
        routes.add(r);
    }

    /**
     * An error whose body is the plain message text, which the app's alerts show as it is. A 408 and
     * a wrong OTP stay {"Message": …}, the form AsyncTaskCommon reads.
     */
    static Res error(int status, String message) {
        Res res = new Res(status, message);
        res.type = "text/plain; charset=utf-8";
        return res;
    }

    static JSONObject msg(String message) {
        return new JSONObject(Collections.singletonMap("Message", message));
    }

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
            r.token = r.headers.getOrDefault("token", "");
            r.body = Store.readAll(ex.getRequestBody());
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        r.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            String path = ex.getRequestURI().getPath().substring(ROOT.length()).replaceAll("/+$", "");
            synchronized (store) {
                res = dispatch(r, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = error(500, String.valueOf(e));
        }
        byte[] out = res.body instanceof byte[] ? (byte[]) res.body : res.body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", res.type);
        if (res.token != null) {
            ex.getResponseHeaders().set("token", res.token);
        }
        ex.sendResponseHeaders(res.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Res dispatch(Req r, String path) throws Exception {
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!route.method.equals(r.method) || !m.matches()) {
                continue;
            }
            r.matcher = m;
            r.session = store.sessions.get(r.token);
            if (route.auth != NONE && r.session == null) {
                return new Res(408, msg("Your session has expired. Please verify your mobile number again."));
            }
            if (route.auth == USER && !signIn(r)) {
                return new Res(408, msg("You are not authenticated for this hospital. Please verify your mobile number again."));
            }
            Object out = route.handler.handle(r);
            return out instanceof Res ? (Res) out : new Res(200, out);
        }
        return error(404, "No such service: " + r.method + " " + path);
    }

    /** Finds the person behind the session: the old login's user, or the verified mobile's record in the hospitalId header's hospital. */
    private boolean signIn(Req r) throws JSONException {
        Store.Session s = r.session;
        if (s.legacyUserId != null) {
            r.user = store.doctors.containsKey(s.legacyUserId) ? store.doctors.get(s.legacyUserId) : store.staff.get(s.legacyUserId);
            r.role = store.doctors.containsKey(s.legacyUserId) ? Store.DOCTOR : Store.STAFF;
        } else if (s.mobile != null && s.role != null && r.headers.containsKey("hospitalid")) {
            r.role = s.role;
            r.user = store.person(s.role, s.mobile, Store.toInt(r.headers.get("hospitalid")));
        }
        if (r.user == null) {
            return false;
        }
        r.hospital = r.user.getInt("idHospital");
        return true;
    }

    static JSONArray array(Iterable<JSONObject> items) {
        JSONArray a = new JSONArray();
        for (JSONObject o : items) {
            a.put(o);
        }
        return a;
    }
}
