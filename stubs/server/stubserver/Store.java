// Stand-in for the app's server: the state of the stand-in server (accounts, codes, friends, BBS, files),
// kept in memory and shared by its HTTP web API (HttpApi) and its IM side (ImServer).
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static class User {
        public long id;
        public String mobile, pwdMd5, openid, nick, face, sign, birth, udid;
        public int sex, status, type;
        public int openType, strange, restStatus, method, loginCount;
        public String restTime = "", pushSettings = "1,1,1", reg, last, signTime;
        public long cdrTime;
    }

    /** 好友关系 uid -> fid 的一方记录 */
    public static class Friend {
        public long uid, fid;
        public String memo = "", memoDesc = "", addTime, callTime;
        public long cdrTime, change;
    }

    public static class Forum {
        public int id;
        public String name, description;
        public long sortkey;
    }

    public static class Post {
        public int id, forumId, click, like, size, sticky, digest;
        public long userid, time, sortkey;
        public String title, content;
    }

    /** 论坛顶部广告条：type 0 网页(url 为网址)，1 帖子(url 为帖子 id) */
    public static class Banner {
        public int type;
        public String url, title, image;
    }

    /** parent == 0: 楼层(对帖子的回复)；否则为楼中回复 */
    public static class Reply {
        public int id, bbsid, parent, size;
        public long uid, objid, time, sortkey;
        public String objnick, content;
        public boolean readByObj;
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    long nextUserId = 100000001L;
    /** (用途/手机号) -> 验证码 */
    final Map<String, String> codes = new HashMap<>();
    /** 手机号 -> 发往该号码的最近一条短信（验证码短信；没有短信网关，由测试像系统那样投递给应用） */
    final Map<String, String> sms = new HashMap<>();
    /** uid -> (fid -> Friend) */
    final Map<Long, Map<Long, Friend>> friends = new HashMap<>();
    final List<Forum> forums = new ArrayList<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Reply> replies = new LinkedHashMap<>();
    final List<Banner> banners = new ArrayList<>();
    int nextPostId = 1, nextReplyId = 1;
    long nextSortkey = 1;
    /** "uid:bbsId" */
    final java.util.Set<String> favorites = new java.util.HashSet<>();
    final java.util.Set<String> likes = new java.util.HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** 反馈、举报、统计 */
    final List<String> logs = new ArrayList<>();
    /** 版本记录：ver, desc, url, md5 */
    final String[] version = {"1.0", "", "", ""};

    public Store() {
        // 与客户端内置的版块一致（BBs_Main_Activity 默认 1 连麦）
        String[][] seed = {{"连麦", "同道中人，马上call你"}, {"唱歌", "这里有我，为你转身"}, {"讲故事", "睡前故事，补补脑子"}, {"灌水", "随便吹牛，聊聊人生"}};
        for (int i = 0; i < seed.length; i++) {
            Forum f = new Forum();
            f.id = i + 1;
            f.name = seed[i][0];
            f.description = seed[i][1];
            f.sortkey = i + 1;
            forums.add(f);
        }
    }

    /** 发布新版本：安装包存为 files/name（下载地址 url），md5 为其摘要 */
    public synchronized void publishVersion(String ver, String desc, String name, byte[] apk, String url, String md5) {
        files.put(name, apk);
        version[0] = ver;
        version[1] = desc;
        version[2] = url;
        version[3] = md5;
    }

    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    public synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    /** 论坛的帖子、回复（按发布顺序），用于设置精华和查看服务器状态 */
    public synchronized Post post(int id) {
        return posts.get(id);
    }

    public synchronized List<Post> posts() {
        return new ArrayList<>(posts.values());
    }

    public synchronized List<Reply> replies() {
        return new ArrayList<>(replies.values());
    }

    public synchronized boolean isFavorite(long uid, int bbsId) {
        return favorites.contains(uid + ":" + bbsId);
    }

    /** 运营后台投放广告条 */
    public synchronized void addBanner(int type, String url, String title, String image) {
        Banner b = new Banner();
        b.type = type;
        b.url = url;
        b.title = title;
        b.image = image;
        banners.add(b);
    }

    public synchronized User user(long id) {
        return users.get(id);
    }

    public synchronized boolean isFriend(long uid, long fid) {
        Map<Long, Friend> m = friends.get(uid);
        return m != null && m.containsKey(fid);
    }

    public synchronized List<Long> friendIds(long uid) {
        Map<Long, Friend> m = friends.get(uid);
        return m == null ? new ArrayList<Long>() : new ArrayList<>(m.keySet());
    }
}
