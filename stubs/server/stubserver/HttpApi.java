// Stand-in for the app's web API server: one POST URL whose form field `service` names the method (form or
// multipart upload), answers URL-encoded JSON {"ret","msg","data"}, and serves the uploaded files by GET.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

class HttpApi implements HttpHandler {

    /** 拒绝请求：ret 为错误码，msg 给用户看 */
    static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Store store;
    private final StubServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    HttpApi(Store store, StubServer server) {
        this.store = store;
        this.server = server;
        synchronized (store) {
            // System faces are generated as solid-colour 96x96 PNGs kept in store.files, so
            // Dic.GetFaces lists only these two unless other faces/ entries are added.
            store.files.put("faces/male/1.png", png(new Color(70, 130, 200)));
            store.files.put("faces/female/1.png", png(new Color(220, 110, 150)));
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] file;
                synchronized (store) {
                    file = path.startsWith("/files/") ? store.files.get(path.substring(7)) : null;
                }
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
            }
            Map<String, String> p = new HashMap<>();
            byte[] file = null;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                file = multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
            } else {
                for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) {
                        p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + server.httpPort) + "/";
            Map<String, Object> reply = new LinkedHashMap<>();
            try {
                Object data = call(p.get("service") == null ? "" : p.get("service"), p, file, base);
                reply.put("ret", "200");
                reply.put("msg", "ok");
                reply.put("data", data);
            } catch (Refused r) {
                reply.put("ret", String.valueOf(r.code));
                reply.put("msg", r.getMessage());
            }
            send(ex, 200, URLEncoder.encode(gson.toJson(reply), "UTF-8").getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, new byte[0]);
        }
    }

    private Object call(String service, Map<String, String> p, byte[] file, String base) throws Refused {
        List<Map<String, Object>> online = new ArrayList<>();
        Object data;
        synchronized (store) {
            data = compute(service, p, file, base, online);
        }
        // 在线状态由 IM 服务给出（不在 store 锁内询问）
        for (Map<String, Object> f : online) {
            f.put("online", server.im.isOnline((Long) f.get("friendId")) ? 1 : 0);
        }
        return data;
    }

    private Object compute(String service, Map<String, String> p, byte[] file, String base,
                           List<Map<String, Object>> online) throws Refused {
        long now = System.currentTimeMillis();
        String mobile = p.get("mobileNum");
        Store.User u;
        switch (service) {
            // ---------- 账号 ----------
            case "Passport.RegCode":
                need(mobile);
                if (byMobile(mobile) != null) throw new Refused(2, "该手机号已注册");
                // No text message is sent: newCode keeps the code under reg:mobile, puts the
                // message text in store.sms, and the code itself comes back in the reply.
                return m("regcode", newCode("reg", mobile));
            case "Passport.FindPassword":
                need(mobile);
                if (byMobile(mobile) == null) throw new Refused(2, "该手机号未注册");
                return m("regcode", newCode("find", mobile));
            case "Passport.RegisterByMobile":
                need(mobile, p.get("password"));
                if (byMobile(mobile) != null) throw new Refused(2, "该手机号已注册");
                checkCode("reg", mobile, p.get("registrationCode"));
                u = newUser(p);
                u.mobile = mobile;
                u.pwdMd5 = p.get("password");
                return info(u);
            case "Passport.SetPassByFind":
                u = byMobile(mobile);
                if (u == null) throw new Refused(2, "该手机号未注册");
                need(p.get("newPassword"));
                checkCode("find", mobile, p.get("registrationCode"));
                u.pwdMd5 = p.get("newPassword");
                return m();
            case "Passport.SetPassBySelf":
                u = user(p);
                need(p.get("oldPassword"), p.get("newPassword"));
                if (!p.get("oldPassword").equals(u.pwdMd5)) throw new Refused(3, "原密码错误");
                if (p.get("oldPassword").equals(p.get("newPassword"))) throw new Refused(4, "新密码不能与原密码相同");
                u.pwdMd5 = p.get("newPassword");
                return m();
            case "Passport.LoginMobile":
                u = byMobile(mobile);
                if (u == null) throw new Refused(2, "该手机号未注册");
                if (u.pwdMd5 == null || !u.pwdMd5.equals(p.get("password"))) throw new Refused(700, "密码错误");
                return login(u);
            case "Passport.LoginThird":
                for (Store.User x : store.users.values()) {
                    if (x.openid != null && x.openid.equals(p.get("openid")) && x.openType == num(p, "type")) {
                        return login(x);
                    }
                }
                throw new Refused(404, "该账号未注册");
            case "Passport.RegisterByThird":
                need(p.get("openid"));
                for (Store.User x : store.users.values()) {
                    if (p.get("openid").equals(x.openid) && x.openType == num(p, "type")) throw new Refused(6, "该账号已注册");
                }
                u = newUser(p);
                u.openid = p.get("openid");
                u.openType = (int) num(p, "type");
                u.nick = dec(p.get("nickName"));
                u.sex = (int) num(p, "gender");
                u.birth = p.get("birthday");
                u.status = 9;
                return info(u);
            case "Passport.updateMobile":
                u = user(p);
                if (u.pwdMd5 == null || !u.pwdMd5.equals(p.get("password"))) throw new Refused(3, "密码错误");
                need(p.get("newPhone"));
                if (byMobile(p.get("newPhone")) != null) throw new Refused(5, "该手机号已被使用");
                return m("regcode", newCode("bind", p.get("newPhone")));
            case "Passport.bindMobile":
                u = user(p);
                if (byMobile(p.get("newPhone")) != null) throw new Refused(5, "该手机号已被使用");
                checkCode("bind", p.get("newPhone"), p.get("code"));
                u.mobile = p.get("newPhone");
                return m();
            case "Passport.MobileSet":
                user(p);
                need(p.get("phone"));
                if (byMobile(p.get("phone")) != null) throw new Refused(5, "该手机号已被使用");
                return m("regcode", newCode("set", p.get("phone")));
            case "Passport.MobileFinish":
                u = user(p);
                need(p.get("password"));
                if (byMobile(p.get("phone")) != null) throw new Refused(5, "该手机号已被使用");
                checkCode("set", p.get("phone"), p.get("checkNum"));
                u.mobile = p.get("phone");
                u.pwdMd5 = p.get("password");
                return m();
            case "Passport.Version":
                // isUpdate is fixed at 0, so this stub never tells a client to update, whatever
                // version it runs.
                return m("ver", store.version[0], "desc", store.version[1], "url", store.version[2],
                        "md5", store.version[3], "isUpdate", 0);
            // ---------- 用户 ----------
            case "User.ModifyInfo":
                u = user(p);
                if (p.containsKey("userName")) u.nick = dec(p.get("userName")).trim();
                if (p.containsKey("gender")) u.sex = (int) num(p, "gender");
                if (p.containsKey("birthday") && !p.get("birthday").isEmpty()) u.birth = p.get("birthday");
                if (p.containsKey("smallImg")) u.face = p.get("smallImg");
                if (p.containsKey("strange")) u.strange = (int) num(p, "strange");
                if (!empty(u.nick) && p.containsKey("gender")) u.status = 9;
                return m();
            case "User.GetInfo":
            case "User.GetInfoExtend": {
                List<Object> users = new ArrayList<>();
                for (String id : p.getOrDefault("userIds", "").split(",")) {
                    Store.User x = id.trim().matches("\\d+") ? store.users.get(Long.parseLong(id.trim())) : null;
                    if (x != null) {
                        users.add(service.equals("User.GetInfo") ? info(x)
                                : m("id", x.id, "nick", x.nick, "sex", x.sex, "face", x.face, "type", x.type));
                    }
                }
                if (users.isEmpty()) throw new Refused(3, "用户不存在");
                return m("users", users);
            }
            case "User.RestSet":
                u = user(p);
                u.restStatus = (int) num(p, "status");
                u.restTime = p.get("content");
                return m();
            case "User.pushSettings": {
                u = user(p);
                String[] s = u.pushSettings.split(",");
                int t = (int) num(p, "type");
                if (t < 0 || t >= s.length) throw new Refused(1, "参数错误");
                s[t] = String.valueOf(num(p, "state"));
                u.pushSettings = String.join(",", s);
                return m();
            }
            case "User.FeedBack":
                user(p);
                if (empty(p.get("message"))) throw new Refused(1, "反馈内容不能为空");
                store.logs.add("feedback " + p.get("userId") + " " + dec(p.get("contact")) + ": " + dec(p.get("message")));
                return m();
            case "Report.Add":
                user(p);
                store.logs.add("report " + p.get("userId") + " -> " + p.get("friendId") + " type " + p.get("type")
                        + " target " + p.get("targetId") + ": " + dec(p.get("message")));
                return m();
            case "Stat.Find1":
            case "Stat.Find2":
                store.logs.add(service + " " + p);
                return m();
            case "User.MsgGet":
                // No messages are ever kept by this stub, so the list is always empty.
                return m("msgs", new ArrayList<>());
            case "Encryption.encrypt":
                need(p.get("usseridType"));
                // This stub only Base64-encodes the text it is given; nothing is encrypted.
                return m("output", Base64.getEncoder().encodeToString(p.get("usseridType").getBytes(StandardCharsets.UTF_8)));
            // ---------- 字典 ----------
            case "Dic.GetServers":
                return m("servers", list(m("ip", "127.0.0.1", "port", server.imPort, "type", 1, "ping", "")),
                        "nat", list(m("ip", "127.0.0.1", "port", server.natPort, "type", 2, "ping", "")));
            case "Dic.GetFaces": {
                List<Object> faces = new ArrayList<>();
                for (String name : store.files.keySet()) {
                    if (name.startsWith("faces/")) faces.add(m("desc", "", "file", base + "files/" + name));
                }
                return m("faces", faces);
            }
            case "Dic.GetLevels": {
                List<Object> levels = new ArrayList<>();
                int[] max = {10, 30, 60, 100, 200, 400, 800, 1500, 3000, 6000, 12000, 25000};
                String[] names = {"陌生人", "大头娃娃", "小鼻安儿", "小道消息", "熟人", "闺蜜", "哥们", "密友", "知己", "挚友", "发小", "一生一起走的麻吉"};
                for (int i = 0; i < max.length; i++) {
                    levels.add(m("id", i, "min", i == 0 ? 0 : max[i - 1] + 1, "max", max[i], "add_count", 0, "describe", names[i]));
                }
                return m("obj", levels);
            }
            case "Dic.GetMusics":
                // No music is offered by this stub; the list is always empty.
                return m("obj", new ArrayList<>());
            // ---------- 好友 ----------
            case "User.GetFriends": {
                u = user(p);
                long fid = num(p, "friendId");
                List<Map<String, Object>> all = new ArrayList<>();
                for (Store.Friend f : store.friends.getOrDefault(u.id, new HashMap<>()).values()) {
                    if (fid != 0 ? f.fid == fid : f.change > num(p, "time")) all.add(friend(f));
                }
                if (fid != 0 && all.isEmpty()) throw new Refused(4, "对方不是您的好友");
                int size = (int) Math.max(1, num(p, "pageNumber"));
                int from = (int) Math.max(0, (num(p, "pageNo") - 1) * size);
                List<Map<String, Object>> page = new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
                online.addAll(page);
                return m("count", all.size(), "friends", page);
            }
            case "Friend.FriendAdd": {
                u = user(p);
                Store.User f = store.users.get(num(p, "friendId"));
                if (f == null) throw new Refused(3, "对方用户不存在");
                if (f.id == u.id) throw new Refused(5, "不能添加自己为好友");
                if (!store.isFriend(u.id, f.id) && store.friendIds(u.id).size() >= 200) throw new Refused(4, "好友数量已达上限");
                link(u.id, f.id, now);
                link(f.id, u.id, now);
                Map<String, Object> rec = friend(store.friends.get(u.id).get(f.id));
                online.add(rec);
                return m("friends", list(rec));
            }
            case "Friend.FriendDel":
                u = user(p);
                if (!store.isFriend(u.id, num(p, "friendId"))) throw new Refused(4, "对方不是您的好友");
                store.friends.get(u.id).remove(num(p, "friendId"));
                if (store.friends.containsKey(num(p, "friendId"))) store.friends.get(num(p, "friendId")).remove(u.id);
                return m();
            case "Friend.FriendMemo":
            case "Friend.FriendMemoDesc": {
                Store.Friend f = myFriend(p);
                boolean memo = service.equals("Friend.FriendMemo");
                String text = dec(p.get(memo ? "memo" : "memoDesc"));
                if (text.length() > (memo ? 10 : 30)) throw new Refused(4, memo ? "备注最多10个字" : "描述最多30个字");
                if (memo) f.memo = text;
                else f.memoDesc = text;
                f.change = now;
                return m();
            }
            case "Friend.FriendUpdateTime": {
                Store.Friend f = myFriend(p);
                Store.Friend back = store.friends.getOrDefault(f.fid, new HashMap<>()).get(f.uid);
                for (Store.Friend x : back == null ? list(f) : list(f, back)) {
                    x.callTime = time(now, "yyyy-MM-dd HH:mm:ss");
                    x.cdrTime += num(p, "talkTime");
                    x.change = now;
                }
                return m();
            }
            // ---------- 论坛 ----------
            case "bbs.getForumList": {
                List<Object> forums = new ArrayList<>();
                for (Store.Forum f : store.forums) {
                    int count = 0;
                    for (Store.Post x : store.posts.values()) if (x.forumId == f.id) count++;
                    if ((num(p, "time") <= 0 || f.sortkey > num(p, "time")) && forums.size() < num(p, "number")) {
                        forums.add(m("id", f.id, "name", f.name, "description", f.description, "bbses", count, "sortkey", f.sortkey));
                    }
                }
                return m("list", forums);
            }
            case "bbs.getThreadList": {
                long uid = num(p, "userId"), t = num(p, "time");
                int type = (int) num(p, "type"), forum = (int) num(p, "forumId");
                List<Store.Post> posts = new ArrayList<>(store.posts.values());
                posts.sort((a, b) -> Long.compare(b.sortkey, a.sortkey));
                List<Object> out = new ArrayList<>();
                for (Store.Post x : posts) {
                    boolean match = type == 2 ? x.userid == uid : type == 3 ? store.favorites.contains(uid + ":" + x.id)
                            : (type == 0 || x.digest == 1) && (forum == 0 || x.forumId == forum);
                    if (match && (t <= 0 || x.sortkey < t) && out.size() < num(p, "number")) out.add(post(x));
                }
                List<Object> adv = new ArrayList<>();
                for (Store.Banner b : store.banners) {
                    adv.add(m("advType", b.type, "advUrl", b.url, "advTitle", b.title, "advImage", b.image));
                }
                return m("menu", m("replynum", unread(uid), "advVisiable", adv.isEmpty() ? 0 : 1, "advList", adv), "list", out);
            }
            case "Bbs.getThreadData": {
                Store.Post x = post(p, "bbsId");
                long uid = num(p, "userId");
                x.click++;
                List<Object> floors = new ArrayList<>();
                for (Store.Reply r : store.replies.values()) {
                    if (r.bbsid == x.id && r.parent == 0 && r.sortkey > num(p, "time") && floors.size() < num(p, "number")) {
                        floors.add(floor(r));
                    }
                }
                return m("bbs", post(x), "islike", store.likes.contains(uid + ":" + x.id) ? 1 : 0,
                        "isfavorite", store.favorites.contains(uid + ":" + x.id) ? 1 : 0, "reply", floors);
            }
            case "Bbs.GetReplyData": {
                Store.Reply f = store.replies.get((int) num(p, "floorId"));
                if (f == null || f.parent != 0 || f.bbsid != num(p, "replyId")) throw new Refused(3, "该回复已被删除");
                List<Object> child = new ArrayList<>();
                for (Store.Reply r : store.replies.values()) {
                    if (r.parent == f.id && r.sortkey > num(p, "time") && child.size() < num(p, "number")) child.add(reply(r));
                }
                return m("reply", num(p, "status") == 1 ? reply(f) : null, "child", child);
            }
            case "Bbs.GetOwnReplys": {
                long uid = num(p, "userId"), last = num(p, "lastid");
                List<Store.Reply> rs = new ArrayList<>(store.replies.values());
                java.util.Collections.reverse(rs);
                List<Object> out = new ArrayList<>();
                for (Store.Reply r : rs) {
                    if (r.objid != uid || r.uid == uid || (last > 0 && r.id >= last) || out.size() >= num(p, "number")) continue;
                    Store.Post x = store.posts.get(r.bbsid);
                    Store.Reply f = r.parent == 0 ? r : store.replies.get(r.parent);
                    Store.User a = store.users.get(r.uid);
                    out.add(m("id", r.bbsid, "floorid", r.id, "title", x == null ? "" : x.title, "nick", a == null ? "" : a.nick,
                            "size", r.size, "replyid", f == null ? 0 : f.id, "face", a == null ? "" : a.face,
                            "content", r.content, "uid", r.uid, "sex", a == null ? 0 : a.sex, "read", r.readByObj ? 2 : 1,
                            "lastno", r.id, "time", r.time));
                    r.readByObj = true;
                }
                return out;
            }
            case "Bbs.GetReplyCount":
                return m("count", unread(num(p, "userId")));
            case "Bbs.ReplyDel": {
                u = user(p);
                int id = (int) num(p, "id");
                if ("bbs".equals(p.get("type"))) {
                    Store.Post x = post(p, "id");
                    if (x.userid != u.id && u.method != 101) throw new Refused(5, "只能删除自己的帖子");
                    store.posts.remove(id);
                    store.replies.values().removeIf(r -> r.bbsid == id);
                } else {
                    Store.Reply r = store.replies.get(id);
                    if (r == null) throw new Refused(3, "该回复已被删除");
                    if (r.uid != u.id && u.method != 101) throw new Refused(5, "只能删除自己的回复");
                    store.replies.values().removeIf(x -> x.id == id || x.parent == id);
                }
                return m();
            }
            case "Favorite.Add":
            case "Favorite.Del": {
                u = user(p);
                Store.Post x = post(p, "bbsId");
                if (service.equals("Favorite.Add")) store.favorites.add(u.id + ":" + x.id);
                else store.favorites.remove(u.id + ":" + x.id);
                return m();
            }
            case "Bbs.Like": {
                u = user(p);
                Store.Post x = post(p, "bbsId");
                if (!store.likes.add(u.id + ":" + x.id)) throw new Refused(6, "您已经赞过了");
                x.like++;
                return m("like", x.like);
            }
            // ---------- 上传 ----------
            case "User.ModifySign":
            case "User.Upload":
            case "Bbs.Post":
            case "Bbs.Reply":
            case "Bbs.ReplyFloor":
                return upload(service, p, file, base, now);
            default:
                throw new Refused(400, "不支持的接口: " + service);
        }
    }

    private Object upload(String service, Map<String, String> p, byte[] file, String base, long now) throws Refused {
        String id = p.containsKey("id") ? p.get("id") : p.get("userid");
        String sign = p.get("Signature");
        String token = System.getProperty("voicegames.token", "");
        if (sign == null || !sign.equalsIgnoreCase(md5(token + p.get("timestamp") + p.get("nonce") + id))) {
            throw new Refused(403, "签名错误");
        }
        if (file == null || file.length == 0) throw new Refused(1, "没有上传文件");
        p.put("userId", id);
        Store.User u = user(p);
        String name = UUID.randomUUID().toString().replace("-", "") + ".g729";
        String url = base + "files/" + name;
        if (service.equals("Bbs.Reply") || service.equals("Bbs.ReplyFloor")) {
            Store.Post x = post(p, "bbsid");
            int parent = (int) num(p, "replyid");
            Store.Reply f = store.replies.get(parent);
            if (parent != 0 && (f == null || f.parent != 0)) throw new Refused(3, "该回复已被删除");
            store.files.put(name, file);
            Store.Reply r = new Store.Reply();
            r.id = store.nextReplyId++;
            r.bbsid = x.id;
            r.parent = parent;
            r.uid = u.id;
            r.objid = num(p, "objid");
            r.objnick = p.get("objnick");
            r.content = url;
            r.time = now / 1000;
            r.sortkey = store.nextSortkey++;
            r.readByObj = r.objid == u.id;
            r.size = seconds(file);
            store.replies.put(r.id, r);
            List<Object> out = new ArrayList<>();
            for (Store.Reply y : store.replies.values()) {
                boolean mine = parent == 0 ? y.bbsid == x.id && y.parent == 0 : y.parent == parent;
                // 楼中回复经 Bbs.Reply 时返回该楼全部回复，其余只返回 lastid 之后的
                boolean fresh = (service.equals("Bbs.Reply") && parent != 0) || y.id > num(p, "lastid");
                if (mine && fresh) out.add(parent == 0 ? floor(y) : reply(y));
            }
            return out;
        }
        store.files.put(name, file);
        switch (service) {
            case "User.ModifySign":
                u.sign = url;
                u.signTime = time(now, "yyyy-MM-dd HH:mm:ss");
                for (Map<Long, Store.Friend> fs : store.friends.values()) {
                    if (fs.containsKey(u.id)) fs.get(u.id).change = now;
                }
                return m("url", url);
            case "User.Upload":
                return m("url", url, "recorderLenth", seconds(file));
            default: {
                Store.Forum forum = null;
                for (Store.Forum f : store.forums) if (f.id == num(p, "forumID")) forum = f;
                if (forum == null) throw new Refused(3, "版块不存在");
                Store.Post x = new Store.Post();
                x.id = store.nextPostId++;
                x.forumId = forum.id;
                x.userid = u.id;
                x.title = dec(p.get("title"));
                x.content = url;
                x.size = seconds(file);
                x.time = now / 1000;
                x.sortkey = store.nextSortkey++;
                store.posts.put(x.id, x);
                return m();
            }
        }
    }

    /** 语音时长(秒)：录音文件每秒 1900 字节 */
    private static int seconds(byte[] file) {
        return (int) Math.round(file.length / 1900.0);
    }

    // ---------- 记录 -> JSON ----------

    private Map<String, Object> info(Store.User u) {
        return m("id", u.id, "uuId", u.udid, "nick", u.nick, "pushSettings", u.pushSettings, "userOpenId", u.openid,
                "userMobile", u.mobile, "face", u.face, "sign", u.sign, "reg", u.reg, "last", u.last,
                "loginCount", u.loginCount, "sex", u.sex, "area", "", "birth", u.birth, "status", u.status,
                "type", u.type, "signTime", u.signTime, "cdrTime", u.cdrTime, "strange", u.strange,
                "method", u.method, "restTime", u.restTime, "restStatus", u.restStatus);
    }

    private Map<String, Object> friend(Store.Friend f) {
        Store.User u = store.users.get(f.fid);
        return m("friendId", f.fid, "nick", u.nick, "face", u.face, "area", "", "reg", u.reg, "last", u.last,
                "online", 0, "sign", u.sign, "birth", u.birth, "sex", u.sex, "friendMemo", f.memo,
                "friendMemoDesc", f.memoDesc, "friendTime", f.change, "friendAddTime", f.addTime,
                "signTime", u.signTime, "friendCallTime", f.callTime, "cdrTime", f.cdrTime, "change", f.change,
                "loginCount", u.loginCount, "friendCount", store.friendIds(u.id).size(), "type", u.type);
    }

    private Map<String, Object> post(Store.Post x) {
        Store.User u = store.users.get(x.userid);
        return m("id", x.id, "title", x.title, "content", x.content, "nick", u == null ? "" : u.nick,
                "sex", u == null ? 0 : u.sex, "face", u == null ? "" : u.face, "type", u == null ? 0 : u.type,
                "userid", x.userid, "click", x.click, "like", x.like, "sortkey", x.sortkey, "time", x.time,
                "size", x.size, "sticky", x.sticky, "digest", x.digest);
    }

    private Map<String, Object> reply(Store.Reply r) {
        Store.User u = store.users.get(r.uid);
        return m("id", r.id, "bbsid", r.bbsid, "content", r.content, "nick", u == null ? "" : u.nick,
                "time", r.time, "sortkey", r.sortkey, "objnick", r.objnick, "objid", r.objid, "size", r.size,
                "uid", r.uid, "sex", u == null ? 0 : u.sex, "face", u == null ? "" : u.face, "read", r.readByObj ? 2 : 1);
    }

    private Map<String, Object> floor(Store.Reply f) {
        Map<String, Object> m = reply(f);
        List<Object> child = new ArrayList<>();
        for (Store.Reply r : store.replies.values()) if (r.parent == f.id) child.add(reply(r));
        m.put("child", child);
        return m;
    }

    // ---------- 状态操作 ----------

    private Store.User byMobile(String mobile) {
        for (Store.User u : store.users.values()) if (mobile != null && mobile.equals(u.mobile)) return u;
        return null;
    }

    private Store.User user(Map<String, String> p) throws Refused {
        Store.User u = store.users.get(num(p, "userId"));
        if (u == null) throw new Refused(2, "用户不存在");
        return u;
    }

    private Store.Post post(Map<String, String> p, String name) throws Refused {
        Store.Post x = store.posts.get((int) num(p, name));
        if (x == null) throw new Refused(3, "该帖子已被删除");
        return x;
    }

    private Store.Friend myFriend(Map<String, String> p) throws Refused {
        Store.Friend f = store.friends.getOrDefault(user(p).id, new HashMap<>()).get(num(p, "friendId"));
        if (f == null) throw new Refused(4, "对方不是您的好友");
        return f;
    }

    private Store.User newUser(Map<String, String> p) {
        Store.User u = new Store.User();
        u.id = store.nextUserId++;
        u.udid = p.get("udid");
        u.nick = "";
        u.face = "";
        u.sign = "";
        u.type = 1;
        u.reg = time(System.currentTimeMillis(), "yyyy-MM-dd");
        store.users.put(u.id, u);
        return u;
    }

    private Map<String, Object> login(Store.User u) {
        u.loginCount++;
        u.last = time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        return info(u);
    }

    private void link(long uid, long fid, long now) {
        Map<Long, Store.Friend> fs = store.friends.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        if (!fs.containsKey(fid)) {
            Store.Friend f = new Store.Friend();
            f.uid = uid;
            f.fid = fid;
            // 客户端按 yyyy-M-d HH:mm:ss 读"相识于"时间
            f.addTime = time(now, "yyyy-MM-dd HH:mm:ss");
            f.callTime = time(now, "yyyy-MM-dd HH:mm:ss");
            f.change = now;
            fs.put(fid, f);
        }
    }

    private int unread(long uid) {
        int n = 0;
        for (Store.Reply r : store.replies.values()) if (r.objid == uid && !r.readByObj) n++;
        return n;
    }

    private String newCode(String purpose, String phone) {
        String code = String.format("%05d", random.nextInt(100000));
        store.codes.put(purpose + ":" + phone, code);
        store.sms.put(phone, "您的验证码为" + code + "，十分钟内有效，请勿泄露。");
        return code;
    }

    private void checkCode(String purpose, String phone, String code) throws Refused {
        if (code == null || !code.equals(store.codes.get(purpose + ":" + phone))) throw new Refused(3, "验证码错误");
        store.codes.remove(purpose + ":" + phone);
    }

    // ---------- 小工具 ----------

    private static void need(String... values) throws Refused {
        for (String v : values) if (empty(v)) throw new Refused(1, "参数错误");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static long num(Map<String, String> p, String name) {
        try {
            return Long.parseLong(p.get(name).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** 客户端先 URLEncoder 过的文字再解一次 */
    private static String dec(String s) {
        try {
            return s == null ? "" : URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String time(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        return new ArrayList<>(java.util.Arrays.asList(items));
    }

    /** multipart/form-data：文字字段放进 p，返回名为 file 的文件内容 */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary.replace("\"", "")))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (headers.contains("filename=")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** 系统头像：一张纯色图 */
    private static byte[] png(Color color) {
        try {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
