// Stand-in for the game-box API server, which can't be had: a small working replacement on
// 127.0.0.1 that answers as an HTTP proxy for every host the app calls. It routes index.php calls
// on their c and a parameters, computes each answer from stubs/data and its own state (users,
// collections, counts, rewards), serves each game's download URL as a real APK built with aapt
// (with Range answered as 206) and image URLs as a small PNG.
package com.mobile.btyouxi.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    static final String IMG = "http://img.gamebox.example/";
    static final String DL = "http://dl.gamebox.example/apk/";
    static final String PAGE = "http://m.gamebox.example/";
    static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private TlsTunnel tunnel;
    private final JsonObject catalog;
    private final List<JsonObject> games = new ArrayList<>();
    private final Map<String, JsonObject> gameById = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    /** Each request as "METHOD url [Range]", for the tests. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Bytes per second on each download connection; 0 serves at full speed. */
    public volatile int throttle;
    /** Whole files with 200 whatever the Range, as a server without range support sends them. */
    public volatile boolean ignoreRange;
    /** An answer a test sets for a call ("c/a"), sent instead of the computed one. */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    /** Calls ("c/a") a test makes fail with HTTP 500. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    static class User {
        String uid, secureCode, nickname, photo, regfrom, thecode;
        double money, qcoin, flow;
        boolean redbagDid, qcoinDid, flowDid;
        int invited;
        final Set<String> collects = new HashSet<>();
    }

    public StubServer(File dataDir) throws IOException {
        catalog = read(new File(dataDir, "catalog.json")).getAsJsonObject();
        for (JsonElement e : read(new File(dataDir, "games.json")).getAsJsonArray()) {
            JsonObject g = e.getAsJsonObject();
            games.add(g);
            gameById.put(g.get("id").getAsString(), g);
        }
        File work = Files.createTempDirectory("stub-apks").toFile();
        for (JsonObject g : games) {
            byte[] apk = buildApk(work, g.get("pack").getAsString(), g.get("game").getAsString(), g.get("version").getAsString(), g.get("id").getAsInt());
            files.put(downurl(g), apk);
            g.addProperty("size", String.format(Locale.US, "%.2fM", apk.length / 1048576.0));
            g.addProperty("md5", md5(apk));
        }
        files.put(appDownurl(), buildApk(work, "com.mobile.btyouxi", "BT游戏盒", "1.0", 1));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on stubs/data and points the JVM's HTTP and HTTPS proxy settings at it; the
     * JVM is told to trust the certificate the HTTPS side makes.
     */
    public static StubServer startAsProxy() throws IOException {
        StubServer stub = new StubServer(new File("stubs/data"));
        stub.server.start();
        stub.tunnel = new TlsTunnel(stub.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(stub.tunnel.port()));
        System.setProperty("javax.net.ssl.trustStore", TlsTunnel.trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubpass");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return stub;
    }

    public void stop() {
        for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
                "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"}) {
            System.clearProperty(key);
        }
        server.stop(0);
        if (tunnel != null) {
            try {
                tunnel.stop();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String downurl(String gid) {
        return downurl(gameById.get(gid));
    }

    public byte[] file(String url) {
        return files.get(url);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(new File(args.length > 0 ? args[0] : "stubs/data"));
        stub.server.start();
        System.out.println("stub server on 127.0.0.1:" + stub.port());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            String url = "http://" + host + path;
            String range = ex.getRequestHeaders().getFirst("Range");
            requests.add(ex.getRequestMethod() + " " + url + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + (range == null ? "" : " " + range));
            Map<String, String> params = parse(uri.getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (files.containsKey(url)) {
                sendFile(ex, files.get(url), ignoreRange ? null : range);
            } else if (path.matches(".*\\.(png|jpg|jpeg|gif|webp)$")) {
                send(ex, 200, "image/png", png(url));
            } else if (path.endsWith("index.php") && "api".equals(params.get("m"))) {
                if (failing.contains(params.get("c") + "/" + params.get("a"))) {
                    send(ex, 500, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "application/json; charset=utf-8", api(params).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.endsWith(".apk")) {
                send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "text/html; charset=utf-8", webPage(path, params).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw e;
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void sendFile(HttpExchange ex, byte[] data, String range) throws IOException {
        int from = 0;
        int to = data.length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0].trim());
            if (!r[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(r[1].trim()));
            }
            if (from > to) {
                ex.getResponseHeaders().add("Content-Range", "bytes */" + data.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(status, to - from + 1);
        OutputStream out = ex.getResponseBody();
        int chunk = 4096;
        for (int pos = from; pos <= to; pos += chunk) {
            int len = Math.min(chunk, to - pos + 1);
            out.write(data, pos, len);
            out.flush();
            int rate = throttle;
            if (rate > 0) {
                try {
                    Thread.sleep(1000L * len / rate);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---------------------------------------------------------------- API

    private static String ok(JsonElement data) {
        return ok(data, "ok");
    }

    private static String ok(JsonElement data, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", 100);
        o.addProperty("resultInfo", info);
        o.add("resultData", data);
        return o.toString();
    }

    private static String fail(int code, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultInfo", info);
        return o.toString();
    }

    private synchronized String api(Map<String, String> p) {
        String call = p.get("c") + "/" + p.get("a");
        if (answers.containsKey(call)) {
            return answers.get(call);
        }
        switch (call) {
            case "config/getconfigval":
                return ok(catalog.get("config"));
            case "adv/getlist":
                return ok(ads());
            case "checkversion/check": {
                JsonObject v = catalog.getAsJsonObject("version").deepCopy();
                v.addProperty("downurl", appDownurl());
                return ok(v);
            }
            case "client/rcdappstart":
            case "client/rcdgamestart":
            case "requestlog/dopost":
            case "public/addAndroidErr":
            case "login/login":
                return ok(count(call));
            case "category/getcatelist":
                return ok(categories());
            case "category/getcurrentcate": {
                JsonObject cate = category(p.get("tid"));
                // a category tile's tid is a tag: the tag, with no sub-categories
                JsonObject tag = find(catalog.getAsJsonArray("tags"), "id", p.get("tid"));
                if (cate == null && tag == null) {
                    return fail(201, "no such category");
                }
                JsonObject data = new JsonObject();
                data.addProperty("tid", p.get("tid"));
                data.addProperty("tag", (cate != null ? cate : tag).get("tag").getAsString());
                data.add("childs", cate != null ? cate.get("child") : new JsonArray());
                return ok(data);
            }
            case "game/getlist":
                return ok(page(filter(p), p, true));
            case "game/getbillboard": {
                JsonObject board = find(catalog.getAsJsonArray("boards"), "bbid", p.get("bbid"));
                if (board == null) {
                    return fail(201, "no such board");
                }
                return ok(page(games(board.getAsJsonArray("games")), p, true));
            }
            case "game/getdetail": {
                JsonObject g = gameById.get(p.get("gid"));
                return g == null ? fail(201, "no such game") : ok(detail(g));
            }
            case "game/newgetrelations":
                return gameById.containsKey(p.get("gid")) ? ok(relations(p)) : fail(201, "no such game");
            case "game/getdownloadrelations": {
                JsonObject data = new JsonObject();
                data.add("listData", items(sorted(games, "download").subList(0, 6)));
                return ok(data);
            }
            case "game/getgamemd5code": {
                JsonObject g = gameById.get(p.get("gid"));
                if (g == null) {
                    return fail(201, "no such game");
                }
                JsonObject data = new JsonObject();
                data.addProperty("md5", g.get("md5").getAsString());
                data.addProperty("isChkmd5", true);
                return ok(data);
            }
            case "game/recorddownload": {
                JsonObject g = gameById.get(p.get("gid"));
                if (g == null) {
                    return fail(201, "no such game");
                }
                g.addProperty("download", g.get("download").getAsLong() + 1);
                JsonObject data = new JsonObject();
                data.addProperty("download", g.get("download").getAsLong());
                return ok(data);
            }
            case "game/gethotwords":
                return ok(hotwords());
            case "game/getsearchtips": {
                JsonArray tips = new JsonArray();
                for (JsonObject g : search(p.get("keywords"))) {
                    JsonObject t = new JsonObject();
                    t.addProperty("id", g.get("id").getAsString());
                    t.addProperty("game", g.get("game").getAsString());
                    tips.add(t);
                }
                return ok(tips);
            }
            case "game/searchgame":
                return ok(page(search(p.get("keywords")), p, true));
            case "game/getrecommendlist":
                return ok(page(sorted(games, "starts"), p, false));
            case "game/postreport": {
                if (!gameById.containsKey(p.get("gameId")) || blank(p.get("report_reason"))) {
                    return fail(201, "no such game or reason");
                }
                return ok(count("report/" + p.get("gameId")));
            }
            case "game/unintall":
                return blank(p.get("package")) ? fail(201, "no package") : ok(count("uninstall/" + p.get("package")));
            case "recommend/getrecommendindex":
                return ok(recommendIndex());
            case "recommend/getposgames":
                return posGames(p);
            case "recommend/getbriefrecom": {
                JsonObject data = new JsonObject();
                JsonArray imgs = new JsonArray();
                for (JsonObject g : games(catalog.getAsJsonArray("guess")).subList(0, 3)) {
                    imgs.add(IMG + "game/" + g.get("id").getAsString() + "/banner.png");
                }
                data.add("imgData", imgs);
                return ok(data);
            }
            case "recommend/getguesslist":
                return ok(page(games(catalog.getAsJsonArray("guess")), p, false));
            case "compilation/getlist":
                return ok(pageOf(albums(false), p));
            case "compilation/getcompilist":
                return ok(pageOf(albums(true), p));
            case "compilation/getgames":
            case "compilation/getcompigames": {
                JsonObject album = find(catalog.getAsJsonArray("albums"), "id", p.containsKey("cid") ? p.get("cid") : p.get("id"));
                if (album == null) {
                    return fail(201, "no such compilation");
                }
                JsonObject data = page(games(album.getAsJsonArray("games")), p, false);
                data.add("compilation", album(album, false));
                return ok(data);
            }
            case "article/getlist":
                return ok(pageOf(articles(), p));
            case "article/getdetail": {
                JsonObject a = find(catalog.getAsJsonArray("articles"), "id", p.get("id"));
                return a == null ? fail(201, "no such article") : ok(article(a, true));
            }
            case "article/recordclick": {
                if (find(catalog.getAsJsonArray("articles"), "id", p.get("id")) == null) {
                    return fail(201, "no such article");
                }
                return ok(count(call + "/" + p.get("id")));
            }
            default:
                if (call.startsWith("user/") || call.startsWith("withdraw/") || call.equals("game/checkcollectstatus")) {
                    return user(call, p);
                }
                return fail(404, "unknown call " + call);
        }
    }

    private JsonObject count(String key) {
        int n = counters.merge(key, 1, Integer::sum);
        JsonObject data = new JsonObject();
        data.addProperty("count", n);
        return data;
    }

    // ---------------------------------------------------------------- users and rewards

    private String user(String call, Map<String, String> p) {
        JsonObject rewards = catalog.getAsJsonObject("rewards");
        if (call.equals("user/btgsigin")) {
            if (blank(p.get("thecode")) || blank(p.get("token")) || blank(p.get("regfrom"))) {
                return fail(201, "sign-in needs regfrom, thecode and token");
            }
            User u = null;
            for (User each : users.values()) {
                if (each.regfrom.equals(p.get("regfrom")) && each.thecode.equals(p.get("thecode"))) {
                    u = each;
                }
            }
            if (u == null) {
                u = new User();
                u.uid = String.valueOf(10000 + users.size() + 1);
                u.regfrom = p.get("regfrom");
                u.thecode = p.get("thecode");
            } else {
                users.remove(u.secureCode);
            }
            u.secureCode = UUID.randomUUID().toString().replace("-", "");
            u.nickname = p.get("nickname");
            u.photo = p.get("photo");
            users.put(u.secureCode, u);
            JsonObject data = new JsonObject();
            data.addProperty("secureCode", u.secureCode);
            data.addProperty("ucenterUrl", PAGE + "ucenter.html?securecode=" + u.secureCode);
            data.add("userInfo", userInfo(u));
            return ok(data);
        }
        if (call.equals("user/getinvitreward")) {
            JsonObject data = new JsonObject();
            data.addProperty("invitReward", rewards.get("invitReward").getAsString());
            return ok(data);
        }
        if (call.equals("user/recordinvitinstall")) {
            User inviter = users.get(p.get("securecode"));
            if (inviter == null || blank(p.get("deviceid"))) {
                return fail(201, "unknown invitation");
            }
            if (counters.merge("invite/" + p.get("deviceid"), 1, Integer::sum) == 1) {
                inviter.invited++;
                inviter.money += rewards.get("invitReward").getAsDouble();
            }
            JsonObject data = new JsonObject();
            data.addProperty("invited", inviter.invited);
            return ok(data);
        }
        User u = users.get(p.get("securecode"));
        if (u == null) {
            return fail(201, "sign in first");
        }
        JsonObject data = new JsonObject();
        String limit = rewards.get("withDrawLimit").getAsString();
        switch (call) {
            case "user/getuserinfo":
                data = userInfo(u);
                data.addProperty("ucenterUrl", PAGE + "ucenter.html?securecode=" + u.secureCode);
                return ok(data);
            case "user/addcollect":
            case "user/cancelcollect":
            case "game/checkcollectstatus": {
                String gid = p.get("gid");
                if (!gameById.containsKey(gid)) {
                    return fail(201, "no such game");
                }
                if (call.equals("user/addcollect")) {
                    u.collects.add(gid);
                } else if (call.equals("user/cancelcollect")) {
                    u.collects.remove(gid);
                }
                data.addProperty("collectStatus", u.collects.contains(gid));
                return ok(data, call.equals("user/addcollect") ? "收藏成功" : call.equals("user/cancelcollect") ? "已取消收藏" : "ok");
            }
            case "user/checkredbagisvalid":
                data.addProperty("did", u.redbagDid);
                data.addProperty("money", money(u.money));
                data.addProperty("withDrawLimit", limit);
                data.addProperty("redbagDetailurl", "m=wap&c=user&a=redbag&securecode=" + u.secureCode);
                data.add("spreadData", spread(u, "redbag"));
                return ok(data);
            case "user/checkqcoinisvalid":
            case "user/checkflowisvalid": {
                boolean qcoin = call.equals("user/checkqcoinisvalid");
                data.addProperty("did", qcoin ? u.qcoinDid : u.flowDid);
                data.addProperty("qcoin", money(qcoin ? u.qcoin : u.flow));
                data.addProperty("qcoinDetailurl", "m=wap&c=user&a=" + (qcoin ? "qcoin" : "flow") + "&securecode=" + u.secureCode);
                data.addProperty("withDrawLimit", limit);
                data.add("spreadData", spread(u, qcoin ? "qcoin" : "flow"));
                return ok(data);
            }
            case "user/rewardredbag": {
                if (u.redbagDid) {
                    return fail(200, "红包已领取");
                }
                u.redbagDid = true;
                u.money += rewards.get("redbag").getAsDouble();
                data.addProperty("reward", rewards.get("redbag").getAsString());
                data.addProperty("money", money(u.money));
                return ok(data);
            }
            case "user/rewardqcoin":
            case "user/rewardflow": {
                boolean qcoin = call.equals("user/rewardqcoin");
                if (qcoin ? u.qcoinDid : u.flowDid) {
                    return fail(200, "奖励已领取");
                }
                if (qcoin) {
                    u.qcoinDid = true;
                    u.qcoin += rewards.get("qcoin").getAsDouble();
                } else {
                    u.flowDid = true;
                    u.flow += rewards.get("flow").getAsDouble();
                }
                data.addProperty("reward", rewards.get(qcoin ? "qcoin" : "flow").getAsString());
                return ok(data);
            }
            case "user/getinvitinfo":
                return ok(inviteContent(u));
            case "user/getinvitlist": {
                List<JsonObject> invited = new ArrayList<>();
                for (int i = 1; i <= u.invited; i++) {
                    JsonObject friend = new JsonObject();
                    friend.addProperty("id", String.valueOf(i));
                    friend.addProperty("nickname", "好友" + i);
                    friend.addProperty("reward", rewards.get("invitReward").getAsString());
                    invited.add(friend);
                }
                data = pageOf(invited, p);
                data.addProperty("totalNum", String.valueOf(u.invited));
                data.add("invitContent", inviteContent(u));
                return ok(data);
            }
            case "withdraw/mwithdraw":
            case "withdraw/qwithdraw": {
                // the Q-coin and data-flow rewards are withdrawn together
                double balance = call.equals("withdraw/mwithdraw") ? u.money : u.qcoin + u.flow;
                if (balance < Double.parseDouble(limit)) {
                    return fail(200, "余额至少" + limit + "元才能提现");
                }
                data.addProperty("duibaLink", PAGE + "withdraw.html?securecode=" + u.secureCode + "&money=" + money(balance));
                return ok(data);
            }
            default:
                return fail(404, "unknown call " + call);
        }
    }

    private static JsonObject userInfo(User u) {
        JsonObject info = new JsonObject();
        info.addProperty("uid", u.uid);
        info.addProperty("nickname", u.nickname);
        info.addProperty("photo", u.photo);
        info.addProperty("money", money(u.money));
        return info;
    }

    private JsonObject inviteContent(User u) {
        JsonObject c = new JsonObject();
        c.addProperty("title", "来BT游戏盒一起玩");
        c.addProperty("subtitle", "下载即得" + catalog.getAsJsonObject("rewards").get("invitReward").getAsString() + "元红包");
        c.addProperty("photo", IMG + "share/invite.png");
        c.addProperty("link", PAGE + "invite.html?uid=" + u.uid);
        c.addProperty("reward", catalog.getAsJsonObject("rewards").get("invitReward").getAsString());
        return c;
    }

    /** How a reward is shared: what (spreadCont), to QQ (spreadTo 3), share first (spreadMode 1). */
    private JsonObject spread(User u, String kind) {
        JsonObject cont = new JsonObject();
        cont.addProperty("id", kind);
        cont.addProperty("title", "来BT游戏盒一起领" + ("redbag".equals(kind) ? "红包" : "奖励"));
        cont.addProperty("intro", "好友下载即得" + catalog.getAsJsonObject("rewards").get("invitReward").getAsString() + "元");
        cont.addProperty("photo", IMG + "share/" + kind + ".png");
        cont.addProperty("link", "m=wap&c=share&a=" + kind + "&uid=" + u.uid);
        JsonObject to = new JsonObject();
        to.addProperty("id", "3");
        JsonObject mode = new JsonObject();
        mode.addProperty("id", "1");
        JsonObject data = new JsonObject();
        data.add("spreadCont", cont);
        data.add("spreadTo", to);
        data.add("spreadMode", mode);
        return data;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    // ---------------------------------------------------------------- catalogue

    private JsonObject ads() {
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> pos : catalog.getAsJsonObject("ads").entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement e : pos.getValue().getAsJsonArray()) {
                JsonObject ad = e.getAsJsonObject().deepCopy();
                String gid = ad.get("gid").getAsString();
                ad.addProperty("pid", pos.getKey().substring("advPos_".length()));
                ad.addProperty("advphoto", IMG + "adv/" + ad.get("id").getAsString() + ".png");
                ad.addProperty("advurl", gid);
                ad.addProperty("status", "1");
                list.add(ad);
            }
            data.add(pos.getKey(), list);
        }
        return data;
    }

    private JsonObject categories() {
        JsonObject data = new JsonObject();
        JsonArray top4 = new JsonArray();
        for (JsonElement id : catalog.getAsJsonArray("top4")) {
            JsonObject tag = find(catalog.getAsJsonArray("tags"), "id", id.getAsString());
            JsonObject t = new JsonObject();
            t.addProperty("tid", tag.get("id").getAsString());
            t.addProperty("tag", tag.get("tag").getAsString());
            t.addProperty("photo", IMG + "tag/" + tag.get("id").getAsString() + ".png");
            t.addProperty("size", String.valueOf(byTag(tag.get("id").getAsString()).size()));
            top4.add(t);
        }
        JsonArray other = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("photo", IMG + "cate/" + c.get("tid").getAsString() + ".png");
            for (JsonElement child : c.getAsJsonArray("child")) {
                child.getAsJsonObject().addProperty("tid", c.get("tid").getAsString());
            }
            other.add(c);
        }
        data.add("top4", top4);
        data.add("other", other);
        return data;
    }

    private JsonObject category(String tid) {
        return find(catalog.getAsJsonArray("categories"), "tid", tid);
    }

    private List<JsonObject> byTag(String tagId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : games) {
            for (JsonElement t : g.getAsJsonArray("tagIds")) {
                if (t.getAsString().equals(tagId)) {
                    list.add(g);
                }
            }
        }
        return list;
    }

    /** game/getlist: by category (cateId or tid), sub-category (stid) or tag, ordered by a list tag. */
    private List<JsonObject> filter(Map<String, String> p) {
        String cate = !blank(p.get("cateId")) ? p.get("cateId") : p.get("tid");
        String stid = p.get("stid");
        String tagId = p.get("tagId");
        JsonObject listTags = catalog.getAsJsonObject("listTags");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : games) {
            if (!blank(cate) && category(cate) != null && !g.get("tid").getAsString().equals(cate)) {
                continue;
            }
            if (!blank(cate) && category(cate) == null && find(catalog.getAsJsonArray("tags"), "id", cate) != null
                    && !byTag(cate).contains(g)) {
                continue;
            }
            if (!blank(stid) && !"0".equals(stid) && !g.get("stid").getAsString().equals(stid)) {
                continue;
            }
            if (!blank(tagId) && !listTags.has(tagId) && !byTag(tagId).contains(g)) {
                continue;
            }
            list.add(g);
        }
        if (!blank(tagId) && listTags.has(tagId)) {
            list = sorted(list, listTags.get(tagId).getAsString());
        }
        return list;
    }

    private List<JsonObject> search(String keywords) {
        List<JsonObject> list = new ArrayList<>();
        if (blank(keywords)) {
            return list;
        }
        String k = keywords.trim().toLowerCase(Locale.ROOT);
        for (JsonObject g : games) {
            StringBuilder text = new StringBuilder(g.get("game").getAsString()).append(' ').append(g.get("subname").getAsString());
            for (JsonElement t : g.getAsJsonArray("tagIds")) {
                text.append(' ').append(find(catalog.getAsJsonArray("tags"), "id", t.getAsString()).get("tag").getAsString());
            }
            text.append(' ').append(category(g.get("tid").getAsString()).get("tag").getAsString());
            if (text.toString().toLowerCase(Locale.ROOT).contains(k)) {
                list.add(g);
            }
        }
        return list;
    }

    private JsonObject hotwords() {
        JsonObject words = catalog.getAsJsonObject("hotwords");
        JsonArray txt = new JsonArray();
        for (JsonElement w : words.getAsJsonArray("text")) {
            JsonObject t = new JsonObject();
            t.addProperty("isGame", false);
            t.addProperty("keywords", w.getAsString());
            t.addProperty("gid", "");
            txt.add(t);
        }
        JsonArray img = new JsonArray();
        for (JsonObject g : games(words.getAsJsonArray("games"))) {
            JsonObject t = new JsonObject();
            t.addProperty("isGame", true);
            t.addProperty("keywords", g.get("game").getAsString());
            t.addProperty("gid", g.get("id").getAsString());
            txt.add(t);
            JsonObject i = new JsonObject();
            i.addProperty("id", g.get("id").getAsString());
            i.addProperty("game", g.get("game").getAsString());
            i.addProperty("photo", IMG + "game/" + g.get("id").getAsString() + "/icon.png");
            img.add(i);
        }
        JsonObject data = new JsonObject();
        data.add("txtData", txt);
        data.add("imgData", img);
        return data;
    }

    /** Three groups of six games beside the given one; p turns to the next three. */
    private JsonObject relations(Map<String, String> p) {
        List<JsonObject> others = new ArrayList<>(games);
        others.remove(gameById.get(p.get("gid")));
        int shift = (pageNumber(p) - 1) * 3;
        JsonObject groups = new JsonObject();
        for (int group = 0; group < 3; group++) {
            JsonArray list = new JsonArray();
            for (int i = 0; i < 6; i++) {
                list.add(item(others.get((shift + group * 6 + i) % others.size())));
            }
            groups.add("group_" + (group + 1), list);
        }
        JsonObject data = new JsonObject();
        data.add("listData", groups);
        return data;
    }

    private JsonObject recommendIndex() {
        JsonArray list = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("recommend")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject block = new JsonObject();
            for (String key : new String[]{"id", "pos", "subtitle", "typeid", "targid"}) {
                block.addProperty(key, r.get(key).getAsString());
            }
            block.addProperty("photo", IMG + "recommend/" + r.get("id").getAsString() + ".png");
            block.add("gamesList", items(games(r.getAsJsonArray("games"))));
            list.add(block);
        }
        JsonObject data = new JsonObject();
        data.add("listData", list);
        return data;
    }

    /** The games of a recommended position; each item also reads as a post about its game. */
    private String posGames(Map<String, String> p) {
        String pid = p.get("pid");
        JsonArray ids = null;
        if (catalog.getAsJsonObject("posts").get("pid").getAsString().equals(pid)) {
            ids = catalog.getAsJsonObject("posts").getAsJsonArray("games");
        } else {
            JsonObject r = find(catalog.getAsJsonArray("recommend"), "id", pid);
            if (r != null) {
                ids = r.getAsJsonArray("games");
            }
        }
        if (ids == null) {
            return fail(201, "no such position");
        }
        JsonObject data = page(games(ids), p, false);
        for (JsonElement e : data.getAsJsonArray("listData")) {
            JsonObject item = e.getAsJsonObject();
            item.addProperty("pid", pid);
            item.addProperty("dataid", item.get("id").getAsString());
            item.addProperty("title", item.get("game").getAsString());
            item.addProperty("subtitle", item.get("subname").getAsString());
            item.addProperty("header", item.get("iconphoto").getAsString());
        }
        return ok(data);
    }

    private List<JsonObject> albums(boolean withGames) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : catalog.getAsJsonArray("albums")) {
            list.add(album(e.getAsJsonObject(), withGames));
        }
        return list;
    }

    private JsonObject album(JsonObject a, boolean withGames) {
        JsonObject album = new JsonObject();
        for (String key : new String[]{"id", "title", "description"}) {
            album.addProperty(key, a.get(key).getAsString());
        }
        album.addProperty("intro", a.get("description").getAsString());
        album.addProperty("photo", IMG + "album/" + a.get("id").getAsString() + ".png");
        if (withGames) {
            album.add("games", items(games(a.getAsJsonArray("games"))));
        }
        return album;
    }

    private List<JsonObject> articles() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : catalog.getAsJsonArray("articles")) {
            list.add(article(e.getAsJsonObject(), false));
        }
        return list;
    }

    private JsonObject article(JsonObject a, boolean full) {
        JsonObject article = new JsonObject();
        for (String key : new String[]{"id", "title", "subTitle", "reprint", "dateline", "gid"}) {
            article.addProperty(key, a.get(key).getAsString());
        }
        article.addProperty("photo", IMG + "article/" + a.get("id").getAsString() + ".png");
        article.addProperty("link", a.has("link") ? a.get("link").getAsString() : "");
        article.addProperty("shareUrl", PAGE + "article.html?id=" + a.get("id").getAsString());
        if (full) {
            article.addProperty("content", a.get("content").getAsString());
            JsonArray related = new JsonArray();
            for (JsonObject other : articles()) {
                if (!other.get("id").equals(a.get("id"))) {
                    related.add(other);
                }
            }
            article.add("relationList", related);
        }
        return article;
    }

    private JsonObject detail(JsonObject g) {
        JsonObject d = item(g);
        String id = g.get("id").getAsString();
        d.addProperty("gid", id);
        d.addProperty("version", g.get("version").getAsString());
        d.addProperty("updatetime", g.get("updatetime").getAsString());
        d.addProperty("starts", g.get("starts").getAsString());
        d.addProperty("intro", g.get("intro").getAsString());
        StringBuilder tags = new StringBuilder();
        for (JsonElement t : d.getAsJsonArray("tags")) {
            tags.append(tags.length() == 0 ? "" : " ").append(t.getAsJsonObject().get("tag").getAsString());
        }
        d.addProperty("tags", tags.toString());
        d.add("tagsInfo", tags(g));
        JsonArray photos = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            photos.add(IMG + "game/" + id + "/shot" + i + ".png");
        }
        d.add("photos", photos);
        d.addProperty("shareUrl", PAGE + "game.html?from=share");
        List<JsonObject> same = new ArrayList<>();
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject other : games) {
            if (other != g) {
                (other.get("tid").equals(g.get("tid")) ? same : others).add(other);
            }
        }
        d.add("relations", items(same));
        d.add("recommends", items(sorted(others, "download")));
        return d;
    }

    private JsonArray tags(JsonObject g) {
        JsonArray tags = new JsonArray();
        for (JsonElement t : g.getAsJsonArray("tagIds")) {
            tags.add(find(catalog.getAsJsonArray("tags"), "id", t.getAsString()));
        }
        return tags;
    }

    /** A game as the lists show it. */
    private JsonObject item(JsonObject g) {
        JsonObject item = new JsonObject();
        String id = g.get("id").getAsString();
        for (String key : new String[]{"id", "game", "subname", "size", "pack", "needinstall", "version", "tid", "stid"}) {
            item.addProperty(key, g.get(key).getAsString());
        }
        item.addProperty("download", String.valueOf(g.get("download").getAsLong()));
        item.addProperty("photo", IMG + "game/" + id + "/banner.png");
        item.addProperty("iconphoto", IMG + "game/" + id + "/icon.png");
        item.addProperty("downurl", downurl(g));
        item.add("tags", tags(g));
        return item;
    }

    private JsonArray items(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject g : list) {
            array.add(item(g));
        }
        return array;
    }

    private List<JsonObject> games(JsonArray ids) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : ids) {
            list.add(gameById.get(id.getAsString()));
        }
        return list;
    }

    private static List<JsonObject> sorted(List<JsonObject> list, final String key) {
        List<JsonObject> copy = new ArrayList<>(list);
        copy.sort(Comparator.comparing((JsonObject g) -> g.get(key).getAsString().matches("\\d+")
                ? String.format("%020d", g.get(key).getAsLong()) : g.get(key).getAsString()).reversed());
        return copy;
    }

    private static int pageNumber(Map<String, String> p) {
        try {
            return Math.max(1, Integer.parseInt(p.getOrDefault("p", "1")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static int pageSize(Map<String, String> p) {
        String size = p.containsKey("pageSize") ? p.get("pageSize") : p.get("pagesize");
        try {
            return size == null ? PAGE_SIZE : Math.max(1, Integer.parseInt(size));
        } catch (NumberFormatException e) {
            return PAGE_SIZE;
        }
    }

    /** One page of games, as items; with total, the count of all matches too. */
    private JsonObject page(List<JsonObject> list, Map<String, String> p, boolean total) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject g : list) {
            items.add(item(g));
        }
        JsonObject data = pageOf(items, p);
        if (total) {
            data.addProperty("totalNum", String.valueOf(list.size()));
        }
        return data;
    }

    private static JsonObject pageOf(List<JsonObject> list, Map<String, String> p) {
        int page = pageNumber(p);
        int size = pageSize(p);
        int from = Math.min(list.size(), (page - 1) * size);
        int to = Math.min(list.size(), from + size);
        JsonArray data = new JsonArray();
        for (JsonObject o : list.subList(from, to)) {
            data.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("listData", data);
        result.addProperty("nextPage", to < list.size());
        return result;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : array) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    // ---------------------------------------------------------------- pages, images, APKs

    /** A web page of the user centre and the other pages the app opens in a WebView. */
    private synchronized String webPage(String path, Map<String, String> p) {
        User u = users.get(p.get("securecode"));
        String body = u == null ? "<p>" + path + "</p>"
                : "<p>" + u.nickname + "</p><p>余额 " + money(u.money) + " 元</p><p>已邀请 " + u.invited + " 人</p>";
        return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    private static byte[] png(String url) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((url.hashCode() & 0xffff) / 65535f, 0.5f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String downurl(JsonObject g) {
        return DL + g.get("id").getAsString() + ".apk";
    }

    private static String appDownurl() {
        return DL + "btgamebox.apk";
    }

    /** A real APK naming the package, with a payload so that it downloads in several ranges. */
    private static byte[] buildApk(File work, String pack, String label, String version, int seed) throws IOException {
        File dir = new File(work, pack);
        File assets = new File(dir, "assets");
        assets.mkdirs();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pack
                + "\" android:versionCode=\"1\" android:versionName=\"" + version + "\">\n"
                + "  <application android:label=\"" + label + "\" />\n</manifest>\n").getBytes(StandardCharsets.UTF_8));
        byte[] payload = new byte[96 * 1024 + seed % 97 * 101];
        new Random(seed).nextBytes(payload);
        Files.write(new File(assets, "payload.bin").toPath(), payload);
        File apk = new File(dir, pack + ".apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-0", "bin", "-M", manifest.getPath(), "-A", assets.getPath(),
                "-I", FRAMEWORK_RES, "-F", apk.getPath()).redirectErrorStream(true).start();
        String out = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (aapt.waitFor() != 0) {
                throw new IOException("aapt failed for " + pack + ": " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return Files.readAllBytes(apk.toPath());
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonElement read(File file) throws IOException {
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }
}
