/*
 * Stand-in server (not the real backend): one in-memory program on 127.0.0.1 that answers the app's backend
 * (/dhw/app/front/..., the SMS gateway prints codes on the console), the two static pages, the media host
 * (/wxvideo/<key>), the Qiniu storage upload protocol (form upload at "/", mkblk/bput/mkfile), the chat
 * websocket (/dhw/app/websocket/waplay) and the reading SDK's hosts (/sdk/client/, /sdk/brs/, /sdk/cloud/).
 * Seed data (places, banners, question cards, companions, media groups, books) comes from seed.json beside it.
 * Run: java backend.Backend <port>; in tests: Backend.start(0) returns the base URL, state sits in the fields below.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    /** Upload and live-room tokens: "ak:base64url(hmacSha1(sk, policy)):policy", policy = base64url(json). */
    static final String ACCESS_KEY = "standin", SECRET_KEY = "standin-secret";
    /** The upload token the app is given with -Dapp.uploadToken (bucket "wxvideo", deadline 2100-01-01). */
    public static final String UPLOAD_TOKEN = sign("{\"scope\":\"wxvideo\",\"deadline\":4102444800}");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Random RANDOM = new Random();
    static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName()); // held: loggers are weakly kept

    public static class User {
        public int userId, gender, servicerApplyStatus, goldenBean;
        public String phone, avatar = "", nickname = "", birthday = "", inviteCode, roomImageUrl, houseName;
        public String provinceId, cityId, districtId, openId;
        public double inviteCharge;
        public JsonObject application;
        public Set<Integer> following = new LinkedHashSet<>();
        public List<Map<String, String>> liveShowLogs = new ArrayList<>();
        /** The user the last chat_log/listByCreateDate was about: websocket messages go to this user. */
        public transient Integer chatTarget;
        transient Integer roomId;
    }

    public static class Log {
        public transient int userId;
        public String beginTime, endTime, logContent, userGenContent;
        public int duration, pType;
    }

    public static class Evaluation {
        public int eId, attitude, level, recognition;
        public String content, mediaUrl;
    }

    public static class Media {
        public String umId, title, content, mediaUrl, voiceUrl, chargeActivityName, create_time;
        public int mediaType, auditStatus;
        public List<Evaluation> userMediaEvaluateList = new ArrayList<>();
        public transient int userId;
        public transient Integer servicerId;
        public transient double charge;
    }

    public static class Chat {
        public transient int from, to;
        public String content, url, create_time;
        public int transferType;
    }

    public static class Room {
        public int id, masterId, stars;
        public boolean active;
        public String beginTime;
        public Set<Integer> viewers = new LinkedHashSet<>();
    }

    static class Question {
        String type, productId, actionCardId, productName, pId, pContent, pContentMediaUrl, pSolution, pSolutionCardId, pType;
    }

    static class Book {
        int bookId;
        long timestamp;
        String securityId, name;
        List<JsonObject> repos, pages;
        JsonObject finger;
    }

    static class Seed {
        int newUserGoldenBean;
        List<JsonObject> provinces, medals, banners, groups;
        List<User> companions;
        List<Question> questions;
        List<Book> books;
        JsonObject edgeConfig, deviceConfig, commonConfig, sdkVersion;
    }

    // ---- state (cleared by start) ----
    public static final Map<String, User> users = new LinkedHashMap<>();      // by phone
    public static final Map<String, User> tokens = new HashMap<>();           // JWTForFront -> user
    public static final Map<String, String> smsCodes = new HashMap<>();       // phone -> last code sent
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>(); // media host: key -> bytes (tests read it while the server writes)
    public static final List<Log> logs = new ArrayList<>();
    public static final Map<String, Media> media = new LinkedHashMap<>();     // umId -> item
    public static final List<Chat> chats = new ArrayList<>();
    public static final Map<Integer, Room> rooms = new LinkedHashMap<>();     // master userId -> room
    public static final List<JsonElement> sdkRecords = new ArrayList<>();     // record/book, userFeedBack, saveReason
    public static final List<HttpUrl> licenceCalls = new ArrayList<>();       // app/getLicense, login/license as asked
    static final Map<String, Integer> bookRepos = new HashMap<>();            // openId/bookId -> repoId
    static final Map<String, ByteArrayOutputStream> blocks = new HashMap<>(); // Qiniu block ctx -> bytes so far
    static final Map<Integer, List<WebSocket>> sockets = new HashMap<>();
    static Seed seed;
    static MockWebServer server;
    static String base;
    static int nextId, recognized;

    public static void main(String[] args) throws Exception {
        System.out.println("Stand-in server at " + start(Integer.parseInt(args[0])));
        System.out.println("upload token: " + UPLOAD_TOKEN);
    }

    /** Starts a fresh server (port 0 = any free port) and answers its base URL, e.g. http://127.0.0.1:8080. */
    public static String start(int port) throws IOException {
        stop();
        SERVER_LOG.setLevel(Level.WARNING);
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return handle(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    return reply(500, e.toString(), null).setResponseCode(500);
                }
            }
        };
        for (int tries = 1; server == null; tries++) {
            server = new MockWebServer();
            server.setDispatcher(dispatcher);
            try {
                server.start(InetAddress.getByName("127.0.0.1"), port);
            } catch (BindException e) {
                // the port of a server just stopped can stay taken for some milliseconds
                server = null;
                if (tries == 40) throw e;
                LockSupport.parkNanos(50_000_000L);
            }
        }
        base = "http://127.0.0.1:" + server.getPort();
        for (Map<?, ?> m : List.<Map<?, ?>>of(users, tokens, smsCodes, files, media, rooms, bookRepos, blocks, sockets)) m.clear();
        logs.clear();
        chats.clear();
        sdkRecords.clear();
        licenceCalls.clear();
        nextId = 1000;
        recognized = 0;
        String text = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), UTF_8);
        Matcher m = Pattern.compile("\\$\\{host}/(wxvideo/seed/[^\"]+)").matcher(text);
        while (m.find()) files.put(m.group(1), m.group(1).endsWith(".wav") ? wav() : jpeg(m.group(1)));
        seed = GSON.fromJson(text.replace("${host}", base), Seed.class);
        for (User u : seed.companions) users.put(u.phone, u);
        return base;
    }

    public static void stop() throws IOException {
        MockWebServer running;
        synchronized (Backend.class) {
            for (List<WebSocket> open : sockets.values()) for (WebSocket ws : open) ws.close(1001, "server stopped");
            running = server;
            server = null;
        }
        if (running != null) running.shutdown();
    }

    /** Logs a user in without the SMS step (made on first use, like /user/verification) and answers the token. */
    public static synchronized String login(String phone) {
        User u = users.computeIfAbsent(phone, p -> {
            User n = new User();
            n.userId = ++nextId;
            n.phone = p;
            n.goldenBean = seed.newUserGoldenBean;
            return n;
        });
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    static synchronized MockResponse handle(RecordedRequest r) throws Exception {
        HttpUrl url = r.getRequestUrl();
        String path = url.encodedPath();
        Req q = new Req(r, url);
        if (path.equals("/") && r.getMethod().equals("POST")) return formUpload(q);
        if (path.matches("/(mkblk|bput|mkfile)/.*")) return blockUpload(q, path.substring(1).split("/"));
        if (path.startsWith("/wxvideo/")) {
            String query = url.encodedQuery();
            // Any path under /wxvideo/ with a vframe/jpg query gets a 64 by 64 one-colour JPEG
            // chosen from the path, even when no file is stored under that key, whereas Qiniu's
            // vframe operation cuts a frame out of the stored video.
            if (query != null && query.startsWith("vframe/jpg")) return bytes(r, "image/jpeg", jpeg(path));
            String key = String.join("/", url.pathSegments());
            return files.containsKey(key) ? bytes(r, URLConnection.guessContentTypeFromName(key), files.get(key))
                    : reply(404, "no such file", null).setResponseCode(404);
        }
        if (path.equals("/userDeal.html") || path.equals("/privacyRegime.html")) return html(path);
        if (path.startsWith("/sdk/")) return sdk(q, path.substring(5));
        if (!path.startsWith("/dhw/app/")) return reply(404, "no such path", null).setResponseCode(404);
        String token = r.getHeader("JWTForFront");
        q.me = token == null ? null : tokens.get(token);
        String api = path.replaceFirst("^/dhw/app/front/", "");
        boolean open = api.equals("user/pretreatment") || api.equals("user/verification");
        if (q.me == null && !open) return reply(403, "请重新登录", null).setResponseCode(403);
        if (path.equals("/dhw/app/websocket/waplay")) return new MockResponse().withWebSocketUpgrade(chatSocket(q.me));
        return app(q, api);
    }

    // ---- the app backend ----

    static MockResponse app(Req q, String api) {
        User me = q.me;
        switch (api) {
            case "user/pretreatment": {
                String phone = q.p("phone_number");
                if (phone == null || phone.trim().isEmpty()) return reply(1, "请输入手机号", null);
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("[SMS] to " + phone + ": code " + code);
                return reply(0, "验证码已发送", null);
            }
            case "user/verification": {
                String phone = q.p("phone"), code = q.p("code");
                if (code == null || !code.equals(smsCodes.get(phone))) return reply(1, "验证码错误", null);
                smsCodes.remove(phone);
                return ok(login(phone));
            }
            case "user/detail":
            case "user/step":
                return ok(detail(me, me));
            case "user/update":
            case "user/changeInfo": {
                String invite = q.p("inviteCode");
                if (invite != null && !invite.isEmpty() && servicerByInvite(invite) == null) return reply(1, "邀请码不存在", null);
                me.nickname = q.p("nickname");
                me.avatar = q.p("avatar");
                me.birthday = q.p("birthday");
                me.gender = q.i("gender");
                if (api.equals("user/update")) {
                    me.inviteCode = invite;
                    if (invite != null && !invite.isEmpty()) me.following.add(servicerByInvite(invite).userId);
                    me.provinceId = q.p("provinceId");
                    me.cityId = q.p("cityId");
                    me.districtId = q.p("districId");
                }
                return ok(null);
            }
            case "user/nanny_apply":
                me.application = q.json;
                me.houseName = q.p("houseName");
                if (me.servicerApplyStatus != 1) me.servicerApplyStatus = 2;
                return ok(new JsonObject());
            case "user/follow":
            case "user/unfollow": {
                User target = byId(q.i("targetUserId"));
                if (target == null) return reply(1, "用户不存在", null);
                if (api.equals("user/follow")) me.following.add(target.userId);
                else me.following.remove(target.userId);
                return ok(null);
            }
            case "user/followingList":
                return ok(me.following.stream().map(id -> detail(byId(id), me)).collect(Collectors.toList()));
            case "user/randomServicerList": {
                List<User> all = servicers(me, "");
                Collections.shuffle(all, RANDOM);
                return ok(all.stream().limit(6).map(u -> detail(u, me)).collect(Collectors.toList()));
            }
            case "user/findAllServicer":
                return ok(servicers(me, q.p("nickname")).stream().map(u -> detail(u, me)).collect(Collectors.toList()));
            case "user/servicerDetail": {
                User u = byId(q.i("servicerId"));
                return u == null ? reply(1, "用户不存在", null) : ok(detail(u, me));
            }
            case "location/provinceList":
                return ok(places(seed.provinces, "province"));
            case "location/cityList":
                for (JsonObject p : seed.provinces)
                    if (p.get("provinceId").getAsString().equals(q.p("provinceId"))) return ok(places(list(p, "cities"), "city"));
                return ok(List.of());
            case "location/districtList":
                for (JsonObject p : seed.provinces)
                    for (JsonObject c : list(p, "cities"))
                        if (c.get("cityId").getAsString().equals(q.p("cityId"))) return ok(places(list(c, "districts"), "district"));
                return ok(List.of());
            case "banner/list": {
                JsonArray out = new JsonArray();
                for (JsonObject b : seed.banners) {
                    JsonObject o = b.deepCopy();
                    Question dem = b.get("demLib").isJsonNull() ? null : question(null, b.get("demLib").getAsString());
                    o.add("demLib", dem == null ? null : GSON.toJsonTree(dem));
                    out.add(o);
                }
                return ok(out);
            }
            case "scan/get_by_random": {
                List<Question> found = seed.questions.stream()
                        .filter(x -> x.type.equals("scan") && x.productId.equals(q.p("productId"))).collect(Collectors.toList());
                return found.isEmpty() ? reply(1, "没有题目", null) : ok(found.get(RANDOM.nextInt(found.size())));
            }
            case "ocr/get_by_card":
            case "mle/get_by_card":
            case "log/get_by_card":
            case "ans/get_by_card":
            case "dem/get_by_card": {
                String type = api.substring(0, 3);
                for (Question x : seed.questions)
                    if (x.type.equals(type) && x.productId.equals(q.p("productId")) && x.actionCardId.equals(q.p("actionCardId")))
                        return ok(x);
                return reply(1, "题卡错误", null);
            }
            case "scan/respond":
            case "ans/respond":
            case "ocr/respond":
            case "mle/respond":
            case "log/respond": {
                Question x = question(api.substring(0, api.indexOf('/')), q.p("pId"));
                if (x == null) return reply(1, "题目不存在", null);
                String choice = q.p("userChoiceCardId"), image = q.p("userGenContent");
                // card answers are compared with the stored solution; a photo answer counts when it reached the media host
                boolean right = choice != null ? choice.equalsIgnoreCase(x.pSolutionCardId) || choice.equalsIgnoreCase(x.pSolution)
                        : image != null && image.contains("wxvideo/") && files.containsKey(image.substring(image.indexOf("wxvideo/")));
                addLog(q, x.productName, choice != null ? choice : image, Integer.parseInt(x.pType));
                JsonObject o = GSON.toJsonTree(x).getAsJsonObject();
                o.addProperty("isCorrect", right ? 0 : 1);
                return ok(o);
            }
            case "picture_book/had_read":
                addLog(q, q.p("logContent"), null, 0);
                return ok(null);
            case "picture_book/set_open_id":
                me.openId = q.p("openId");
                return ok(null);
            case "user_log/list": {
                List<Log> day = mine(me).stream().filter(l -> l.beginTime.startsWith(q.p("create_date"))).collect(Collectors.toList());
                JsonObject o = new JsonObject();
                o.add("content", GSON.toJsonTree(page(day, q.i("page"), q.i("rows_pre_page"))));
                o.addProperty("totalElements", day.size());
                return ok(o);
            }
            case "user_log/get_user_activity_data": {
                String from = q.p("beginDate"), to = q.p("endDate");
                Set<String> dates = new LinkedHashSet<>();
                for (Log l : mine(me)) if (l.beginTime.compareTo(from) >= 0 && l.beginTime.compareTo(to) <= 0) dates.add(l.beginTime.substring(0, 10));
                JsonObject o = new JsonObject();
                o.addProperty("resultStr", "共活跃 " + dates.size() + " 天");
                JsonArray days = new JsonArray();
                for (String d : dates) {
                    JsonObject day = new JsonObject();
                    day.addProperty("create_date", d);
                    days.add(day);
                }
                o.add("resultData", days);
                return ok(o);
            }
            // live rooms
            case "room/getAdminToken": {
                if (me.servicerApplyStatus != 1) return reply(1, "您还不是陪育员", null);
                return ok(rtcToken(room(me).id, "master_" + me.userId, "admin"));
            }
            case "room/turnOnRoom": {
                Room room = room(me);
                room.active = true;
                room.beginTime = now();
                return ok(String.valueOf(room.id));
            }
            case "room/leaveRoomForAdmin": {
                Room room = rooms.get(me.userId);
                if (room != null && room.active) {
                    room.active = false;
                    me.liveShowLogs.add(Map.of("beginTime", room.beginTime, "endTime", now()));
                    room.viewers.clear();
                }
                return ok(null);
            }
            case "live/listActivateByRPC": {
                List<JsonObject> live = new ArrayList<>();
                for (Room room : rooms.values()) {
                    if (!room.active) continue;
                    User m = byId(room.masterId);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", String.valueOf(room.id));
                    o.addProperty("name", m.houseName);
                    o.addProperty("nickname", m.nickname);
                    o.addProperty("hPhoto", m.roomImageUrl);
                    o.addProperty("vPhoto", m.roomImageUrl);
                    o.addProperty("userNum", room.viewers.size());
                    o.addProperty("masterAvatar", m.avatar);
                    o.addProperty("masterNickname", m.nickname);
                    o.addProperty("rpcName", "room" + room.id);
                    live.add(o);
                }
                return ok(page(live, q.i("page") - 1, q.i("rows_pre_page")));
            }
            case "room/getUserToken": {
                Room room = roomById(q.p("roomId"));
                if (room == null || !room.active) return reply(1, "直播已结束", null);
                return ok(rtcToken(room.id, "user_" + me.userId, "user"));
            }
            case "room/enterRoom": {
                Room room = roomById(q.p("roomId"));
                if (room == null || !room.active) return reply(1, "直播已结束", null);
                leaveRoom(me);
                room.viewers.add(me.userId);
                me.roomId = room.id;
                return ok(null);
            }
            case "room/leaveRoomForUser":
                leaveRoom(me);
                return ok(null);
            case "live/support":
            case "live/getSupportHeart": {
                Room room = roomById(q.p("roomId"));
                if (room == null) return reply(1, "房间不存在", null);
                if (api.equals("live/support")) room.stars++;
                return ok(room.stars);
            }
            case "user/spent": {
                Room room = roomById(q.p("roomId"));
                if (me.goldenBean <= 0) return reply(111, "金豆已用完，请充值后继续观看", null);
                me.goldenBean--;
                if (room != null) byId(room.masterId).goldenBean++;
                return ok(null);
            }
            // media items and reviews
            case "userMedia/getGroupList":
                return ok(seed.groups);
            case "userMedia/getChargeByInviteCode": {
                User s = servicerByInvite(q.p("inviteCode"));
                return s == null ? reply(1, "邀请码无效", null) : ok(s.inviteCharge);
            }
            case "userMedia/create": {
                JsonObject group = null;
                for (JsonObject g : seed.groups) if (g.get("chargeActivityId").getAsString().equals(q.p("chargeActivityId"))) group = g;
                if (group == null) return reply(1, "请选择分组", null);
                Media m = new Media();
                if (group.get("chargeType").getAsInt() == 1) {
                    User s = servicerByInvite(q.p("inviteCode"));
                    if (s == null) return reply(1, "邀请码无效", null);
                    m.servicerId = s.userId;
                    m.charge = s.inviteCharge;
                } else {
                    m.charge = group.get("chargeCriteria").getAsDouble();
                }
                m.umId = String.valueOf(++nextId);
                m.userId = me.userId;
                m.mediaType = q.i("mediaType");
                m.mediaUrl = q.p("mediaUrl");
                m.voiceUrl = q.p("voiceUrl");
                m.title = q.p("title");
                m.content = q.p("content");
                m.chargeActivityName = group.get("activityName").getAsString();
                m.create_time = now();
                media.put(m.umId, m);
                return ok(null);
            }
            case "userMedia/list":
            case "userMediaE/listAll": {
                List<Media> found = new ArrayList<>();
                for (Media m : media.values())
                    if (api.equals("userMedia/list") ? m.userId == me.userId : m.servicerId == null || m.servicerId == me.userId) found.add(0, m);
                JsonObject o = new JsonObject();
                o.add("content", GSON.toJsonTree(page(found, q.i("page") - 1, q.i("rowsPrePage"))));
                return ok(o);
            }
            case "userMedia/detail":
            case "userMediaE/detail": {
                Media m = media.get(q.p("umId"));
                return m == null ? reply(1, "作品不存在", null) : ok(m);
            }
            case "userMedia/remove": {
                Media m = media.get(q.p("umId"));
                if (m == null || m.userId != me.userId) return reply(1, "作品不存在", null);
                media.remove(m.umId);
                return ok(null);
            }
            case "userMediaE/audit": {
                Media m = media.get(q.p("umId"));
                if (m == null) return reply(1, "作品不存在", null);
                Evaluation e = new Evaluation();
                e.eId = ++nextId;
                e.content = q.p("content");
                e.mediaUrl = q.p("voiceUrl");
                m.userMediaEvaluateList.add(0, e);
                m.servicerId = me.userId;
                m.auditStatus = 2;
                return ok(null);
            }
            case "userMediaE/update_audit":
            case "userMedia/setComment": {
                for (Media m : media.values())
                    for (Evaluation e : m.userMediaEvaluateList) {
                        if (e.eId != q.i("eId")) continue;
                        if (api.equals("userMediaE/update_audit")) {
                            e.content = q.p("content");
                            e.mediaUrl = q.p("voiceUrl");
                        } else {
                            e.attitude = q.i("attitude");
                            e.level = q.i("level");
                            e.recognition = q.i("recognition");
                            m.auditStatus = 3;
                        }
                        return ok(null);
                    }
                return reply(1, "评价不存在", null);
            }
            case "chat_log/listByCreateDate": {
                User other = byId(q.i("targetId"));
                if (other == null) return reply(1, "用户不存在", null);
                me.chatTarget = other.userId;
                List<JsonObject> talk = new ArrayList<>();
                for (Chat c : chats) {
                    if (!(c.from == me.userId && c.to == other.userId || c.from == other.userId && c.to == me.userId)) continue;
                    JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
                    o.addProperty("identityType", c.from == me.userId ? 1 : 0);
                    o.addProperty("reciverAvatar", other.avatar);
                    o.addProperty("servicerAvatar", me.avatar);
                    talk.add(0, o);
                }
                JsonObject o = new JsonObject();
                o.add("content", GSON.toJsonTree(page(talk, q.i("page") - 1, q.i("rows_pre_page"))));
                return ok(o);
            }
            default:
                return reply(404, "no such call: " + api, null).setResponseCode(404);
        }
    }

    static JsonObject detail(User u, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("avatar", u.avatar);
        o.addProperty("nickname", u.nickname);
        o.addProperty("birthday", u.birthday);
        o.addProperty("gender", u.gender);
        o.addProperty("servicerApplyStatus", u.servicerApplyStatus);
        o.addProperty("inviteCode", u.inviteCode);
        o.addProperty("roomImageUrl", u.roomImageUrl);
        o.addProperty("goldenBean", u.goldenBean);
        o.addProperty("followed", viewer.following.contains(u.userId) ? 1 : 0);
        int duration = mine(u).stream().mapToInt(l -> l.duration).sum();
        o.addProperty("duration", duration);
        JsonObject shows = new JsonObject();
        shows.add("content", GSON.toJsonTree(u.liveShowLogs));
        o.add("liveShowLogs", shows);
        JsonArray medals = new JsonArray();
        for (JsonObject m : seed.medals) if (m.get("duration").getAsInt() <= duration) medals.add(m);
        o.add("medalList", medals);
        return o;
    }

    static User byId(int id) {
        for (User u : users.values()) if (u.userId == id) return u;
        return null;
    }

    static User servicerByInvite(String code) {
        for (User u : users.values()) if (u.servicerApplyStatus == 1 && u.inviteCode != null && u.inviteCode.equals(code)) return u;
        return null;
    }

    static List<User> servicers(User me, String nickname) {
        return users.values().stream().filter(u -> u.servicerApplyStatus == 1 && u != me
                && u.nickname != null && u.nickname.contains(nickname == null ? "" : nickname)).collect(Collectors.toList());
    }

    static List<Log> mine(User u) {
        return logs.stream().filter(l -> l.userId == u.userId).collect(Collectors.toList());
    }

    static void addLog(Req q, String content, String genContent, int pType) {
        Log l = new Log();
        l.userId = q.me.userId;
        l.beginTime = q.p("beginTime");
        l.endTime = q.p("endTime");
        l.duration = q.i("duration");
        l.logContent = content;
        l.userGenContent = genContent;
        l.pType = pType;
        logs.add(l);
    }

    static Question question(String type, String pId) {
        for (Question x : seed.questions) if (x.pId.equals(pId) && (type == null || x.type.equals(type))) return x;
        return null;
    }

    static List<JsonObject> places(List<JsonObject> from, String level) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : from) {
            JsonObject o = new JsonObject();
            o.add(level + "Id", p.get(level + "Id"));
            o.add(level + "Name", p.get(level + "Name"));
            out.add(o);
        }
        return out;
    }

    static List<JsonObject> list(JsonObject o, String name) {
        List<JsonObject> out = new ArrayList<>();
        o.getAsJsonArray(name).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    static <T> List<T> page(List<T> all, int page, int rows) {
        int from = Math.max(0, page * rows);
        return from >= all.size() || rows <= 0 ? List.of() : all.subList(from, Math.min(all.size(), from + rows));
    }

    static Room room(User master) {
        return rooms.computeIfAbsent(master.userId, k -> {
            Room r = new Room();
            r.id = ++nextId;
            r.masterId = master.userId;
            return r;
        });
    }

    static Room roomById(String id) {
        for (Room r : rooms.values()) if (String.valueOf(r.id).equals(id)) return r;
        return null;
    }

    static void leaveRoom(User u) {
        Room room = u.roomId == null ? null : roomById(String.valueOf(u.roomId));
        if (room != null) room.viewers.remove(u.userId);
        u.roomId = null;
    }

    /** A room token the live-video stand-in reads: its policy names the room and the RTC user id. */
    static String rtcToken(int roomId, String rtcUser, String permission) {
        JsonObject p = new JsonObject();
        p.addProperty("appId", ACCESS_KEY);
        p.addProperty("roomName", String.valueOf(roomId));
        p.addProperty("userId", rtcUser);
        p.addProperty("expireAt", System.currentTimeMillis() / 1000 + 86400);
        p.addProperty("permission", permission);
        return sign(GSON.toJson(p));
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    // ---- the chat websocket ----

    static WebSocketListener chatSocket(User u) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                synchronized (Backend.class) {
                    sockets.computeIfAbsent(u.userId, k -> new ArrayList<>()).add(ws);
                }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                relay(u, text);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                synchronized (Backend.class) {
                    sockets.getOrDefault(u.userId, new ArrayList<>()).remove(ws);
                }
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                onClosed(ws, 1006, null);
            }
        };
    }

    /** Stores a WebSocketBean {content,url,transferType} for the chat log and passes it on to the sender's chat partner. */
    static synchronized void relay(User from, String text) {
        if (from.chatTarget == null) return;
        Chat c = GSON.fromJson(text, Chat.class);
        c.from = from.userId;
        c.to = from.chatTarget;
        c.create_time = now();
        chats.add(c);
        for (WebSocket ws : sockets.getOrDefault(c.to, List.of())) ws.send(GSON.toJson(c));
    }

    // ---- the Qiniu storage upload protocol ----

    static MockResponse formUpload(Req q) {
        Map<String, byte[]> form = q.multipart();
        String token = form.containsKey("token") ? new String(form.get("token"), UTF_8) : null;
        if (!validUploadToken(token)) return qiniu(401, Map.of("error", "bad token"));
        byte[] data = form.get("file");
        if (data == null) return qiniu(400, Map.of("error", "file is empty"));
        String key = form.containsKey("key") ? new String(form.get("key"), UTF_8) : hash(data);
        files.put(key, data);
        return qiniu(200, Map.of("key", key, "hash", hash(data)));
    }

    /** mkblk/<blockSize> and bput/<ctx>/<offset> collect a block's chunks; mkfile/<size>/key/<b64>/... joins the blocks. */
    static MockResponse blockUpload(Req q, String[] seg) throws IOException {
        String auth = q.raw.getHeader("Authorization");
        if (auth == null || !validUploadToken(auth.replaceFirst("^UpToken ", ""))) return qiniu(401, Map.of("error", "bad token"));
        if (seg[0].equals("mkfile")) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (String ctx : new String(q.body, UTF_8).split(",")) {
                ByteArrayOutputStream block = blocks.remove(ctx);
                if (block == null) return qiniu(701, Map.of("error", "unknown ctx " + ctx));
                block.writeTo(file);
            }
            if (file.size() != Long.parseLong(seg[1])) return qiniu(400, Map.of("error", "size mismatch"));
            String key = hash(file.toByteArray());
            // Only a key pair is read from the segments after the size; other pairs that Qiniu's
            // mkfile accepts, such as mimeType or x: user variables, are skipped, so the media
            // host later serves a type guessed from the key's name instead.
            for (int i = 2; i + 1 < seg.length; i += 2) if (seg[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), UTF_8);
            files.put(key, file.toByteArray());
            return qiniu(200, Map.of("key", key, "hash", hash(file.toByteArray())));
        }
        ByteArrayOutputStream block = seg[0].equals("mkblk") ? new ByteArrayOutputStream() : blocks.remove(seg[1]);
        if (block == null || seg[0].equals("bput") && block.size() != Integer.parseInt(seg[2]))
            return qiniu(701, Map.of("error", "bad block context or offset"));
        block.write(q.body);
        String ctx = "ctx" + (++nextId);
        blocks.put(ctx, block);
        CRC32 crc = new CRC32();
        crc.update(q.body);
        return qiniu(200, Map.of("ctx", ctx, "checksum", hash(q.body), "crc32", crc.getValue(), "offset", block.size(), "host", base));
    }

    static MockResponse qiniu(int status, Map<String, ?> body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json")
                .setHeader("X-Reqid", "standin" + (++nextId)).setBody(GSON.toJson(body));
    }

    static boolean validUploadToken(String token) {
        try {
            // Only the signature and the deadline are checked, and the policy's scope is never
            // compared with the upload key, whereas Qiniu refuses an upload outside the token's
            // scope. A null token, one without three colon-separated parts, or a policy that is
            // not JSON or has no deadline throws inside the try and gives false.
            String policy = new String(Base64.getUrlDecoder().decode(token.split(":")[2]), UTF_8);
            return token.equals(sign(policy))
                    && JsonParser.parseString(policy).getAsJsonObject().get("deadline").getAsLong() > System.currentTimeMillis() / 1000;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static String sign(String policyJson) {
        try {
            String policy = Base64.getUrlEncoder().encodeToString(policyJson.getBytes(UTF_8));
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(UTF_8), "HmacSHA1"));
            return ACCESS_KEY + ":" + Base64.getUrlEncoder().encodeToString(mac.doFinal(policy.getBytes(UTF_8))) + ":" + policy;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hash(byte[] data) {
        try {
            // The hash here is the bare SHA-1 in URL-safe Base64 without padding. Qiniu's hash is
            // its etag, which for data up to 4 MB encodes a 0x16 byte followed by the SHA-1, and
            // for larger data hashes the SHA-1s of each 4 MB block, so values here never equal
            // Qiniu's.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(java.security.MessageDigest.getInstance("SHA-1").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the reading SDK's hosts ----

    static MockResponse sdk(Req q, String call) throws IOException {
        if (call.startsWith("books/")) {
            Book b = book(call.replaceAll("\\D", ""));
            return b == null ? reply(404, "no such book", null).setResponseCode(404) : bytes(q.raw, "application/zip", bookZip(b));
        }
        switch (call.replaceFirst("^client/book/query/.*", "client/book/query")) {
            case "client/app/getLicense":
                licenceCalls.add(q.url);
                return sdkReply(70001, "invalid QR code", null);
            case "client/login/license":
                licenceCalls.add(q.url);
                return sdkReply(70001, "invalid license", null);
            case "client/book/query": {
                Book b = book(call.substring(call.lastIndexOf('/') + 1));
                if (b == null) return sdkReply(4004, "book not found", null);
                JsonObject o = new JsonObject();
                o.addProperty("bookId", b.bookId);
                o.addProperty("name", b.name);
                o.addProperty("timestamp", b.timestamp);
                o.addProperty("resourceDownloadURL", base + "/sdk/books/" + b.bookId + ".zip");
                return sdkReply(0, "ok", o);
            }
            case "client/book/bookFingerData": {
                Book b = book(q.p("bookId"));
                return b == null ? sdkReply(4004, "book not found", null) : sdkReply(0, "ok", finger(b));
            }
            case "client/recogn/listBookRepoPriority": {
                Book b = book(q.p("bookId"));
                if (b == null) return sdkReply(4004, "book not found", null);
                List<JsonObject> repos = new ArrayList<>(b.repos);
                Integer chosen = bookRepos.get(q.p("openId") + "/" + b.bookId);
                if (chosen != null) repos.sort(Comparator.comparing(r -> r.get("id").getAsInt() != chosen));
                return sdkReply(0, "ok", repos);
            }
            case "client/recogn/updateBookRepo": {
                Book b = book(q.p("bookId"));
                if (b == null || b.repos.stream().noneMatch(r -> r.get("id").getAsString().equals(q.p("repoId"))))
                    return sdkReply(4004, "no such resource library", null);
                bookRepos.put(q.p("openId") + "/" + b.bookId, q.i("repoId"));
                return sdkReply(0, "ok", null);
            }
            case "client/record/book":
            case "cloud/user/book/saveReason":
                sdkRecords.add(q.json);
                return sdkReply(0, "ok", call.startsWith("cloud") ? q.json : null);
            case "client/userFeedBack": {
                JsonObject o = new JsonObject();
                q.multipart().forEach((k, v) -> o.addProperty(k, k.equals("image") ? v.length + " bytes" : new String(v, UTF_8)));
                sdkRecords.add(o);
                return sdkReply(0, "ok", null);
            }
            case "client/device/edgeconfig":
                return sdkReply(0, "ok", seed.edgeConfig);
            case "client/device/deviceConfigParameters":
                return sdkReply(0, "ok", seed.deviceConfig);
            case "client/app/commonOperatingConfig":
                return sdkReply(0, "ok", seed.commonConfig);
            case "client/app/version/check": {
                JsonObject o = seed.sdkVersion.deepCopy();
                o.addProperty("hasNew", !o.get("version").getAsString().equals(q.p("version")));
                return sdkReply(0, "ok", o);
            }
            case "brs/recognize": {
                // stand-in for the recognition engine: each frame shows the next page of the first seeded book
                if (!q.multipart().containsKey("image")) return sdkReply(1, "no image", null);
                Book b = seed.books.get(0);
                JsonObject book = new JsonObject();
                book.addProperty("bookId", b.bookId);
                book.addProperty("securityId", b.securityId);
                book.addProperty("bookName", b.name);
                book.addProperty("extraData", "{}");
                JsonObject data = new JsonObject();
                data.add("page", b.pages.get(recognized++ % b.pages.size()));
                data.add("book", book);
                data.add("similarBooks", new JsonArray());
                JsonObject brs = new JsonObject();
                brs.add("data", data);
                JsonObject o = new JsonObject();
                o.add("brs", brs);
                return sdkReply(0, "ok", o);
            }
            default:
                return sdkReply(404, "no such call: " + call, null).setResponseCode(404);
        }
    }

    static Book book(String id) {
        for (Book b : seed.books) if (String.valueOf(b.bookId).equals(id) || b.securityId.equals(id)) return b;
        return null;
    }

    static JsonObject finger(Book b) {
        JsonObject o = b.finger.deepCopy();
        o.addProperty("bookId", b.bookId);
        o.addProperty("timestamp", b.timestamp);
        return o;
    }

    /** The book's resources in a folder named by its id: audio.json (page audios), finger.json (finger data) and the sound files they name. */
    static byte[] bookZip(Book b) throws IOException {
        JsonObject audio = new JsonObject();
        audio.addProperty("timestamp", b.timestamp);
        JsonArray pages = new JsonArray();
        for (JsonObject p : b.pages) {
            JsonObject a = p.getAsJsonObject("audios").deepCopy();
            a.add("pageId", p.get("pageId"));
            pages.add(a);
        }
        audio.add("pages", pages);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put("audio.json", GSON.toJson(audio).getBytes(UTF_8));
            entries.put("finger.json", GSON.toJson(finger(b)).getBytes(UTF_8));
            Matcher m = Pattern.compile("\"fileName\":\"([^\"]+)\"").matcher(GSON.toJson(b));
            while (m.find()) entries.put(m.group(1), wav());
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(b.bookId + "/" + e.getKey());
                entry.setTime(b.timestamp * 1000); // the same bytes on every request: the downloader fetches ranges
                zip.putNextEntry(entry);
                zip.write(e.getValue());
            }
        }
        return out.toByteArray();
    }

    static MockResponse sdkReply(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(m));
    }

    // ---- replies and requests ----

    static MockResponse ok(Object data) {
        return reply(0, "成功", data);
    }

    static MockResponse reply(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("isok", code == 0);
        m.put("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(m));
    }

    /** Serves bytes, honouring "Range: bytes=a-b" (the SDK's book downloader asks for parts). */
    static MockResponse bytes(RecordedRequest r, String type, byte[] data) {
        MockResponse res = new MockResponse().setHeader("Content-Type", type == null ? "application/octet-stream" : type)
                .setHeader("Accept-Ranges", "bytes");
        // Only a single bytes=a-b or bytes=a- range is honoured; a suffix range such as
        // bytes=-100, or a list of ranges, fails the match and gets the whole body with status
        // 200, where HTTP servers that support them answer 206. Example: 1000 bytes with
        // bytes=900-2000 give 206, Content-Range bytes 900-999/1000 and 100 bytes of body.
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(r.getHeader("Range") == null ? "" : r.getHeader("Range"));
        if (!m.matches()) return res.setBody(new Buffer().write(data));
        int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(m.group(2)));
        return res.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + data.length)
                .setBody(new Buffer().write(data, from, Math.max(0, to - from + 1)));
    }

    static MockResponse html(String path) {
        String title = path.contains("userDeal") ? "用户协议" : "隐私政策";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<!DOCTYPE html><html><head>"
                + "<meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + "<p>This page is served by the local stand-in server in place of the real document.</p></body></html>");
    }

    /** A small JPEG in one colour picked from the name (placeholder images, video frames). */
    static byte[] jpeg(String name) {
        try {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setColor(new Color(name.hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Half a second of a 440 Hz tone as 8 kHz 16-bit mono WAV (placeholder question and book audio). */
    static byte[] wav() {
        int n = 4000;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(ISO_8859_1)).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / 8000) * 8000));
        return b.array();
    }

    static final class Req {
        final RecordedRequest raw;
        final HttpUrl url;
        final byte[] body;
        JsonObject json;
        User me;

        Req(RecordedRequest raw, HttpUrl url) {
            this.raw = raw;
            this.url = url;
            this.body = raw.getBody().readByteArray();
            String text = new String(body, UTF_8).trim();
            if (text.startsWith("{")) json = JsonParser.parseString(text).getAsJsonObject();
        }

        /** A query parameter or, for POSTs, a key of the JSON body (strings and numbers alike). */
        String p(String key) {
            String v = url.queryParameter(key);
            if (v == null && json != null && json.has(key) && !json.get(key).isJsonNull()) v = json.get(key).getAsString();
            return v;
        }

        int i(String key) {
            String v = p(key);
            return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
        }

        /** multipart/form-data fields by name (the Qiniu form upload, the SDK's image and feedback posts). */
        Map<String, byte[]> multipart() {
            Map<String, byte[]> parts = new LinkedHashMap<>();
            String type = raw.getHeader("Content-Type");
            if (type == null || !type.contains("boundary=")) return parts;
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("[ ;]name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
                if (name.find()) parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1));
            }
            return parts;
        }
    }
}
