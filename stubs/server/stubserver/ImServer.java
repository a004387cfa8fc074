// Stand-in for the app's IM server (login, messages, talk matching, call signalling) and the UDP echo on the
// NAT port + 1. One JSON object a line over TCP, as voip.ImSession speaks it; accounts come from the shared Store.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ImServer {

    /** How long a friend call (NatRequest) may ring before the server ends it. */
    public long callTimeoutMs = 50000;

    private final Store store;
    private int port;
    private int natPort;
    private ServerSocket serverSocket;
    private DatagramSocket echoSocket;
    private ScheduledExecutorService timers;
    private final Random random = new Random();

    private final Map<Long, Client> online = new HashMap<>();
    /** messages for users who were offline, by receiver */
    private final Map<Long, List<JsonObject>> queued = new HashMap<>();
    /** users registered for a talk: uid -> wanted sex (0/1, anything else: either) */
    private final Map<Long, Integer> registered = new LinkedHashMap<>();
    private final Map<Integer, Talk> talks = new HashMap<>();
    private final Map<Long, Talk> talkOf = new HashMap<>();
    private final Map<Long, NatCall> natOf = new HashMap<>();
    /** friend calls rung to a user who is already in a call, by callee: that user's app answers them (busy) */
    private final Map<Long, NatCall> ringingBusy = new HashMap<>();
    private int nextTalkId = 1;
    private final List<Client> clients = new ArrayList<>();

    private static class Talk {
        int id, key;
        long a, b;
        boolean receivedA, receivedB;

        long other(long uid) {
            return uid == a ? b : a;
        }
    }

    private static class NatCall {
        long caller, callee;
        int key;
        boolean answered;
        ScheduledFuture<?> timeout;

        long other(long uid) {
            return uid == caller ? callee : caller;
        }
    }

    private class Client implements Runnable {
        final Socket socket;
        final BufferedWriter out;
        long uid;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        }

        synchronized void send(JsonObject f) {
            try {
                out.write(f.toString());
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    handle(this, JsonParser.parseString(line).getAsJsonObject());
                }
            } catch (Exception e) {
                // connection lost
            } finally {
                close();
                disconnected(this);
            }
        }
    }

    public ImServer(Store store, int port, int natPort) {
        this.store = store;
        this.port = port;
        this.natPort = natPort;
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket(port);
        port = serverSocket.getLocalPort();
        // the NAT ping (net.GetServerIp) sends to natPort + 1 and expects its packet back
        echoSocket = natPort == 0 ? new DatagramSocket() : new DatagramSocket(natPort + 1);
        natPort = echoSocket.getLocalPort() - 1;
        timers = Executors.newSingleThreadScheduledExecutor();
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "im-accept");
        accept.setDaemon(true);
        accept.start();
        Thread echo = new Thread(new Runnable() {
            @Override
            public void run() {
                echoLoop();
            }
        }, "nat-echo");
        echo.setDaemon(true);
        echo.start();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        echoSocket.close();
        timers.shutdownNow();
        List<Client> all;
        synchronized (this) {
            all = new ArrayList<>(clients);
        }
        for (Client c : all) {
            c.close();
        }
    }

    public int getPort() {
        return port;
    }

    public int getNatPort() {
        return natPort;
    }

    public synchronized boolean isOnline(long uid) {
        return online.containsKey(uid);
    }

    /** 断开该用户的连接，如同线路中断（服务端照常当作掉线处理） */
    public synchronized void drop(long uid) {
        Client c = online.get(uid);
        if (c != null) {
            c.close();
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Client c = new Client(serverSocket.accept());
                synchronized (this) {
                    clients.add(c);
                }
                Thread t = new Thread(c, "im-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void echoLoop() {
        byte[] buf = new byte[64];
        while (!echoSocket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                echoSocket.receive(p);
                echoSocket.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private static JsonObject frame(String type) {
        JsonObject f = new JsonObject();
        f.addProperty("t", type);
        return f;
    }

    private static String str(JsonObject f, String key) {
        return f.has(key) && !f.get(key).isJsonNull() ? f.get(key).getAsString() : "";
    }

    private static long parseId(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void sendTo(long uid, JsonObject f) {
        Client c = online.get(uid);
        if (c != null) {
            c.send(f);
        }
    }

    private synchronized void handle(Client c, JsonObject f) {
        String t = str(f, "t");
        if ("login".equals(t)) {
            login(c, f);
            return;
        }
        if ("ping".equals(t)) {
            c.send(frame("pong"));
            return;
        }
        if (c.uid == 0 || online.get(c.uid) != c) {
            if ("talk_regist".equals(t)) {
                c.send(frame("talk_regist_fail"));
            }
            return;
        }
        long uid = c.uid;
        switch (t) {
            case "logout":
                leaveAll(uid);
                online.remove(uid);
                c.uid = 0;
                break;
            case "msg":
                message(c, f);
                break;
            case "online_query": {
                StringBuilder sb = new StringBuilder();
                for (String id : str(f, "ids").split(",")) {
                    long fid = parseId(id);
                    if (fid > 0 && online.containsKey(fid)) {
                        sb.append(sb.length() > 0 ? "," : "").append(fid);
                    }
                }
                JsonObject r = frame("online");
                r.addProperty("friends", sb.toString());
                c.send(r);
                break;
            }
            case "party_query": {
                StringBuilder sb = new StringBuilder();
                int n = 0;
                for (long other : online.keySet()) {
                    if (other != uid && n < 6) {
                        sb.append(n++ > 0 ? "," : "").append(other);
                    }
                }
                JsonObject r = frame("party");
                r.addProperty("friends", sb.toString());
                c.send(r);
                break;
            }
            case "talk_regist":
                registered.put(uid, f.get("want").getAsInt());
                c.send(frame("talk_regist_ok"));
                JsonObject q = frame("talk_query");
                q.addProperty("usercount", registered.size());
                c.send(q);
                match(uid);
                break;
            case "talk_reply":
                talkReply(uid, f.get("talkId").getAsInt(), str(f, "reply"));
                break;
            case "talk_hangup": {
                Talk talk = talks.get(f.get("talkId").getAsInt());
                if (talk != null && (talk.a == uid || talk.b == uid)) {
                    endTalk(talk, uid, true);
                }
                break;
            }
            case "talk_leave":
                registered.remove(uid);
                if (talkOf.containsKey(uid)) {
                    endTalk(talkOf.get(uid), uid, true);
                }
                break;
            case "nat_request":
                natRequest(uid, parseId(str(f, "to")));
                break;
            case "nat_reply":
                natReply(uid, f.get("code").getAsInt());
                break;
            case "nat_stop":
                if (natOf.containsKey(uid)) {
                    endNat(natOf.get(uid), uid);
                }
                break;
            default:
                break;
        }
    }

    private void login(Client c, JsonObject f) {
        long uid = parseId(str(f, "uid"));
        String pwd = str(f, "pwd");
        String openid = str(f, "openid");
        Store.User u = store.user(uid);
        boolean ok = u != null && (pwd.length() > 0 ? pwd.equalsIgnoreCase(u.pwdMd5)
                : openid.length() > 0 && openid.equals(u.openid));
        if (!ok) {
            JsonObject r = frame("login_fail");
            r.addProperty("errmsg", u == null ? "用户不存在" : "密码错误,请重新登录");
            r.addProperty("errpwd", "1");
            c.send(r);
            return;
        }
        Client old = online.get(uid);
        if (old != null && old != c) {
            leaveAll(uid);
            // 在别处登录的踢下线不带原因（应用对空原因显示"已在其他设备上登录"，有原因的是封号）
            JsonObject k = frame("kickoff");
            old.send(k);
            old.uid = 0;
            old.close();
        }
        c.uid = uid;
        online.put(uid, c);
        c.send(frame("login_ok"));
        List<JsonObject> waiting = queued.remove(uid);
        if (waiting != null) {
            for (JsonObject m : waiting) {
                c.send(m);
            }
        }
    }

    private void message(Client c, JsonObject f) {
        long to = parseId(str(f, "to"));
        if (store.user(to) == null) {
            JsonObject r = frame("msg_failed");
            r.addProperty("id", f.get("id").getAsLong());
            r.addProperty("peer", str(f, "to"));
            c.send(r);
            return;
        }
        JsonObject m = frame("msg");
        m.addProperty("from", String.valueOf(c.uid));
        m.addProperty("id", f.get("id").getAsLong());
        m.addProperty("type", str(f, "type"));
        m.addProperty("content", str(f, "content"));
        m.addProperty("tick", System.currentTimeMillis() / 1000);
        m.addProperty("isFriend", store.isFriend(to, c.uid) ? 1 : 0);
        Client peer = online.get(to);
        if (peer != null) {
            peer.send(m);
        } else {
            queued.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
        }
    }

    private boolean busy(long uid) {
        return talkOf.containsKey(uid) || natOf.containsKey(uid);
    }

    private static boolean wants(int want, int sex) {
        return (want != 0 && want != 1) || want == sex;
    }

    /** pairs a newly registered user with a waiting one */
    private void match(long uid) {
        if (busy(uid)) {
            return;
        }
        Store.User me = store.user(uid);
        for (Map.Entry<Long, Integer> e : registered.entrySet()) {
            long other = e.getKey();
            Store.User them = store.user(other);
            if (other == uid || them == null || busy(other) || !online.containsKey(other)) {
                continue;
            }
            if (wants(registered.get(uid), them.sex) && wants(e.getValue(), me.sex)) {
                Talk talk = new Talk();
                talk.id = nextTalkId++;
                talk.key = random.nextInt(Integer.MAX_VALUE);
                talk.a = other;
                talk.b = uid;
                talks.put(talk.id, talk);
                talkOf.put(talk.a, talk);
                talkOf.put(talk.b, talk);
                sendTo(talk.a, talkCall(talk, talk.b));
                sendTo(talk.b, talkCall(talk, talk.a));
                return;
            }
        }
    }

    private JsonObject talkCall(Talk talk, long peer) {
        JsonObject f = frame("talk_call");
        f.addProperty("talkId", talk.id);
        f.addProperty("peer", String.valueOf(peer));
        f.addProperty("userTip", 0);
        f.addProperty("natIp", "127.0.0.1");
        f.addProperty("natPort", natPort);
        f.addProperty("proxyPort", natPort);
        f.addProperty("keyValue", talk.key);
        return f;
    }

    private JsonObject rtpStart(int key) {
        JsonObject f = frame("rtp_start");
        f.addProperty("ip", "127.0.0.1");
        f.addProperty("port", natPort);
        f.addProperty("proxyPort", natPort);
        f.addProperty("keyValue", key);
        return f;
    }

    private void talkReply(long uid, int talkId, String reply) {
        Talk talk = talks.get(talkId);
        if (talk == null || (talk.a != uid && talk.b != uid)) {
            return;
        }
        if ("UserReceived".equals(reply)) {
            if (talk.a == uid) {
                talk.receivedA = true;
            } else {
                talk.receivedB = true;
            }
            if (talk.receivedA && talk.receivedB) {
                sendTo(talk.a, rtpStart(talk.key));
                sendTo(talk.b, rtpStart(talk.key));
            }
        } else if ("UserBusy".equals(reply)) {
            endTalk(talk, uid, false);
        }
    }

    /** ends a talk; the other side gets talk_clear, and both rtp_stop once the audio had started */
    private void endTalk(Talk talk, long by, boolean stopRtp) {
        talks.remove(talk.id);
        talkOf.remove(talk.a);
        talkOf.remove(talk.b);
        JsonObject clear = frame("talk_clear");
        clear.addProperty("talkId", talk.id);
        sendTo(talk.other(by), clear);
        if (stopRtp && talk.receivedA && talk.receivedB) {
            sendTo(talk.a, frame("rtp_stop"));
            sendTo(talk.b, frame("rtp_stop"));
        }
    }

    private void natRequest(long uid, long to) {
        JsonObject r = frame("nat_reply");
        if (!online.containsKey(to)) {
            r.addProperty("result", "UserOffline");
            sendTo(uid, r);
            return;
        }
        if (busy(uid)) {
            r.addProperty("result", "RefusedByBusy");
            sendTo(uid, r);
            return;
        }
        final NatCall call = new NatCall();
        call.caller = uid;
        call.callee = to;
        call.key = random.nextInt(Integer.MAX_VALUE);
        natOf.put(uid, call);
        if (busy(to)) {
            // the callee is in a call: the request still rings there, and the callee's app answers busy
            ringingBusy.put(to, call);
        } else {
            natOf.put(to, call);
        }
        JsonObject req = frame("nat_request");
        req.addProperty("from", String.valueOf(uid));
        sendTo(to, req);
        call.timeout = timers.schedule(new Runnable() {
            @Override
            public void run() {
                natTimeout(call);
            }
        }, callTimeoutMs, TimeUnit.MILLISECONDS);
    }

    private synchronized void natTimeout(NatCall call) {
        if (call.answered || natOf.get(call.caller) != call) {
            return;
        }
        natOf.remove(call.caller);
        JsonObject r = frame("nat_reply");
        r.addProperty("result", "RefusedByTimeOut");
        sendTo(call.caller, r);
        if (!ringingBusy.remove(call.callee, call)) {
            natOf.remove(call.callee);
            sendTo(call.callee, frame("nat_stop"));
        }
    }

    private void natReply(long uid, int code) {
        NatCall rung = code == 2 ? ringingBusy.remove(uid) : null;
        if (rung != null) {
            // the busy answer of a user in a call to the call that rang meanwhile
            rung.timeout.cancel(false);
            natOf.remove(rung.caller);
            JsonObject r = frame("nat_reply");
            r.addProperty("result", "RefusedByBusy");
            sendTo(rung.caller, r);
            return;
        }
        NatCall call = natOf.get(uid);
        if (call == null || call.callee != uid || call.answered) {
            // a busy answer to a rung talk (the service replies NatReply when a phone call rings)
            Talk talk = talkOf.get(uid);
            if (talk != null && code != 0) {
                endTalk(talk, uid, false);
            }
            return;
        }
        call.timeout.cancel(false);
        JsonObject r = frame("nat_reply");
        if (code == 0) {
            call.answered = true;
            r.addProperty("result", "OK");
            sendTo(call.caller, r);
            sendTo(call.caller, rtpStart(call.key));
            sendTo(call.callee, rtpStart(call.key));
        } else {
            natOf.remove(call.caller);
            natOf.remove(call.callee);
            r.addProperty("result", code == 1 ? "RefusedByUser" : "RefusedByBusy");
            sendTo(call.caller, r);
        }
    }

    /** ends a friend call; the other party gets nat_stop, both rtp_stop once it was answered */
    private void endNat(NatCall call, long by) {
        natOf.remove(call.caller);
        if (call.timeout != null) {
            call.timeout.cancel(false);
        }
        if (ringingBusy.remove(call.callee, call)) {
            return;
        }
        natOf.remove(call.callee);
        sendTo(call.other(by), frame("nat_stop"));
        if (call.answered) {
            sendTo(call.caller, frame("rtp_stop"));
            sendTo(call.callee, frame("rtp_stop"));
        }
    }

    /** a user who leaves ends their calls and their place in the talk pool */
    private void leaveAll(long uid) {
        if (natOf.containsKey(uid)) {
            endNat(natOf.get(uid), uid);
        }
        if (talkOf.containsKey(uid)) {
            endTalk(talkOf.get(uid), uid, true);
        }
        registered.remove(uid);
    }

    private synchronized void disconnected(Client c) {
        clients.remove(c);
        if (c.uid != 0 && online.get(c.uid) == c) {
            leaveAll(c.uid);
            online.remove(c.uid);
        }
    }
}
