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
    /** uid -> (fid -> Friend) */
    final Map<Long, Map<Long, Friend>> friends = new HashMap<>();
    final List<Forum> forums = new ArrayList<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Reply> replies = new LinkedHashMap<>();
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
        String[][] seed = {{"吐槽", "说说心里话"}, {"开黑", "找人一起玩"}, {"直播", "听听大家的声音"}};
        for (int i = 0; i < seed.length; i++) {
            Forum f = new Forum();
            f.id = i + 1;
            f.name = seed[i][0];
            f.description = seed[i][1];
            f.sortkey = i + 1;
            forums.add(f);
        }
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
