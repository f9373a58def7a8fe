/*
 * Stub API server (own code, standing in for the app's server, which cannot be had): serves every path
 * of api/ApiUrls plus the loyalty reports on loopback, with state in memory seeded from data.json.
 * Run on its own: mvn -q compile exec:java -Dexec.mainClass=stubserver.StubApiServer
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers the app's API from JSON held only in memory: load() parses data.json with every ${base}
 * replaced by the base URL, and the routes read and change the users, missions, messages and
 * records in it, so changes last only until the next reseed or restart. handle() answers img/,
 * files/, pages/like and stub/reseed itself and sends every other path through route(), turning a
 * null reply into 404 and a thrown exception into 500. The static start, stop, reseed and records
 * methods let code in the same JVM run the server, reset its state and read the requests it
 * recorded.
 */
public class StubApiServer implements HttpHandler {

    static final String CONFIG = "src/main/res/values/config.xml";
    static final String DATA = "stubs/stubserver/data.json";
    static final int PAGE_SIZE = 10;

    private static StubApiServer running;
    private static String externalBase;

    private final String base;
    private final String root;
    private final HttpServer http;
    private boolean verbose;
    private JsonObject data;
    private JsonArray users;
    private JsonArray missions;
    private JsonObject records;

    public static void main(String[] args) throws Exception {
        String base = args.length > 0 ? args[0] : baseFromConfig();
        start(base);
        running.verbose = true;
        System.out.println("Stub API server on " + base + " (data " + DATA + ")");
        // Joining the current thread never returns, which keeps main alive while the daemon
        // handler threads serve.
        Thread.currentThread().join();
    }

    /** The api_base_url string of the app's config.xml (the working dir is the project root). */
    public static String baseFromConfig() throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get(CONFIG)), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"api_base_url\"[^>]*>([^<]+)<").matcher(xml);
        if (!m.find()) {
            throw new IOException("no api_base_url in " + CONFIG);
        }
        return m.group(1).trim();
    }

    /** Starts the server once per JVM; a port already taken is a server started elsewhere. */
    public static synchronized void start(String base) throws IOException {
        // A BindException counts the port as held by a server run elsewhere: reseed() then posts
        // stub/reseed to it, and records() gives empty arrays, since the records live in that
        // other process.
        if (running != null || externalBase != null) {
            return;
        }
        try {
            running = new StubApiServer(base);
        } catch (BindException e) {
            externalBase = base;
        }
    }

    /** Stops the server started here (a test of the app with no server to reach); start brings it back. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** Puts the state back to the data file's seed. */
    public static synchronized void reseed() throws IOException {
        if (running != null) {
            running.load();
        } else if (externalBase != null) {
            HttpURLConnection c = (HttpURLConnection) new URL(externalBase + "stub/reseed").openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) {
                throw new IOException("reseed failed: " + c.getResponseCode());
            }
        }
    }

    /** What the server recorded of one kind (feedback, device, token, event, browse, age_sex, upload, reset, answers). */
    public static synchronized JsonArray records(String kind) {
        if (running == null) {
            return new JsonArray();
        }
        synchronized (running) {
            JsonArray list = running.records.getAsJsonArray(kind);
            // A deep copy, so the caller's array doesn't change as handler threads record more
            // requests.
            return list == null ? new JsonArray() : list.deepCopy();
        }
    }

    private StubApiServer(String base) throws IOException {
        URI uri = URI.create(base);
        this.base = base;
        this.root = uri.getPath();
        load();
        http = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
        http.createContext(root, this);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api");
            // Daemon threads, so the handler pool doesn't keep the JVM running after main or a
            // test ends.
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    private synchronized void load() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
        // Replacing ${base} in the seed lets its URLs point at wherever this server listens.
        data = new JsonParser().parse(text.replace("${base}", base)).getAsJsonObject();
        users = data.getAsJsonArray("users");
        missions = data.getAsJsonArray("missions");
        // A reload also drops every recorded request.
        records = new JsonObject();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(root.length());
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Map<String, String> p = params(ex);
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " " + path + " " + p);
            }
            if (path.startsWith("img/")) {
                type = "image/png";
                body = png(path);
            } else if (path.startsWith("files/")) {
                // Every files/ path gets a small generated page naming the path, not stored file
                // content; only a .html path is labelled as HTML.
                type = path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
                body = ("<html><body><h1>" + path.substring(6) + "</h1><p>Served by the stub API server.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("pages/like")) {
                type = "text/html; charset=utf-8";
                body = likePage(p).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("stub/reseed")) {
                load();
                body = "{}".getBytes(StandardCharsets.UTF_8);
            } else {
                JsonElement reply;
                // Routes change shared JSON, so they run under this object's lock, the one load()
                // and records() also take.
                synchronized (this) {
                    reply = route(path, p);
                }
                if (reply == null) {
                    status = 404;
                    reply = reply(0, "No such path: " + path);
                } else if (path.equals("missions/uploadImage") && reply.getAsJsonObject().get("response_code").getAsInt() != 1) {
                    status = 400;
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = reply(0, "Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---- requests

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
        if (ct != null && ct.startsWith("multipart/")) {
            String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : body.split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (!name.find()) {
                    continue;
                }
                String value = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
                if (file.find()) {
                    // For a file part only the filename and the byte count (as name.size) are
                    // kept; the content is dropped.
                    p.put(name.group(1), file.group(1));
                    p.put(name.group(1) + ".size", value.length() + "");
                } else {
                    p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            decodeForm(new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void decodeForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                p.put(k, v);
            }
        }
    }

    private JsonElement route(String path, Map<String, String> p) throws Exception {
        JsonObject u = find(users, "user_id", p.get("user_id"));
        switch (path) {
            case "accounts/signUp":
                return signUp(p);
            case "accounts/login":
                return login(p);
            case "accounts/facebookLogin":
                return facebookLogin(p);
            case "accounts/forgetPassword":
                return forgetPassword(p);
            case "config/notices":
                return with(reply(1, "notices"), "content_msg", data.get("notices"));
            case "missions/effectTypes":
                return with(reply(1, "effect types"), "viewRecords", data.get("effect_types"));
            case "missions/recommended":
                return with(reply(1, "recommended"), "viewRecords", data.get("recommended"));
            case "missions/wall":
                return wall(u, p);
            case "missions/detail":
                return detail(u, p);
            case "gifts/list":
                return gifts(p);
            case "messages/list":
                return messages(u, p);
            case "device/report":
                record("device", p);
                return reply(1, "Device report saved");
            case "feedback/submit":
                return feedback(p);
            case "loyalty/user/event":
            case "loyalty/user/browse":
            case "loyalty/user/age_sex/":
                record(path.substring(13).replace("/", ""), p);
                return reply(1, "recorded");
            default:
                break;
        }
        if (!Arrays.asList("accounts/userInfo", "accounts/updateOtherInfo", "accounts/updateRecipient",
                "accounts/saveMemberInfo", "accounts/saveDeviceToken", "missions/effectDetail", "missions/submit",
                "missions/next", "missions/uploadImage", "records/history", "records/completedEffects",
                "records/income", "gifts/redeem").contains(path)) {
            return null;
        }
        if (u == null) {
            return with(reply(0, "Please log in first"), "result", 0);
        }
        switch (path) {
            case "accounts/userInfo":
                return with(reply(1, "user info"), "content_msg", userJson(u));
            case "accounts/updateOtherInfo":
                return p.containsKey("uic") ? redeemInvite(u, p.get("uic")) : updateOtherInfo(u, p);
            case "accounts/updateRecipient":
                if (p.getOrDefault("recipient", "").trim().isEmpty()) {
                    return reply(0, "Please enter the recipient");
                }
                u.addProperty("recipient", p.get("recipient").trim());
                return reply(1, "Recipient saved");
            case "accounts/saveMemberInfo":
                if (p.getOrDefault("birthday", "").isEmpty() || p.getOrDefault("sex", "").isEmpty()) {
                    return reply(0, "Please give your birthday and sex");
                }
                u.addProperty("birthday", p.get("birthday"));
                u.addProperty("sex", p.get("sex"));
                return reply(1, "Profile saved");
            case "accounts/saveDeviceToken":
                u.addProperty("deviceToken", p.getOrDefault("device_id", ""));
                record("token", p);
                return reply(1, "Token saved");
            case "missions/effectDetail":
                return effect(u, p, (m, e) -> effectDetail(u, m, e));
            case "missions/submit":
                return effect(u, p, (m, e) -> submit(u, m, e, p));
            case "missions/next":
                return next(u, p);
            case "missions/uploadImage":
                return effect(u, p, (m, e) -> upload(u, m, e, p));
            case "records/history":
                return history(u, p);
            case "records/completedEffects":
                return completedEffects(u, p);
            case "records/income":
                return income(u, p);
            default:
                return redeemGift(u, p);
        }
    }

    // ---- accounts

    private JsonElement signUp(Map<String, String> p) {
        String email = p.getOrDefault("accounts_email", "").trim();
        String password = p.getOrDefault("accounts_password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return reply(0, "Please enter a valid email address");
        }
        if (password.length() < 6) {
            return reply(0, "The password needs at least 6 characters");
        }
        if (find(users, "account", email) != null) {
            return reply(0, "This email is already registered");
        }
        JsonObject u = newUser(email, email);
        u.addProperty("password", password);
        JsonObject referee = find(users, "uic", p.get("referee_uic"));
        if (referee != null) {
            invite(u, referee);
        }
        return reply(1, "Signed up");
    }

    private JsonObject newUser(String account, String email) {
        int id = 0;
        for (JsonElement e : users) {
            id = Math.max(id, e.getAsJsonObject().get("user_id").getAsInt());
        }
        id++;
        JsonObject u = new JsonObject();
        u.addProperty("user_id", id + "");
        u.addProperty("account", account);
        u.addProperty("email", email);
        u.addProperty("uic", "FM" + (1000 + id));
        u.addProperty("wow_count", 0);
        u.addProperty("total", 0);
        u.addProperty("rewardNumber", 0);
        users.add(u);
        message(u, "Welcome", "Welcome, " + account + "! Pick a mission on the Home tab to earn points.");
        return u;
    }

    private JsonElement login(Map<String, String> p) {
        JsonObject u = find(users, "account", p.getOrDefault("accounts_email", "").trim());
        if (u == null) {
            return reply(0, "No account uses this email");
        }
        if (!str(u, "password").equals(p.get("accounts_password"))) {
            return reply(0, "Wrong password");
        }
        return with(reply(1, "Logged in"), "content_msg", userJson(u));
    }

    private JsonElement facebookLogin(Map<String, String> p) {
        String fbId = p.getOrDefault("facebook_id", "");
        if (fbId.isEmpty()) {
            return reply(0, "Facebook login failed");
        }
        JsonObject u = find(users, "facebook_id", fbId);
        if (u == null) {
            String email = p.getOrDefault("accounts_email", "");
            u = newUser(email.isEmpty() ? fbId : email, email);
            u.addProperty("facebook_id", fbId);
        }
        return with(reply(1, "Logged in"), "content_msg", userJson(u));
    }

    private JsonElement forgetPassword(Map<String, String> p) {
        String email = p.getOrDefault("accounts_email", "").trim();
        JsonObject u = find(users, "account", email);
        if (u == null || !u.has("password")) {
            return reply(0, "No account uses this email");
        }
        // Only records the request; nothing is mailed, although the reply says an email was sent.
        record("reset", p);
        return reply(1, "A password reset email has been sent to " + email);
    }

    private JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"user_id", "account", "wow_count", "total", "uic", "referee_uic",
                "recipient", "email", "addr"}) {
            o.addProperty(k, str(u, k));
        }
        o.addProperty("rewardNumber", num(u, "rewardNumber"));
        return o;
    }

    private JsonElement updateOtherInfo(JsonObject u, Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        if (!email.isEmpty() && !email.contains("@")) {
            return reply(0, "Please enter a valid email address");
        }
        for (String k : new String[]{"recipient", "addr", "email"}) {
            if (p.containsKey(k)) {
                u.addProperty(k, p.get(k).trim());
            }
        }
        return reply(1, "Saved");
    }

    private JsonElement redeemInvite(JsonObject u, String uic) {
        JsonObject referee = find(users, "uic", uic.trim());
        if (referee == null || referee == u || !str(u, "referee_uic").isEmpty()) {
            return with(reply(0, "Invalid invite code"), "result", 0);
        }
        invite(u, referee);
        return with(reply(1, "Invite code accepted"), "result", 1);
    }

    private void invite(JsonObject u, JsonObject referee) {
        int bonus = data.get("invite_bonus").getAsInt();
        u.addProperty("referee_uic", str(referee, "uic"));
        referee.addProperty("rewardNumber", num(referee, "rewardNumber") + 1);
        points(referee, bonus);
        income(referee, 1, "Invite reward: " + str(u, "account"), bonus, 1, "");
    }

    private void points(JsonObject u, int delta) {
        u.addProperty("wow_count", num(u, "wow_count") + delta);
        if (delta > 0) {
            u.addProperty("total", num(u, "total") + delta);
        }
    }

    private void income(JsonObject u, int type, String title, int points, int status, String giftId) {
        JsonObject r = new JsonObject();
        r.addProperty("type_id", type);
        r.addProperty("task_title", title);
        r.addProperty("task_data", now());
        r.addProperty("task_integral", points);
        r.addProperty("status", status);
        r.addProperty("gift_id", giftId);
        r.addProperty("task_unit", "FUN");
        r.addProperty("email", str(u, "email"));
        list(u, "income").add(r);
    }

    private void message(JsonObject u, String title, String content) {
        JsonArray messages = data.getAsJsonArray("messages");
        JsonObject m = new JsonObject();
        m.addProperty("id", (messages.size() + 1) + "");
        m.addProperty("to", str(u, "user_id"));
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("createTime", System.currentTimeMillis() + "");
        messages.add(m);
    }

    // ---- missions

    private JsonElement wall(JsonObject u, Map<String, String> p) {
        Set<String> types = new HashSet<>(Arrays.asList(p.getOrDefault("effect_type_id", "").split(",")));
        types.remove("");
        // No sort given means the default order, newest first ("1").
        String sort = p.getOrDefault("sort_type", "").split(",")[0];
        sort = sort.isEmpty() ? "1" : sort;
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : missions) {
            JsonObject m = e.getAsJsonObject();
            if (types.isEmpty() || types.contains("0") || types.contains(str(m, "effect_type_id"))) {
                list.add(missionJson(u, m));
            }
        }
        if (sort.equals("1")) {
            list.sort((a, b) -> str(b, "startTime").compareTo(str(a, "startTime")));
        } else if (sort.equals("2")) {
            list.sort((a, b) -> num(b, "task_integral") - num(a, "task_integral"));
        }
        return with(reply(1, "missions"), "viewRecords", page(list, p));
    }

    private JsonObject missionJson(JsonObject u, JsonObject m) {
        JsonObject o = pick(m, "task_id", "task_logo", "task_title", "task_type_id", "task_unit", "type_name",
                "website_name", "effect_type_id", "detail_url", "pro_detail", "prompt", "startTime",
                "reward_description", "is_cps", "currency");
        o.addProperty("task_integral", reward(m) + "");
        o.addProperty("task_status", live(m) ? status(u, m) : 5);
        o.addProperty("is_sign", "0");
        o.addProperty("leaveSignDay", 0);
        return o;
    }

    /** Published (effective) and its end date not passed; otherwise the mission has expired. */
    private static boolean live(JsonObject m) {
        return bool(m, "effective") && (str(m, "end_date") + " 23:59:59").compareTo(now()) >= 0;
    }

    /** 0 not started, 1 under way, 2 finished, 5 expired. */
    private int status(JsonObject u, JsonObject m) {
        JsonObject pr = progress(u, m, false);
        if (pr == null) {
            return 0;
        }
        return pr.has("end") ? 2 : live(m) ? 1 : 5;
    }

    private JsonElement detail(JsonObject u, Map<String, String> p) {
        JsonObject m = find(missions, "task_id", p.get("program_id"));
        if (m == null) {
            return reply(0, "mission_not_found");
        }
        JsonObject o = pick(m, "end_date", "program_description", "advertiser_description", "is_cps", "currency",
                "reward_description", "effective");
        o.addProperty("response_code", 1);
        o.addProperty("program_id", num(m, "task_id"));
        o.addProperty("program_name", str(m, "task_title"));
        o.addProperty("program_logo", str(m, "task_logo"));
        o.addProperty("category_name", str(m, "type_name"));
        o.addProperty("task_reward", reward(m) + "");
        int started = 0;
        for (JsonElement e : users) {
            started += progress(e.getAsJsonObject(), m, false) != null ? 1 : 0;
        }
        o.addProperty("participate_number", num(m, "participate_number") + started);
        o.addProperty("memberInfoFlag", !bool(m, "needs_member_info") || u == null
                || (!str(u, "birthday").isEmpty() && !str(u, "sex").isEmpty()));
        JsonArray effects = new JsonArray();
        boolean current = false;
        for (JsonElement el : m.getAsJsonArray("effects")) {
            JsonObject e = el.getAsJsonObject();
            JsonObject fx = pick(e, "effect_description", "immediate", "voteType", "answerDescription", "list");
            fx.addProperty("effectId", num(e, "effect_id"));
            fx.addProperty("effectModuleCode", num(e, "effect_module_code"));
            fx.addProperty("effect_reward", num(e, "reward") + "");
            fx.addProperty("is_cps", bool(m, "is_cps"));
            fx.addProperty("reward_description", str(m, "reward_description"));
            fx.addProperty("currency", str(m, "currency"));
            boolean done = done(u, m, e) != null;
            fx.addProperty("finished_status", done ? "2" : current ? "0" : "1");
            current |= !done;
            effects.add(fx);
        }
        o.add("effectReturnDtoList", effects);
        JsonArray shots = new JsonArray();
        for (JsonElement s : m.getAsJsonArray("screenshots")) {
            shots.add(with(new JsonObject(), "screenshotPath", s));
        }
        o.add("programScreenshotReturnDtoList", shots);
        return o;
    }

    /** Hands the request's mission and effect to the handler, or gives the reply refusing the request. */
    private JsonElement effect(JsonObject u, Map<String, String> p, BiFunction<JsonObject, JsonObject, JsonElement> handler) {
        JsonObject m = find(missions, "task_id", p.get("program_id"));
        JsonObject e = m == null ? null : find(m.getAsJsonArray("effects"), "effect_id", p.get("effect_id"));
        if (e == null || (p.containsKey("effect_module_code") && !p.get("effect_module_code").equals(str(e, "effect_module_code")))) {
            return reply(0, "effect_not_found");
        }
        if (!live(m)) {
            return reply(0, "mission_expired");
        }
        for (JsonElement before : m.getAsJsonArray("effects")) {
            if (before == e) {
                return handler.apply(m, e);
            }
            if (done(u, m, before.getAsJsonObject()) == null) {
                return reply(0, "effect_locked");
            }
        }
        return null;
    }

    private JsonElement effectDetail(JsonObject u, JsonObject m, JsonObject e) {
        JsonObject pr = progress(u, m, true);
        if (!pr.has("start")) {
            pr.addProperty("start", now() + ".0");
        }
        JsonObject o = e.deepCopy();
        boolean done = done(u, m, e) != null;
        o.addProperty("response_code", done || e.has("confirm_msg") ? 5 : 1);
        o.addProperty("response_msg", done ? "effect_finished" : e.has("confirm_msg") ? str(e, "confirm_msg") : "ok");
        o.addProperty("program_id", str(m, "task_id"));
        o.addProperty("task_reward", num(e, "reward") + "");
        o.addProperty("task_unit", str(m, "task_unit"));
        for (String k : new String[]{"is_cps", "currency", "reward_description"}) {
            if (!o.has(k)) {
                o.add(k, m.get(k));
            }
        }
        if (num(e, "effect_module_code") == 1012) {
            JsonArray checked = list(extra(u, m, e), "checked");
            for (JsonElement place : o.getAsJsonArray("list")) {
                place.getAsJsonObject().addProperty("status", checked.contains(place.getAsJsonObject().get("place_code")) ? "1" : "0");
            }
        }
        return o;
    }

    private JsonElement submit(JsonObject u, JsonObject m, JsonObject e, Map<String, String> p) {
        JsonObject x = extra(u, m, e);
        int code = num(e, "effect_module_code");
        if (p.containsKey("place_code")) {
            return checkIn(u, m, e, p);
        }
        if (done(u, m, e) != null) {
            return reply(1, "effect_finished");
        }
        String refusal = null;
        if (code == 1003) {
            refusal = checkAnswers(e, p.get("answers"));
            if (refusal == null) {
                record("answers", p);
            }
        } else if (code == 1013) {
            JsonObject answer = find(e.getAsJsonArray("list"), "id", p.get("answer_id"));
            if (answer == null) {
                refusal = "vote_missing";
            } else {
                answer.addProperty("answer_count", num(answer, "answer_count") + 1 + "");
                x.addProperty("vote", p.get("answer_id"));
            }
        } else if (code == 1005 && !(str(e, "weixin_account") + str(e, "sina_account")).isEmpty()) {
            String account = p.getOrDefault("account", "").trim();
            refusal = account.isEmpty() || account.equals("null") ? "account_missing" : null;
            x.addProperty("account", account);
        } else if (code == 1014 && !x.has("upload")) {
            refusal = "image_missing";
        } else if (code == 1012) {
            refusal = "places_left";
        }
        if (refusal != null) {
            return reply(0, refusal);
        }
        finish(u, m, e);
        return with(reply(1, "effect_done"), "reward", num(e, "reward"));
    }

    private void finish(JsonObject u, JsonObject m, JsonObject e) {
        progress(u, m, true).getAsJsonObject("done").addProperty(str(e, "effect_id"), now());
        points(u, num(e, "reward"));
    }

    private JsonElement checkIn(JsonObject u, JsonObject m, JsonObject e, Map<String, String> p) {
        JsonObject place = num(e, "effect_module_code") != 1012 ? null : find(e.getAsJsonArray("list"), "place_code", p.get("place_code"));
        if (place == null) {
            return reply(0, "place_not_found");
        }
        JsonArray checked = list(extra(u, m, e), "checked");
        if (checked.contains(place.get("place_code"))) {
            return reply(0, "place_checked");
        }
        double lat1, lon1;
        try {
            lat1 = Math.toRadians(Double.parseDouble(p.get("latitude")));
            lon1 = Math.toRadians(Double.parseDouble(p.get("longitude")));
        } catch (RuntimeException ex) {
            return reply(0, "place_out_of_range");
        }
        double lat2 = Math.toRadians(place.get("latitude").getAsDouble());
        double lon2 = Math.toRadians(place.get("longitude").getAsDouble());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
        double metres = 2 * 6371000 * Math.asin(Math.sqrt(h));
        if (metres > place.get("range_value").getAsDouble()) {
            return reply(0, "place_out_of_range");
        }
        checked.add(place.get("place_code"));
        if (checked.size() == e.getAsJsonArray("list").size()) {
            finish(u, m, e);
        }
        return reply(1, "checkin_done");
    }

    /** Every choice item must be answered (question id to {option id: option id}) with its own options. */
    private static String checkAnswers(JsonObject e, String answers) {
        JsonObject a;
        try {
            a = new JsonParser().parse(answers).getAsJsonObject();
        } catch (RuntimeException ex) {
            return "answers_incomplete";
        }
        List<Object[]> items = new ArrayList<>();
        for (JsonElement el : e.has("directionalCrowdData") ? e.getAsJsonArray("directionalCrowdData") : new JsonArray()) {
            JsonObject c = el.getAsJsonObject();
            if (!str(c, "type").equals("text") && c.getAsJsonArray("data").size() > 0) {
                items.add(new Object[]{str(c, "id"), c.getAsJsonArray("data"), "id", true, c.get("reject")});
            }
        }
        for (JsonElement el : e.has("customQuestion") ? e.getAsJsonArray("customQuestion") : new JsonArray()) {
            JsonObject q = el.getAsJsonObject();
            JsonArray options = q.getAsJsonArray("custom_answer");
            if (Arrays.asList("radio", "tree").contains(str(q, "type")) && options.size() > 0) {
                String id = "key" + str(options.get(options.size() - 1).getAsJsonObject(), "questionId");
                items.add(new Object[]{id, options, "id", str(q, "type").equals("radio"), null});
            }
        }
        for (Object[] item : items) {
            JsonElement picked = a.get((String) item[0]);
            if (picked == null || !picked.isJsonObject() || picked.getAsJsonObject().size() == 0) {
                return "answers_incomplete";
            }
            if ((Boolean) item[3] && picked.getAsJsonObject().size() > 1) {
                return "answer_invalid";
            }
            for (String option : picked.getAsJsonObject().keySet()) {
                if (find((JsonArray) item[1], "id", option) == null) {
                    return "answer_invalid";
                }
                if (item[4] != null && ((JsonArray) item[4]).contains(new Gson().toJsonTree(option))) {
                    return "not_target_audience";
                }
            }
        }
        return null;
    }

    private JsonElement next(JsonObject u, Map<String, String> p) {
        JsonObject m = find(missions, "task_id", p.get("program_id"));
        if (m == null) {
            return reply(2, "mission_not_found");
        }
        for (JsonElement el : m.getAsJsonArray("effects")) {
            JsonObject e = el.getAsJsonObject();
            if (done(u, m, e) == null) {
                JsonObject o = reply(1, "next_effect");
                o.addProperty("effect_id", num(e, "effect_id"));
                o.addProperty("effect_module_code", num(e, "effect_module_code"));
                return o;
            }
        }
        JsonObject pr = progress(u, m, true);
        if (!pr.has("end")) {
            pr.addProperty("end", now());
            income(u, 1, str(m, "task_title"), reward(m), 1, "");
        }
        return reply(0, "mission_finished");
    }

    private JsonElement upload(JsonObject u, JsonObject m, JsonObject e, Map<String, String> p) {
        if (num(e, "effect_module_code") != 1014 || p.getOrDefault("file", "").isEmpty()
                || p.getOrDefault("file.size", "0").equals("0")) {
            return reply(0, "image_missing");
        }
        JsonObject file = new JsonObject();
        file.addProperty("name", p.get("file"));
        file.addProperty("size", Integer.parseInt(p.get("file.size")));
        extra(u, m, e).add("upload", file);
        record("upload", p);
        return reply(1, "upload_done");
    }

    /** The user's progress on a mission: start, end and done (effect id to time). */
    private static JsonObject progress(JsonObject u, JsonObject m, boolean create) {
        if (u == null) {
            return null;
        }
        JsonObject all = u.has("progress") ? u.getAsJsonObject("progress") : new JsonObject();
        u.add("progress", all);
        JsonObject pr = all.getAsJsonObject(str(m, "task_id"));
        if (pr == null && create) {
            pr = new JsonObject();
            pr.add("done", new JsonObject());
            all.add(str(m, "task_id"), pr);
        }
        return pr;
    }

    private static String done(JsonObject u, JsonObject m, JsonObject e) {
        JsonObject pr = progress(u, m, false);
        JsonElement t = pr == null ? null : pr.getAsJsonObject("done").get(str(e, "effect_id"));
        return t == null ? null : t.getAsString();
    }

    private static JsonObject extra(JsonObject u, JsonObject m, JsonObject e) {
        JsonObject pr = progress(u, m, true);
        JsonObject x = pr.getAsJsonObject("x" + str(e, "effect_id"));
        if (x == null) {
            x = new JsonObject();
            pr.add("x" + str(e, "effect_id"), x);
        }
        return x;
    }

    private static int reward(JsonObject m) {
        int sum = 0;
        for (JsonElement e : m.getAsJsonArray("effects")) {
            sum += num(e.getAsJsonObject(), "reward");
        }
        return sum;
    }

    // ---- records

    private JsonElement history(JsonObject u, Map<String, String> p) {
        String wanted = p.getOrDefault("task_status", "0");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : missions) {
            JsonObject m = e.getAsJsonObject();
            JsonObject pr = progress(u, m, false);
            if (pr != null && pr.has("start") && (wanted.equals("0") || wanted.equals(status(u, m) + ""))) {
                JsonObject o = missionJson(u, m);
                o.addProperty("task_status", status(u, m));
                o.addProperty("startTime", str(pr, "start"));
                list.add(o);
            }
        }
        list.sort((a, b) -> str(b, "startTime").compareTo(str(a, "startTime")));
        return with(reply(1, "history"), "viewRecords", page(list, p));
    }

    private JsonElement completedEffects(JsonObject u, Map<String, String> p) {
        JsonObject m = find(missions, "task_id", p.get("task_id"));
        if (m == null) {
            return reply(0, "mission_not_found");
        }
        JsonArray list = new JsonArray();
        for (JsonElement el : m.getAsJsonArray("effects")) {
            JsonObject e = el.getAsJsonObject();
            String time = done(u, m, e);
            JsonObject o = pick(e, "effect_description");
            o.addProperty("effectId", num(e, "effect_id"));
            o.addProperty("effectModuleCode", num(e, "effect_module_code"));
            o.addProperty("effect_reward", num(e, "reward") + "");
            o.addProperty("finished_status", time != null ? "2" : live(m) ? "1" : "5");
            o.addProperty("endTime", time != null ? time : "");
            list.add(o);
        }
        return with(reply(1, "effects"), "effectReturnDtoList", list);
    }

    private JsonElement income(JsonObject u, Map<String, String> p) {
        String wanted = p.getOrDefault("task_status", "0");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : list(u, "income")) {
            if (wanted.equals("0") || wanted.equals(str(e.getAsJsonObject(), "type_id"))) {
                list.add(0, e.getAsJsonObject());
            }
        }
        return with(reply(1, "income"), "viewRecords", page(list, p));
    }

    // ---- gifts, messages, feedback, like page

    private JsonElement gifts(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("gifts")) {
            if (str(e.getAsJsonObject(), "giftType").equals(p.get("giftType"))) {
                list.add(pick(e.getAsJsonObject(), "id", "name", "point", "imageName"));
            }
        }
        return with(new JsonObject(), "gitfs", list);
    }

    private JsonElement redeemGift(JsonObject u, Map<String, String> p) {
        JsonObject g = find(data.getAsJsonArray("gifts"), "id", p.get("gift_id"));
        if (g == null) {
            return reply(0, "This gift does not exist");
        }
        int point = num(g, "point");
        if (!(point + "").equals(p.get("apply_integral"))) {
            return reply(0, "The points do not match the gift");
        }
        if (p.getOrDefault("recipient", "").trim().isEmpty() || !p.getOrDefault("email", "").contains("@")) {
            return reply(0, "Please give the recipient and a valid email");
        }
        if (num(u, "wow_count") < point) {
            return reply(0, "Not enough points for this gift");
        }
        points(u, -point);
        income(u, 2, str(g, "name"), point, 2, str(g, "id"));
        // Redeeming only lowers wow_count, adds a type 2 income entry and posts a message to the
        // user.
        message(u, "Redemption received", "We received your redemption of " + str(g, "name") + " for "
                + p.get("recipient").trim() + ".");
        return reply(1, "Redemption submitted");
    }

    private JsonElement messages(JsonObject u, Map<String, String> p) {
        JsonArray out = new JsonArray();
        if (u == null) {
            return out;
        }
        long after;
        try {
            after = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p.get("time")).getTime() / 1000;
        } catch (Exception e) {
            after = 0;
        }
        for (JsonElement el : data.getAsJsonArray("messages")) {
            JsonObject m = el.getAsJsonObject();
            if ((str(m, "to").equals("all") || str(m, "to").equals(str(u, "user_id")))
                    && Long.parseLong(str(m, "createTime")) / 1000 > after) {
                JsonObject o = pick(m, "id", "title", "content", "createTime");
                o.addProperty("memberId", str(u, "user_id"));
                o.addProperty("deviceToken", str(u, "deviceToken"));
                o.addProperty("osType", "android");
                o.addProperty("msgType", "1");
                o.addProperty("status", "1");
                o.addProperty("lastUpdateTime", str(m, "createTime"));
                out.add(o);
            }
        }
        return out;
    }

    private JsonElement feedback(Map<String, String> p) {
        if (p.getOrDefault("content", "").trim().isEmpty()) {
            return reply(0, "Please write your message");
        }
        if (!p.getOrDefault("email", "").contains("@")) {
            return reply(0, "Please enter a valid email address");
        }
        record("feedback", p);
        return reply(1, "Thank you for your message");
    }

    private static String likePage(Map<String, String> p) {
        String scheme = escape(p.getOrDefault("urlscheme", "funmoney"));
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<img src=\"" + escape(p.getOrDefault("p", "")) + "\" width=\"100%\">"
                + "<p>" + escape(p.getOrDefault("link", "")) + "</p>"
                + "<a id=\"like\" href=\"" + scheme + "://like_succes\">Like</a> "
                + "<a id=\"close\" href=\"" + scheme + "://\">Close</a></body></html>";
    }

    private static byte[] png(String path) throws IOException {
        // Each path gets a fixed 16 by 16 checkerboard, the low 24 bits of its hashCode
        // alternating with white, in place of a stored image.
        int rgb = path.hashCode() & 0xffffff;
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) {
            image.setRGB(i % 16, i / 16, (i / 16 + i % 16) % 2 == 0 ? rgb : 0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- helpers

    private void record(String kind, Map<String, String> p) {
        // Each record is a copy of the request's parameters plus its time, listed under its kind
        // for records().
        JsonObject r = new Gson().toJsonTree(p).getAsJsonObject();
        r.addProperty("time", now());
        list(records, kind).add(r);
    }

    private static JsonArray list(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static JsonArray page(List<JsonObject> list, Map<String, String> p) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(p.get("pageView")));
        } catch (RuntimeException e) {
            page = 1;
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (src.has(k)) {
                o.add(k, src.get(k));
            }
        }
        return o;
    }

    private static JsonObject with(JsonObject o, String key, Object value) {
        o.add(key, value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        return o;
    }

    private static JsonObject reply(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("response_code", code);
        o.addProperty("response_msg", msg);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
