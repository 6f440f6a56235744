// Stand-in for the bus-service server's data and logic (the part of the servers behind
// com.solrotra.busservice.common.Config): an in-memory store seeded from stubs/data/bus.json, and one
// method per endpoint that does the work of the call and answers with the fields the app reads
// (S, T, D, E, M, C, login_time, snapshot). A missing or unknown token T gets the answer with E,
// which the app's Server broadcasts as a fatal error (the login expired); wrong input gets S=false
// with a code C and a message M.
// Logins: loginUapp's e-service token is the member the e-service stand-in issued it to (both run in
// one JVM); that member's bus user is the one under its account, the id the app then holds.
// The bus part's own login sends the id plain or as the app's EncoderUtil encodes it (XOR with the
// app's key, Base64, first and last characters swapped), which is decoded here, and the password
// RSA-encrypted with the app's public key: the private half of that key is not here, so the password
// is NOT checked; a known id logs in, an unknown one is refused (C00101).
// Its stations and named places ("places") are also the places that the map search stand-ins find (places()).
package stubserver.bus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import stubserver.eservice.EServiceServer;

final class BusStore {
    private static final int PAGE_SIZE = 10;
    /** The XOR key of the app's id encoding (LoginActivity1). */
    private static final String ID_KEY = "XOR_KEY_PLACEHOLDER";

    /** Early answer of a call (an error). */
    private static final class Answer extends RuntimeException {
        final JsonObject body;

        Answer(JsonObject body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    private final JsonObject db;
    /** Seeded files (the service centre's stop pictures), beside the data file. */
    private final File seedFiles;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> jpush = new HashMap<>();
    private final JsonArray problems = new JsonArray();
    private final JsonArray crashes = new JsonArray();
    private final JsonArray routeTimes = new JsonArray();
    private final JsonArray shares = new JsonArray();
    private int seq = 1000;

    BusStore(File data) {
        try {
            db = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("bus server: cannot read " + data, e);
        }
        seedFiles = new File(data.getAbsoluteFile().getParentFile(), "bus-files");
    }

    // ---------------------------------------------------------------- GET: files, upgrade file, share pages

    synchronized Object[] get(String name) {
        if (name.startsWith("files/") && files.containsKey(name.substring(6))) {
            String n = name.substring(6);
            String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            return new Object[]{type, files.get(n)};
        }
        File seeded = new File(seedFiles, name.startsWith("files/") ? name.substring(6) : "");
        if (name.matches("files/[\\w.-]+") && seeded.isFile()) {
            try {
                return new Object[]{name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(seeded.toPath())};
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        JsonObject v = db.getAsJsonObject("version");
        if (name.equals("download/" + s(v, "file"))) {
            // The download is only this one line of text naming the version, though it is served
            // under the Android package type; a real update download would be the app package
            // itself.
            String text = "ZTEBusService " + s(v, "version_name") + " (" + s(v, "version_code") + ")\n";
            return new Object[]{"application/vnd.android.package-archive", text.getBytes(StandardCharsets.UTF_8)};
        }
        if (name.startsWith("share/")) {
            JsonObject sh = find(shares, "id", name.substring(6));
            if (sh != null) {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(s(sh, "title")) + "</title></head><body><h3>"
                        + esc(s(sh, "title")) + "</h3><p>" + esc(s(sh, "content")) + "</p>"
                        + (s(sh, "image_url").isEmpty() ? "" : "<img src=\"" + esc(s(sh, "image_url")) + "\">") + "</body></html>";
                return new Object[]{"text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8)};
            }
        }
        return null;
    }

    synchronized String jpushDevice(String userId) {
        return jpush.get(userId);
    }

    // ---------------------------------------------------------------- POST: the endpoints

    synchronized JsonObject call(String base, String name, Map<String, String> p, Map<String, byte[]> up) {
        try {
            switch (name) {
                case "i_login/login": return login(base, p);
                case "i_thirdparty/moaSSO": return moaSSO(base, p);
                case "i_uniteapp/updateJpushDevice":
                    jpush.put(need(p, "user_id"), need(p, "jp_device_no"));
                    return ok(new JsonObject());
                case "i_uniteapp/deleteJpushDevice":
                    if (jpush.remove(need(p, "user_id")) == null) throw fail("C00801", "设备未登记");
                    return ok(new JsonObject());
                case "i_app/getVersion": return ok(version(base));
                case "i_app/postCrash":
                    crashes.add(obj(p));
                    return ok(new JsonObject());
                default:
                    break;
            }
            if (!name.startsWith("i_")) return null;
            JsonObject user = user(p);
            String uid = s(user, "uid");
            switch (name) {
                case "i_bus/getAllCities": return ok(db.getAsJsonArray("cities").deepCopy());
                case "i_bus/getAdminCitiesAndAreas": return ok(adminCities());
                case "i_bus/registerRoute": return registerRoute(uid, p);
                case "i_bus/cancelRegisterRoute": return cancelRegisterRoute(uid, p);
                case "i_bus/getRegisterRoutes": {
                    JsonObject d = new JsonObject();
                    d.add("my_registrations", myRegistrations(uid));
                    return ok(d);
                }
                case "i_route/getAllBusLines": return ok(allBusLines(city(p)));
                case "i_route/getAllLines": {
                    JsonArray a = new JsonArray();
                    for (JsonObject l : each("lines")) if (s(l, "cid").equals(city(p))) a.add(pick(l, "rid", "rname"));
                    return ok(a);
                }
                case "i_route/getAllSubLines": {
                    String rid = need(p, "rid");
                    if (find(db.getAsJsonArray("lines"), "rid", rid) == null) throw fail("C00402", "线路不存在");
                    JsonArray a = new JsonArray();
                    for (JsonObject sub : each("sublines")) if (s(sub, "rid").equals(rid)) a.add(stationRoute(sub, "", uid));
                    return ok(a);
                }
                case "i_route/getRouteStations": return ok(sub(p).getAsJsonArray("stations").deepCopy());
                case "i_route/getSubrouteMsg": {
                    JsonObject sub = sub(p);
                    JsonObject r = stationRoute(sub, "", uid);
                    JsonObject line = find(db.getAsJsonArray("lines"), "rid", s(sub, "rid"));
                    for (String k : new String[]{"rid", "rname", "rbrief"}) r.addProperty(k, s(line, k));
                    for (String k : new String[]{"start_node_type", "end_node_type"}) r.addProperty(k, s(sub, k));
                    JsonArray a = new JsonArray();
                    a.add(r);
                    return ok(a);
                }
                case "i_route/getRouteNodes": {
                    JsonObject d = new JsonObject();
                    d.add("nodes", nodes(sub(p)));
                    return ok(d);
                }
                case "i_route/getRouteNodesAndStakes":
                case "i_route/getRouteNodesAndStakesTest": return nodesAndStakes(sub(p));
                case "i_route/getBusLocation": return busLocation(p);
                case "i_route/queryRoute": return queryRoute(uid, p);
                case "i_route/getQuerySuggestions": {
                    String q = need(p, "query").trim();
                    Set<String> names = new LinkedHashSet<>();
                    for (JsonObject sub : subsOfCity(city(p)))
                        for (JsonObject st : stations(sub)) if (s(st, "sta_name").contains(q)) names.add(s(st, "sta_name"));
                    JsonArray a = new JsonArray();
                    for (String n : names) {
                        JsonObject o = new JsonObject();
                        o.addProperty("sta_name", n);
                        a.add(o);
                    }
                    return ok(a);
                }
                case "i_route/queryStationsByMap": return stationsByMap(p);
                case "i_route/querySubLinesByMap": {
                    String sta = need(p, "sta_name");
                    JsonArray a = new JsonArray();
                    for (JsonObject sub : subsOfCity(city(p)))
                        for (JsonObject st : stations(sub))
                            if (s(st, "sta_name").equals(sta)) {
                                a.add(stationRoute(sub, sta, uid));
                                break;
                            }
                    return ok(a);
                }
                case "i_feedback/postFeedback": return postFeedback(uid, p);
                case "i_feedback/getMyFeedback": return paged(mine("feedback", "uid", uid, this::feedback), "fid", p);
                case "i_feedback/getRouteFeedback": {
                    String sid = s(sub(p), "sid");
                    String id = p.getOrDefault("id", "");
                    List<JsonObject> l = new ArrayList<>();
                    for (JsonObject f : newestFirst("feedback"))
                        if (s(f, "sid").equals(sid) && (id.isEmpty() || s(f, "fid").equals(id))) l.add(feedback(f));
                    return ok(array(l));
                }
                case "i_feedback/postComment": return postFeedbackComment(uid, p);
                case "i_talks/postTalk": return postTalk(user, p);
                case "i_talks/getMyTalk": return paged(mine("talks", "uid", uid, this::talk), "tid", p);
                case "i_talks/getRouteTalk": return paged(mine("talks", "sid", s(sub(p), "sid"), this::talk), "tid", p);
                case "i_talks/deleteMyTalk": {
                    JsonObject t = find(db.getAsJsonArray("talks"), "tid", need(p, "tid"));
                    if (t == null || !s(t, "uid").equals(uid)) throw fail("C00601", "说说不存在");
                    db.getAsJsonArray("talks").remove(t);
                    return ok(new JsonObject());
                }
                case "i_talks/postComment": return postTalkComment(user, p);
                case "i_talks/deleteMyComment": {
                    String cid = need(p, "cid");
                    for (JsonObject t : each("talks"))
                        for (JsonElement c : t.getAsJsonArray("comments").deepCopy())
                            if (s(c.getAsJsonObject(), "cid").equals(cid) && s(c.getAsJsonObject(), "from_id").equals(uid)) {
                                t.getAsJsonArray("comments").remove(c);
                                return ok(new JsonObject());
                            }
                    throw fail("C00602", "评论不存在");
                }
                case "i_card/getRegisterRecords": return registerRecords(uid, p);
                case "i_card/getCardRecords": return paged(mine("card_records", "uid", uid, this::cardRecord), "crid", p);
                case "i_reminder/postReminder": return postReminder(uid, p);
                case "i_reminder/getReminder": return paged(mine("reminders", "uid", uid, this::reminder), "rid", p);
                case "i_reminder/deleteReminder": {
                    JsonObject r = find(db.getAsJsonArray("reminders"), "rid", need(p, "rid"));
                    if (r == null || !s(r, "uid").equals(uid)) throw fail("C00701", "提醒不存在");
                    db.getAsJsonArray("reminders").remove(r);
                    return ok(new JsonObject());
                }
                case "i_notice/postNotice": return postNotice(user, p);
                case "i_notice/getMyNotices": return paged(mine("notices", "uid", uid, this::notice), "nid", p);
                case "i_notice/getAdminNotices": return paged(mine("notices", "cid", city(p), this::notice), "nid", p);
                case "i_mymsg/getMyMsg": return paged(mine("messages", "to_uid", uid, JsonObject::deepCopy), "mid", p);
                case "i_app/postProblems": {
                    need(p, "content");
                    JsonObject o = obj(p);
                    o.addProperty("uid", uid);
                    problems.add(o);
                    return ok(new JsonObject());
                }
                case "i_app/postFile":
                case "i_app/postFiles": return postFiles(base, name.endsWith("s"), up);
                case "i_app/postRouteTimeInfo": {
                    JsonObject o = new JsonObject();
                    o.addProperty("uid", uid);
                    o.addProperty("data", need(p, "data"));
                    routeTimes.add(o);
                    return ok(new JsonObject());
                }
                case "i_center/postProfile": {
                    // Kept relative to the image root, as the readers of user_image take it.
                    user.addProperty("user_image", need(p, "user_image").replace(base + "files/", ""));
                    return ok(pick(user, "user_image"));
                }
                case "i_center/getAppInitData": return ok(appInitData(base, user, p));
                case "i_center/getUserInitData": return ok(userInitData(uid, p));
                case "i_center/getAdminContactInfo": return adminContactInfo(city(p));
                case "i_share/postShare": {
                    JsonObject o = obj(p);
                    o.remove("T");
                    o.addProperty("id", next());
                    o.addProperty("uid", uid);
                    shares.add(o);
                    JsonObject d = new JsonObject();
                    d.addProperty("share_url", base + "share/" + s(o, "id"));
                    return ok(d);
                }
                default:
                    return null;
            }
        } catch (Answer a) {
            return a.body;
        }
    }

    // ---------------------------------------------------------------- login

    private JsonObject login(String base, Map<String, String> p) {
        JsonObject user;
        if (!p.containsKey("username") && p.containsKey("token")) {
            // loginUapp: the member the e-service issued the token to, and its bus user under its account.
            JsonObject member = EServiceServer.memberOf(p.get("token").trim());
            if (member == null) throw fail("C00311", "登录凭证无效，请重新登录");
            user = find(db.getAsJsonArray("users"), "uid", s(member, "account"));
            if (user == null || !Arrays.asList(s(member, "access").split(",")).contains("2"))
                throw fail("C00312", "您没有班车服务的权限");
        } else {
            // The RSA-encrypted password can't be checked here (no private key): a known id logs in.
            user = find(db.getAsJsonArray("users"), "uid", p.getOrDefault("username", ""));
            if (user == null) user = find(db.getAsJsonArray("users"), "uid", decodeId(p.getOrDefault("username", "")));
            // Any non-empty password is accepted for a known id, so a wrong password still logs in
            // here, where the real service would refuse it with this code.
            if (user == null || p.getOrDefault("password", "").isEmpty()) throw fail("C00101", "工号或密码错误");
        }
        return loggedIn(base, user);
    }

    /** The id as EncoderUtil encodes it: first and last characters swapped back, Base64, XOR with the key. */
    private static String decodeId(String sent) {
        if (sent.length() < 2) return sent;
        String b64 = sent.charAt(sent.length() - 1) + sent.substring(1, sent.length() - 1) + sent.charAt(0);
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            return sent;
        }
        byte[] key = ID_KEY.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) b[i] ^= key[i % key.length];
        return new String(b, StandardCharsets.UTF_8);
    }

    private JsonObject moaSSO(String base, Map<String, String> p) {
        JsonObject user = find(db.getAsJsonArray("users"), "uid", p.getOrDefault("userId", ""));
        // A known userId with any non-blank token logs in: the token itself is never verified
        // here, as a real single sign-on check would do.
        if (user == null || p.getOrDefault("token", "").trim().isEmpty()) throw fail("C00311", "登录凭证无效，请重新登录");
        return loggedIn(base, user);
    }

    private JsonObject loggedIn(String base, JsonObject user) {
        String t = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, s(user, "uid"));
        JsonObject d = pick(user, "user_type", "area_id", "real_name", "user_image");
        d.addProperty("image_root_url", base + "files/");
        d.add("my_registrations", myRegistrations(s(user, "uid")));
        JsonObject a = ok(d);
        a.addProperty("T", t);
        a.addProperty("login_time", now());
        return a;
    }

    /** The user of token T; a missing or unknown T ends the call with the expired-login answer (E). */
    private JsonObject user(Map<String, String> p) {
        String uid = tokens.get(p.getOrDefault("T", ""));
        if (uid == null) {
            JsonObject e = new JsonObject();
            e.addProperty("S", false);
            e.addProperty("E", "C00001");
            e.addProperty("C", "C00001");
            e.addProperty("M", "登录已过期，请重新登录");
            throw new Answer(e);
        }
        return find(db.getAsJsonArray("users"), "uid", uid);
    }

    // ---------------------------------------------------------------- registrations

    private JsonObject registerRoute(String uid, Map<String, String> p) {
        JsonObject sub = sub(p);
        String rsid = need(p, "rsid");
        if (station(sub, rsid) == null) throw fail("C00301", "站点不在该线路上");
        for (JsonObject r : each("registrations"))
            if (s(r, "uid").equals(uid) && s(r, "sid").equals(s(sub, "sid"))) throw fail("C00302", "您已报名该线路");
        JsonObject reg = new JsonObject();
        reg.addProperty("rrid", next());
        reg.addProperty("uid", uid);
        reg.addProperty("sid", s(sub, "sid"));
        reg.addProperty("rsid", rsid);
        reg.addProperty("approved", "0");
        reg.addProperty("approved_name", "审核中");
        reg.addProperty("reg_time", now());
        reg.addProperty("reason", p.getOrDefault("reason", ""));
        reg.addProperty("call_number", p.getOrDefault("call_number", ""));
        reg.addProperty("udf_code", p.getOrDefault("udf_code", ""));
        reg.addProperty("reply", "");
        reg.addProperty("reply_time", "");
        reg.addProperty("clean_reason", "");
        db.getAsJsonArray("registrations").add(reg);
        JsonArray routes = new JsonArray();
        routes.add(route(reg));
        JsonObject d = new JsonObject();
        d.add("routes", routes);
        return ok(d);
    }

    private JsonObject cancelRegisterRoute(String uid, Map<String, String> p) {
        String rid = need(p, "rid");
        Set<String> rsids = new LinkedHashSet<>(List.of(need(p, "rsid").split(",")));
        List<JsonObject> gone = new ArrayList<>();
        for (JsonObject r : each("registrations"))
            if (s(r, "uid").equals(uid) && rsids.contains(s(r, "rsid")) && s(subline(s(r, "sid")), "rid").equals(rid)) gone.add(r);
        if (gone.isEmpty()) throw fail("C00303", "没有该线路的报名");
        String area = s(find(db.getAsJsonArray("lines"), "rid", rid), "area_id");
        String name = s(find(db.getAsJsonArray("users"), "uid", uid), "real_name");
        for (JsonObject r : gone) {
            db.getAsJsonArray("registrations").remove(r);
            JsonObject sub = subline(s(r, "sid"));
            // the line's admins (user_type 1 of its area) are told, in their 我的消息
            for (JsonObject admin : each("users")) {
                if (!s(admin, "user_type").equals("1") || !s(admin, "area_id").equals(area)) continue;
                JsonObject m = new JsonObject();
                m.addProperty("mid", next());
                m.addProperty("to_uid", s(admin, "uid"));
                m.addProperty("user_id", uid);
                m.addProperty("name", name);
                m.addProperty("line1", "取消线路");
                m.addProperty("line3", s(sub, "sname") + " " + s(station(sub, s(r, "rsid")), "sta_name"));
                m.addProperty("time", now());
                db.getAsJsonArray("messages").add(m);
            }
        }
        return ok(new JsonObject());
    }

    /** The login's my_registrations: one entry per registration, its route with the registered station. */
    private JsonArray myRegistrations(String uid) {
        JsonArray a = new JsonArray();
        for (JsonObject r : each("registrations")) {
            if (!s(r, "uid").equals(uid)) continue;
            JsonObject m = pick(r, "rrid", "approved", "approved_name");
            JsonArray routes = new JsonArray();
            routes.add(route(r));
            m.add("routes", routes);
            a.add(m);
        }
        return a;
    }

    private JsonObject route(JsonObject reg) {
        JsonObject sub = subline(s(reg, "sid"));
        JsonObject line = find(db.getAsJsonArray("lines"), "rid", s(sub, "rid"));
        JsonObject r = pick(sub, "sid", "sname", "rid", "start_node", "end_node", "weeks");
        r.addProperty("rsid", s(reg, "rsid"));
        r.addProperty("rname", s(line, "rname"));
        r.addProperty("stid", s(sub, "stype"));
        r.addProperty("start_time", s(sub, "start_times"));
        r.addProperty("sta_name", s(station(sub, s(reg, "rsid")), "sta_name"));
        r.add("stations", sub.getAsJsonArray("stations").deepCopy());
        return r;
    }

    private JsonObject registerRecords(String uid, Map<String, String> p) {
        String type = need(p, "type");
        if (!type.equals("checking") && !type.equals("checked")) throw fail("C00304", "记录类型错误");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : newestFirst("registrations")) {
            if (!s(r, "uid").equals(uid) || s(r, "approved").equals("0") != type.equals("checking")) continue;
            JsonObject route = route(r);
            JsonObject o = pick(r, "rrid", "rsid", "reg_time", "reason", "reply", "reply_time", "approved", "approved_name", "clean_reason");
            for (String k : new String[]{"rname", "sta_name", "stid", "sname"}) o.addProperty(k, s(route, k));
            l.add(o);
        }
        return paged(l, "rrid", p);
    }

    // ---------------------------------------------------------------- lines, stations, search

    private JsonArray adminCities() {
        JsonArray a = new JsonArray();
        for (JsonObject c : each("cities")) {
            JsonObject o = pick(c, "cid", "name");
            JsonArray areas = new JsonArray();
            for (JsonObject ar : each("areas")) if (s(ar, "cid").equals(s(c, "cid"))) areas.add(pick(ar, "area_id", "area_name"));
            o.add("areas", areas);
            a.add(o);
        }
        return a;
    }

    private JsonArray allBusLines(String cid) {
        JsonArray a = new JsonArray();
        for (JsonObject ar : each("areas")) {
            if (!s(ar, "cid").equals(cid)) continue;
            JsonObject o = pick(ar, "area_id", "area_name");
            JsonArray routes = new JsonArray();
            for (JsonObject l : each("lines")) {
                if (!s(l, "area_id").equals(s(ar, "area_id"))) continue;
                JsonObject r = pick(l, "rid", "rname", "cid");
                JsonArray subs = new JsonArray();
                for (JsonObject sub : each("sublines")) {
                    if (!s(sub, "rid").equals(s(l, "rid"))) continue;
                    JsonObject sr = pick(sub, "sid", "sname", "stype");
                    List<JsonObject> st = stations(sub);
                    sr.addProperty("lon", st.isEmpty() ? "" : s(st.get(0), "lon"));
                    sr.addProperty("lat", st.isEmpty() ? "" : s(st.get(0), "lat"));
                    subs.add(sr);
                }
                r.add("subroutes", subs);
                routes.add(r);
            }
            o.add("routes", routes);
            a.add(o);
        }
        return a;
    }

    /** A sub-line as QueryStationRoute, with this user's registration status and the count of registrations. */
    private JsonObject stationRoute(JsonObject sub, String selected, String uid) {
        JsonObject line = find(db.getAsJsonArray("lines"), "rid", s(sub, "rid"));
        JsonObject area = find(db.getAsJsonArray("areas"), "area_id", s(line, "area_id"));
        JsonObject o = pick(sub, "sid", "sname", "stype", "start_node", "end_node", "start_times", "weeks");
        o.addProperty("area_id", s(area, "area_id"));
        o.addProperty("area_name", s(area, "area_name"));
        o.add("stations", sub.getAsJsonArray("stations").deepCopy());
        int count = 0;
        boolean mine = false;
        for (JsonObject r : each("registrations")) {
            if (!s(r, "sid").equals(s(sub, "sid"))) continue;
            count++;
            mine |= s(r, "uid").equals(uid);
        }
        o.addProperty("resgister_count", String.valueOf(count));
        o.addProperty("register_status", mine ? "1" : "0");
        o.addProperty("sta_name_selected", selected);
        return o;
    }

    private JsonObject queryRoute(String uid, Map<String, String> p) {
        JsonArray a = new JsonArray();
        if (p.containsKey("from") || p.containsKey("to")) {
            String from = need(p, "from").trim(), to = need(p, "to").trim();
            for (JsonObject sub : each("sublines")) {
                List<JsonObject> st = stations(sub);
                int i = indexOf(st, from, 0);
                if (i >= 0 && indexOf(st, to, i + 1) > i) a.add(stationRoute(sub, s(st.get(i), "sta_name"), uid));
            }
            return ok(a);
        }
        String q = need(p, "query").trim();
        for (JsonObject sub : subsOfCity(city(p))) {
            List<JsonObject> st = stations(sub);
            int i = indexOf(st, q, 0);
            JsonObject line = find(db.getAsJsonArray("lines"), "rid", s(sub, "rid"));
            if (i >= 0) a.add(stationRoute(sub, s(st.get(i), "sta_name"), uid));
            else if (s(sub, "sname").contains(q) || s(line, "rname").contains(q)) a.add(stationRoute(sub, "", uid));
        }
        return ok(a);
    }

    private static int indexOf(List<JsonObject> stations, String part, int from) {
        for (int i = from; i < stations.size(); i++) if (s(stations.get(i), "sta_name").contains(part)) return i;
        return -1;
    }

    private JsonObject stationsByMap(Map<String, String> p) {
        double lon, lat;
        try {
            lon = Double.parseDouble(need(p, "lon"));
            lat = Double.parseDouble(need(p, "lat"));
        } catch (NumberFormatException e) {
            throw fail("C00403", "坐标错误");
        }
        TreeMap<Double, JsonObject> near = new TreeMap<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject sub : subsOfCity(city(p)))
            for (JsonObject st : stations(sub)) {
                double d = meters(lon, lat, Double.parseDouble(s(st, "lon")), Double.parseDouble(s(st, "lat")));
                if (d <= 3000 && seen.add(s(st, "sta_name"))) {
                    JsonObject o = pick(st, "sta_name", "lon", "lat");
                    o.addProperty("distance", String.valueOf(Math.round(d)));
                    near.put(d + seen.size() * 1e-9, o);
                }
            }
        return ok(array(new ArrayList<>(near.values())));
    }

    private static double meters(double lon1, double lat1, double lon2, double lat2) {
        double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    // ---------------------------------------------------------------- places, for the map search stand-ins

    /** The places of the named city ("深圳市" is 深圳) whose names hold the keyword: each station of its lines once,
     *  then its named places, as name, district (a station's is its city), city, lat and lon. */
    synchronized List<JsonObject> places(String keyword, String cityName) {
        List<JsonObject> l = new ArrayList<>();
        String k = keyword == null ? "" : keyword.trim();
        for (JsonObject city : each("cities")) {
            if (k.isEmpty() || cityName == null || !cityName.replaceFirst("市$", "").equals(s(city, "name"))) continue;
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject sub : subsOfCity(s(city, "cid"))) all.addAll(stations(sub));
            for (JsonObject p : each("places")) if (s(p, "cid").equals(s(city, "cid"))) all.add(p);
            Set<String> seen = new LinkedHashSet<>();
            for (JsonObject p : all) {
                String name = p.has("sta_name") ? s(p, "sta_name") : s(p, "name");
                if (!name.contains(k) || !seen.add(name)) continue;
                JsonObject o = pick(p, "lat", "lon");
                o.addProperty("name", name);
                o.addProperty("district", p.has("district") ? s(p, "district") : s(city, "name"));
                o.addProperty("city", s(city, "name"));
                l.add(o);
            }
        }
        return l;
    }

    // ---------------------------------------------------------------- GPS tracker

    private JsonArray nodes(JsonObject sub) {
        JsonArray a = new JsonArray();
        for (JsonElement e : sub.getAsJsonArray("stakes")) a.add(pick(e.getAsJsonObject(), "lon", "lat"));
        return a;
    }

    private JsonObject nodesAndStakes(JsonObject sub) {
        if (sub.getAsJsonArray("stakes").size() == 0) throw fail("C00205", "待补全线路信息");
        JsonObject d = new JsonObject();
        d.addProperty("OpenMapSwitcher", true);
        d.add("nodes", nodes(sub));
        d.add("stakes", sub.getAsJsonArray("stakes").deepCopy());
        return ok(d);
    }

    /** The line's bus moves one stake further on each call, and starts the line again after the last. */
    private JsonObject busLocation(Map<String, String> p) {
        JsonObject sub = subline(need(p, "sid"));
        if (sub == null) throw fail("C00201", "线路不存在");
        JsonArray stakes = sub.getAsJsonArray("stakes");
        JsonObject bus = null;
        for (JsonObject b : each("buses")) if (s(b, "sid").equals(s(sub, "sid"))) bus = b;
        if (bus == null) throw fail("C00203", "该线路暂无班车运行");
        if (stakes.size() == 0) throw fail("C00204", "班车暂时无法定位");
        int i = bus.get("stake").getAsInt();
        JsonObject stake = stakes.get(i % stakes.size()).getAsJsonObject();
        bus.addProperty("stake", (i + 1) % stakes.size());
        JsonObject d = pick(stake, "lon", "lat");
        d.addProperty("bus_no", s(bus, "bus_no"));
        d.addProperty("opdt", now());
        d.addProperty("server_time", now());
        return ok(d);
    }

    // ---------------------------------------------------------------- feedback, talks, comments

    private JsonObject postFeedback(String uid, Map<String, String> p) {
        JsonObject sub = sub(p);
        String content = need(p, "content");
        if (content.trim().isEmpty()) throw fail("C00501", "内容不能为空");
        JsonObject f = new JsonObject();
        f.addProperty("fid", next());
        f.addProperty("uid", uid);
        f.addProperty("sid", s(sub, "sid"));
        f.addProperty("ftid", p.getOrDefault("ftid", ""));
        f.addProperty("ftsid", p.getOrDefault("ftsid", ""));
        f.addProperty("title", p.getOrDefault("title", ""));
        f.addProperty("content", content);
        f.addProperty("time", now());
        f.add("imgs", imgs(p));
        f.add("comments", new JsonArray());
        db.getAsJsonArray("feedback").add(f);
        return ok(idTime("id", s(f, "fid"), s(f, "time")));
    }

    private JsonObject feedback(JsonObject f) {
        JsonObject o = f.deepCopy();
        JsonObject sub = subline(s(f, "sid"));
        o.addProperty("sname", s(sub, "sname"));
        o.addProperty("stype", s(db.getAsJsonObject("line_types"), s(sub, "stype")));
        o.addProperty("rid", s(sub, "rid"));
        return o;
    }

    private JsonObject postFeedbackComment(String uid, Map<String, String> p) {
        JsonObject f = find(db.getAsJsonArray("feedback"), "fid", need(p, "fid"));
        if (f == null) throw fail("C00502", "反馈不存在");
        String content = need(p, "content");
        if (content.trim().isEmpty()) throw fail("C00501", "内容不能为空");
        JsonObject c = new JsonObject();
        c.addProperty("cid", next());
        c.addProperty("content", content);
        c.addProperty("from_uid", uid);
        c.addProperty("to_uid", p.getOrDefault("uid", ""));
        c.addProperty("is_admin", p.getOrDefault("is_admin", "0"));
        c.addProperty("time", now());
        f.getAsJsonArray("comments").add(c);
        return ok(idTime("id", s(c, "cid"), s(c, "time")));
    }

    private JsonObject postTalk(JsonObject user, Map<String, String> p) {
        JsonObject sub = sub(p);
        String content = need(p, "content");
        if (content.trim().isEmpty()) throw fail("C00501", "内容不能为空");
        JsonObject t = new JsonObject();
        t.addProperty("tid", next());
        t.addProperty("uid", s(user, "uid"));
        t.addProperty("sid", s(sub, "sid"));
        t.addProperty("ttid", p.getOrDefault("ttid", ""));
        t.addProperty("title", p.getOrDefault("title", ""));
        t.addProperty("content", content);
        t.addProperty("time", now());
        t.add("imgs", imgs(p));
        t.add("comments", new JsonArray());
        db.getAsJsonArray("talks").add(t);
        return ok(idTime("tid", s(t, "tid"), s(t, "time")));
    }

    private JsonObject talk(JsonObject t) {
        JsonObject o = t.deepCopy();
        JsonObject u = find(db.getAsJsonArray("users"), "uid", s(t, "uid"));
        JsonObject sub = subline(s(t, "sid"));
        o.addProperty("real_name", s(u, "real_name"));
        o.addProperty("user_image", s(u, "user_image"));
        o.addProperty("sname", s(sub, "sname"));
        o.addProperty("stype", s(db.getAsJsonObject("line_types"), s(sub, "stype")));
        o.addProperty("ttname", s(find(db.getAsJsonArray("talk_types"), "ttid", s(t, "ttid")), "ttname"));
        for (JsonElement e : o.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject from = find(db.getAsJsonArray("users"), "uid", s(c, "from_id"));
            JsonObject to = find(db.getAsJsonArray("users"), "uid", s(c, "to_id"));
            c.addProperty("from_name", s(from, "real_name"));
            c.addProperty("from_user_image", s(from, "user_image"));
            c.addProperty("to_name", s(to, "real_name"));
        }
        return o;
    }

    private JsonObject postTalkComment(JsonObject user, Map<String, String> p) {
        JsonObject t = find(db.getAsJsonArray("talks"), "tid", need(p, "tid"));
        if (t == null) throw fail("C00601", "说说不存在");
        String content = need(p, "content");
        if (content.trim().isEmpty()) throw fail("C00501", "内容不能为空");
        JsonObject c = new JsonObject();
        c.addProperty("cid", next());
        c.addProperty("content", content);
        c.addProperty("from_id", s(user, "uid"));
        c.addProperty("to_id", p.getOrDefault("to_id", ""));
        c.addProperty("time", now());
        t.getAsJsonArray("comments").add(c);
        return ok(idTime("cid", s(c, "cid"), s(c, "time")));
    }

    private static JsonArray imgs(Map<String, String> p) {
        JsonArray a = new JsonArray();
        for (int i = 1; p.containsKey("img" + i); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("img_url", p.get("img" + i));
            a.add(o);
        }
        return a;
    }

    // ---------------------------------------------------------------- reminders, notices, cards

    private JsonObject postReminder(String uid, Map<String, String> p) {
        JsonObject sub = sub(p);
        String rsid = need(p, "rsid");
        if (station(sub, rsid) == null) throw fail("C00301", "站点不在该线路上");
        JsonObject r = new JsonObject();
        r.addProperty("rid", next());
        r.addProperty("uid", uid);
        r.addProperty("sid", s(sub, "sid"));
        r.addProperty("rsid", rsid);
        for (String k : new String[]{"time_start", "time_end", "repeat", "distances"}) r.addProperty(k, p.getOrDefault(k, ""));
        db.getAsJsonArray("reminders").add(r);
        return ok(pick(r, "rid"));
    }

    private JsonObject reminder(JsonObject r) {
        JsonObject sub = subline(s(r, "sid"));
        JsonObject o = r.deepCopy();
        o.add("sname", sub.get("sname"));
        o.add("stype", sub.get("stype"));
        o.add("start_node", sub.get("start_node"));
        o.add("end_node", sub.get("end_node"));
        o.add("start_time", sub.get("start_times"));
        o.add("weeks", sub.get("weeks"));
        o.addProperty("rs_name", s(station(sub, s(r, "rsid")), "sta_name"));
        return o;
    }

    private JsonObject postNotice(JsonObject user, Map<String, String> p) {
        if (!s(user, "user_type").equals("1")) throw fail("C00002", "您没有发布公告的权限");
        String content = need(p, "content");
        if (content.trim().isEmpty()) throw fail("C00501", "内容不能为空");
        JsonObject n = new JsonObject();
        n.addProperty("nid", next());
        n.addProperty("uid", s(user, "uid"));
        for (String k : new String[]{"rid", "sid", "cid", "scope", "npid", "area_id"}) n.addProperty(k, p.getOrDefault(k, ""));
        n.addProperty("content", content);
        n.addProperty("time", now());
        db.getAsJsonArray("notices").add(n);
        return ok(idTime("nid", s(n, "nid"), s(n, "time")));
    }

    private JsonObject notice(JsonObject n) {
        JsonObject o = n.deepCopy();
        JsonObject u = find(db.getAsJsonArray("users"), "uid", s(n, "uid"));
        o.addProperty("uname", s(u, "real_name"));
        o.addProperty("image", s(u, "user_image"));
        o.addProperty("cname", s(find(db.getAsJsonArray("cities"), "cid", s(n, "cid")), "name"));
        o.addProperty("rname", s(find(db.getAsJsonArray("lines"), "rid", s(n, "rid")), "rname"));
        o.addProperty("sname", s(subline(s(n, "sid")), "sname"));
        return o;
    }

    private JsonObject cardRecord(JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonObject sub = subline(s(c, "sid"));
        for (String k : new String[]{"sname", "stype", "start_times", "weeks", "start_node", "end_node"}) o.addProperty(k, s(sub, k));
        return o;
    }

    // ---------------------------------------------------------------- app, center

    private JsonObject postFiles(String base, boolean many, Map<String, byte[]> up) {
        if (up.isEmpty()) throw fail("C00901", "没有收到文件");
        JsonArray a = new JsonArray();
        JsonObject one = null;
        for (Map.Entry<String, byte[]> e : new TreeMap<>(up).entrySet()) {
            String name = next() + (isPng(e.getValue()) ? ".png" : ".jpg");
            files.put(name, e.getValue());
            JsonObject o = new JsonObject();
            // postFiles' callers add the image root themselves; postFile's (share, profile) take the full URL.
            o.addProperty(many ? e.getKey() : "file_url", many ? name : base + "files/" + name);
            a.add(o);
            if (one == null) one = o;
        }
        return many ? ok(a) : ok(one);
    }

    private static boolean isPng(byte[] b) {
        return b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    private JsonObject version(String base) {
        JsonObject v = db.getAsJsonObject("version").deepCopy();
        String root = base.replace("/ZTEGpsDeI/", "/ZTEBusService/");
        v.addProperty("download_url", root + "download/" + s(v, "file"));
        v.addProperty("update_url", root + "download/" + s(v, "file"));
        v.remove("file");
        return v;
    }

    private JsonObject appInitData(String base, JsonObject user, Map<String, String> p) {
        JsonObject d = new JsonObject();
        d.add("upgrade_info", version(base));
        d.addProperty("user_phone_num", s(user, "phone_num"));
        JsonObject newest = null;
        for (JsonObject n : each("notices")) if (s(n, "cid").equals(p.getOrDefault("cid", ""))) newest = n;
        d.addProperty("admin_newest_notice", newest == null ? "" : s(newest, "content"));
        d.addProperty("admin_newest_notice_time", newest == null ? "" : s(newest, "time"));
        d.addProperty("forbid_talk_hours", s(db, "forbid_talk_hours"));
        boolean on = false, off = false;
        for (JsonObject r : each("registrations")) {
            if (!s(r, "uid").equals(s(user, "uid")) || !s(r, "approved").equals("1")) continue;
            on |= s(subline(s(r, "sid")), "stype").equals("1");
            off |= s(subline(s(r, "sid")), "stype").equals("2");
        }
        d.addProperty("registered_online", on ? "1" : "0");
        d.addProperty("registered_offline", off ? "1" : "0");
        for (String k : new String[]{"register_types", "cities", "talk_types", "notice_types", "feedback_types"})
            d.add(k, db.get(k).deepCopy());
        return d;
    }

    /** Counts of what is newer than the ids the app has seen. */
    private JsonObject userInitData(String uid, Map<String, String> p) {
        JsonObject d = new JsonObject();
        d.addProperty("new_register_count", countNewer("registrations", "rrid", uid, p.get("rrid")));
        d.addProperty("new_talk_count", countNewer("talks", "tid", null, p.get("tid")));
        d.addProperty("new_card_record_count", countNewer("card_records", "crid", uid, p.get("crid")));
        d.addProperty("new_feedback_count", countNewer("feedback", "fid", uid, p.get("fid")));
        return d;
    }

    private int countNewer(String table, String idKey, String uid, String seen) {
        long last = seen == null || !seen.matches("\\d+") ? 0 : Long.parseLong(seen);
        int n = 0;
        for (JsonObject o : each(table))
            if ((uid == null || s(o, "uid").equals(uid)) && Long.parseLong(s(o, idKey)) > last) n++;
        return n;
    }

    private JsonObject adminContactInfo(String cid) {
        JsonArray info = new JsonArray(), pics = new JsonArray();
        for (JsonObject ar : each("areas")) {
            if (!s(ar, "cid").equals(cid)) continue;
            JsonObject o = pick(ar, "area_id", "area_name", "area_note");
            o.add("area_admins", ar.getAsJsonArray("admins").deepCopy());
            info.add(o);
            pics.addAll(ar.getAsJsonArray("pictures").deepCopy());
        }
        JsonObject d = new JsonObject();
        d.add("area_info", info);
        d.add("area_picture", pics);
        return ok(d);
    }

    // ---------------------------------------------------------------- helpers

    /** One page of a newest-first list: page "last" continues after the item named by snapshot. */
    private static JsonObject paged(List<JsonObject> l, String idKey, Map<String, String> p) {
        String snapshot = p.getOrDefault("snapshot", "");
        int from = 0;
        if ("last".equals(p.get("page")) && !snapshot.isEmpty()) {
            from = l.size();
            for (int i = 0; i < l.size(); i++) if (s(l.get(i), idKey).equals(snapshot)) from = i + 1;
        }
        List<JsonObject> page = l.subList(Math.min(from, l.size()), Math.min(from + PAGE_SIZE, l.size()));
        JsonObject a = ok(array(page));
        a.addProperty("snapshot", page.isEmpty() ? snapshot : s(page.get(page.size() - 1), idKey));
        return a;
    }

    private List<JsonObject> mine(String table, String key, String value, java.util.function.Function<JsonObject, JsonObject> view) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : newestFirst(table)) if (s(o, key).equals(value)) l.add(view.apply(o));
        return l;
    }

    private List<JsonObject> newestFirst(String table) {
        List<JsonObject> l = each(table);
        java.util.Collections.reverse(l);
        return l;
    }

    private List<JsonObject> each(String table) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject subline(String sid) {
        return find(db.getAsJsonArray("sublines"), "sid", sid);
    }

    /** The sub-line named by sid; a missing or unknown sid is wrong input. */
    private JsonObject sub(Map<String, String> p) {
        JsonObject sub = subline(need(p, "sid"));
        if (sub == null) throw fail("C00201", "线路不存在");
        return sub;
    }

    private List<JsonObject> subsOfCity(String cid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject sub : each("sublines"))
            if (s(find(db.getAsJsonArray("lines"), "rid", s(sub, "rid")), "cid").equals(cid)) l.add(sub);
        return l;
    }

    private String city(Map<String, String> p) {
        String cid = need(p, "cid");
        if (find(db.getAsJsonArray("cities"), "cid", cid) == null) throw fail("C00401", "城市不存在");
        return cid;
    }

    private static List<JsonObject> stations(JsonObject sub) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : sub.getAsJsonArray("stations")) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonObject station(JsonObject sub, String rsid) {
        return find(sub.getAsJsonArray("stations"), "rsid", rsid);
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        if (a == null || value == null) return null;
        for (JsonElement e : a) if (value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw fail("C00003", "参数错误：缺少" + key);
        return v;
    }

    private static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        return o.get(key).getAsString();
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.addProperty(k, s(o, k));
        return r;
    }

    private static JsonObject obj(Map<String, String> p) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : new LinkedHashMap<>(p).entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    private static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    private static JsonObject idTime(String idKey, String id, String time) {
        JsonObject d = new JsonObject();
        d.addProperty(idKey, id);
        d.addProperty("time", time);
        return d;
    }

    private static JsonObject ok(JsonElement d) {
        JsonObject a = new JsonObject();
        a.addProperty("S", true);
        a.add("D", d);
        return a;
    }

    private static Answer fail(String code, String message) {
        JsonObject a = new JsonObject();
        a.addProperty("S", false);
        a.addProperty("C", code);
        a.addProperty("M", message);
        return new Answer(a);
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
