/*
 * Keeps one TCP connection to the IM server, exchanging newline-terminated JSON frames whose type
 * is in "t". UserLogin creates a Connection and a reader thread. That thread connects, writes the
 * login frame, starts a one-second heartbeat timer and turns every incoming frame into a broadcast
 * for this app, posted on the main thread. Outgoing frames go through a single sender thread in
 * call order. conn and loginStatus are shared by the caller, reader, timer and sender threads.
 * lose() lets only the first failure of the current connection close it and report it. rtp_start
 * is held back until startSound.
 */
package com.prirabex.voicegames.voip;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.net.utils.MyCrptyUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IM会话: 与IM服务器的TCP长连接(每行一个JSON对象)。
 * 请求由各方法发出, 服务器发来的每一帧由读线程转成应用监听的广播。
 */
public class ImSession {

    private static final String TAG = "ImSession";

    /** 登录应答超时 */
    private static final long LOGIN_TIMEOUT = 15000;
    /** 心跳间隔 */
    private static final long PING_INTERVAL = 30000;
    /** 心跳应答超时 */
    private static final long PONG_TIMEOUT = 10000;

    /**
     * Created on first use by GetInstance; the static methods also reach the session through it.
     */
    private static ImSession instance = null;

    /** 被踢下线后为true(不再触发断线重连), 手动登录成功后清除 */
    public boolean userKickOff = false;

    /** 0 未连接或失败, 1 连接中/等待登录应答, 2 在线 */
    private volatile int loginStatus = 0;
    /**
     * The current connection, or null. UserLogin, Close and lose replace it under the object lock,
     * and lose compares it by identity, so a reader or timer left from an older connection cannot
     * tear down a newer one.
     */
    private Connection conn = null;
    /** 按顺序发送, 不在调用线程上做网络操作 */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Last id handed out by SendMessage; read and written only under the object lock.
     */
    private long lastMsgId = 0;

    /** 声音通道是否已打开(startSound之后, stopSoundChannels之前) */
    private static boolean soundOpened = false;
    /** 声音通道打开前收到的rtp_start */
    private static Intent pendingRtpStart = null;

    /** 一次连接 */
    private class Connection {
        /**
         * A fresh, unconnected socket for each connection; readLoop connects it on the reader
         * thread.
         */
        final Socket socket = new Socket();
        /**
         * Stays null until readLoop has connected, and write silently drops every frame while it
         * is null.
         */
        volatile BufferedWriter out;
        volatile boolean closed = false;
        /**
         * A daemon timer, so it never keeps the process alive; Close and lose cancel it.
         */
        final Timer timer = new Timer(true);
        /**
         * Set on every received line; heartbeat compares it with PING_INTERVAL to decide when to
         * ping.
         */
        volatile long lastReceive = System.currentTimeMillis();
        /**
         * 0 while no ping awaits an answer, otherwise the time of the first unanswered ping.
         */
        volatile long pingSent = 0;
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot create two sessions.
     */
    public static synchronized ImSession GetInstance() {
        if (instance == null) {
            instance = new ImSession();
        }
        return instance;
    }

    public int GetLoginStatus() {
        return loginStatus;
    }

    /**
     * IM登录: 手机登录传密码(openId为空), 第三方登录传openId(密码为空)
     */
    public synchronized void UserLogin(final String uid, String password, String openId, final String ip, final int port) {
        // Stops any earlier connection first: its timer is cancelled and its socket closes after
        // the frames already queued for it.
        Close();
        final Connection c = new Connection();
        // Set before the reader starts, so frames sent right after UserLogin are queued for this
        // connection, though write drops them until the socket is connected.
        conn = c;
        // Stays 1 until login_ok sets 2, or a failure, a timeout or Close sets 0.
        loginStatus = 1;
        final JsonObject login = frame("login");
        login.addProperty("uid", uid);
        // An empty or null password is sent as an empty string; any other password is sent as its
        // MD5.
        login.addProperty("pwd", (password == null || password.length() == 0) ? "" : MyCrptyUtils.MD5(password));
        login.addProperty("openid", openId == null ? "" : openId);
        // Connecting happens on its own daemon thread, so UserLogin returns at once and never
        // blocks the caller on the network.
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(c, ip, port, login);
            }
        }, "ImSession-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public void LoginOut() {
        // Only sends the frame; status and connection stay as they are until Close or the server
        // ends them.
        send(frame("logout"));
    }

    /** 关闭连接, 不发任何广播 */
    public synchronized void Close() {
        final Connection c = conn;
        conn = null;
        loginStatus = 0;
        if (c != null) {
            // closed is set before the socket closes, so readLoop, which then fails in readLine,
            // returns without broadcasting transportfailed.
            c.closed = true;
            c.timer.cancel();
            // 排在已提交的发送之后关闭(LoginOut之后紧接Close)
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    closeSocket(c);
                }
            });
        }
    }

    public void Ping() {
        Connection c = conn;
        // Only the first unanswered ping records its time, so PONG_TIMEOUT counts from that ping
        // even if more are sent. Without a connection, send logs the frame and drops it.
        if (c != null && c.pingSent == 0) {
            c.pingSent = System.currentTimeMillis();
        }
        send(frame("ping"));
    }

    /**
     * 发送消息
     * @return 消息ID, 大于0表示已发出, 0表示未在线
     */
    public long SendMessage(String peerId, String content, String type) {
        // Only this request checks the online state; the other senders queue their frame whenever
        // a connection object exists.
        if (loginStatus != 2) {
            return 0;
        }
        long id;
        synchronized (this) {
            // The ids strictly increase even within one millisecond: two sends at clock 1000 give
            // 1000 and then 1001.
            id = Math.max(System.currentTimeMillis(), lastMsgId + 1);
            lastMsgId = id;
        }
        JsonObject f = frame("msg");
        f.addProperty("to", peerId);
        f.addProperty("id", id);
        f.addProperty("type", type);
        f.addProperty("content", content);
        send(f);
        return id;
    }

    /** 查询好友在线状态, ids以逗号分隔 */
    public void OnlineQuery(String ids) {
        JsonObject f = frame("online_query");
        f.addProperty("ids", ids);
        send(f);
    }

    /** 查询在线的随机用户 */
    public void PartyQuery() {
        send(frame("party_query"));
    }

    /** 注册随机匹配, sex为希望匹配的性别 */
    public void TalkRegist(String natServers, int sex) {
        // Only sex goes into the frame, as "want".
        JsonObject f = frame("talk_regist");
        f.addProperty("want", sex);
        send(f);
    }

    public void TalkLeave() {
        send(frame("talk_leave"));
    }

    /** reply: UserReceived / UserAlerting / UserBusy */
    public void TalkCallReply(int talkId, String reply) {
        JsonObject f = frame("talk_reply");
        f.addProperty("talkId", talkId);
        f.addProperty("reply", reply);
        send(f);
    }

    public void TalkHungup(int talkId) {
        JsonObject f = frame("talk_hangup");
        f.addProperty("talkId", talkId);
        send(f);
    }

    /** 本地停止语音 */
    public void TalkStopRtp() {
        // Nothing is sent to the server; this only tells the app's receivers to stop.
        broadcast(new Intent("im_rtp_stop"));
    }

    /** 好友呼叫 scene: 1 发现 2 好友 3 论坛 */
    public void NatRequest(String natServers, String peerId, int scene) {
        JsonObject f = frame("nat_request");
        f.addProperty("to", peerId);
        f.addProperty("scene", scene);
        send(f);
    }

    /** code: 0 接听, 1 拒绝, 2 忙 */
    public void NatReply(String natServers, int code) {
        JsonObject f = frame("nat_reply");
        f.addProperty("code", code);
        send(f);
    }

    public void NatStop() {
        send(frame("nat_stop"));
    }

    /** 连接已断开(或需要重连): 状态置0并发出transportfailed, 被踢下线后不再发出 */
    public static void onTransportFailed() {
        ImSession session = GetInstance();
        // The status drops to 0 even after a kick-off; only the broadcast is skipped.
        session.loginStatus = 0;
        if (session.userKickOff) {
            Log.i(TAG, "kicked off, no transportfailed");
            return;
        }
        broadcast(new Intent("transportfailed"));
    }

    /** 打开声音通道: 之前收到的rtp_start此时才发给服务 */
    public static void startSound() {
        Intent start;
        // The lock covers only the flag and the swap, and the held intent is broadcast outside it.
        synchronized (ImSession.class) {
            soundOpened = true;
            start = pendingRtpStart;
            pendingRtpStart = null;
        }
        if (start != null) {
            broadcast(start);
        }
    }

    /** 关闭声音通道 */
    public static void stopSoundChannels() {
        synchronized (ImSession.class) {
            soundOpened = false;
            // Dropping the held rtp_start means a later startSound cannot replay a stale one;
            // im_rtp_stop is broadcast either way.
            pendingRtpStart = null;
        }
        broadcast(new Intent("im_rtp_stop"));
    }

    private static JsonObject frame(String type) {
        JsonObject f = new JsonObject();
        f.addProperty("t", type);
        return f;
    }

    private void send(final JsonObject f) {
        // The connection is captured now, so a frame queued before Close still goes out on that
        // connection, ahead of the socket close that Close queues behind it.
        final Connection c = conn;
        if (c == null) {
            Log.w(TAG, "not connected, dropped: " + f.get("t").getAsString());
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                write(c, f);
            }
        });
    }

    private void write(Connection c, JsonObject f) {
        BufferedWriter out = c.out;
        // A write after the socket closed, or before readLoop created the writer, is skipped
        // without error.
        if (c.socket.isClosed() || out == null) {
            return;
        }
        try {
            out.write(f.toString());
            out.write('\n');
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "send failed: " + e);
            // Closing the socket makes the reader's readLine fail, so the failure is reported
            // once, through readLoop and lose.
            closeSocket(c);
        }
    }

    private static void closeSocket(Connection c) {
        try {
            c.socket.close();
        } catch (IOException e) {
            // 已关闭
        }
    }

    private void readLoop(final Connection c, String ip, int port, JsonObject login) {
        try {
            // Waits at most 10 s for the TCP connect; a timeout lands in the catch below like any
            // other failure.
            c.socket.connect(new InetSocketAddress(ip, port), 10000);
            c.out = new BufferedWriter(new OutputStreamWriter(c.socket.getOutputStream(), StandardCharsets.UTF_8));
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
            // The login frame is written straight from the reader thread as soon as the writer
            // exists, not through the sender queue.
            write(c, login);
            final long loginSent = System.currentTimeMillis();
            // The heartbeat runs every second, starting after one second; loginSent fixes the
            // moment the login timeout counts from.
            c.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    heartbeat(c, loginSent);
                }
            }, 1000, 1000);
            String line;
            while ((line = in.readLine()) != null) {
                c.lastReceive = System.currentTimeMillis();
                // Any incoming line, not just pong, counts as an answer to an outstanding ping.
                c.pingSent = 0;
                // Lines that arrive after Close or lose are read but never dispatched.
                if (c.closed) {
                    return;
                }
                // A line that is not a JSON object, or a frame missing a field that onFrame reads
                // with get(), throws here and is handled below as a transport failure.
                onFrame(c, JsonParser.parseString(line).getAsJsonObject());
            }
            // End of stream from the server takes the same failure path as an error.
            throw new IOException("closed by server");
        } catch (Exception e) {
            // A connection already closed by Close or lose ends silently; its ending is expected
            // or has already been reported.
            if (c.closed) {
                return;
            }
            Log.e(TAG, "transport failed: " + e);
            // lose is true only for the current, still-open connection, so a stale reader never
            // reports.
            if (lose(c)) {
                onTransportFailed();
            }
        }
    }

    /** 登录超时, 心跳发送与应答超时 */
    private void heartbeat(Connection c, long loginSent) {
        long now = System.currentTimeMillis();
        if (c.closed) {
            return;
        }
        // Checks run in order: the login timeout, then the pong timeout, then the ping. Example: a
        // login sent at 0 with no answer fails at the first tick after 15000 and broadcasts
        // imloginfailed with errpwd "0".
        if (loginStatus == 1 && now - loginSent > LOGIN_TIMEOUT) {
            if (lose(c)) {
                Intent failed = new Intent("imloginfailed");
                failed.putExtra("errmsg", "登录超时");
                failed.putExtra("errpwd", "0");
                broadcast(failed);
            }
        } else if (c.pingSent > 0 && now - c.pingSent > PONG_TIMEOUT) {
            Log.e(TAG, "heartbeat timeout");
            if (lose(c)) {
                onTransportFailed();
            }
        } else if (loginStatus == 2 && c.pingSent == 0 && now - c.lastReceive > PING_INTERVAL) {
            Ping();
        }
    }

    /** 当前连接断开: 关闭并置状态0, 不是当前连接时返回false */
    private synchronized boolean lose(Connection c) {
        // Returns false when the connection was already replaced or closed, so of two paths that
        // notice the same failure only the first broadcasts.
        if (conn != c || c.closed) {
            return false;
        }
        conn = null;
        loginStatus = 0;
        c.closed = true;
        c.timer.cancel();
        closeSocket(c);
        return true;
    }

    private void onFrame(Connection c, JsonObject f) {
        String t = f.get("t").getAsString();
        Intent intent = null;
        if ("login_ok".equals(t)) {
            // Being kicked off ends here: a successful login clears the flag, so later transport
            // failures are broadcast again.
            loginStatus = 2;
            userKickOff = false;
            intent = new Intent("imloginok");
        } else if ("login_fail".equals(t)) {
            // The broadcast is skipped if the connection was already lost; errmsg and errpwd
            // become empty strings when the server leaves them out.
            if (lose(c)) {
                intent = new Intent("imloginfailed");
                intent.putExtra("errmsg", str(f, "errmsg"));
                intent.putExtra("errpwd", str(f, "errpwd"));
            }
        } else if ("kickoff".equals(t)) {
            // Set before lose, so every onTransportFailed from now on stays silent until the next
            // login_ok.
            userKickOff = true;
            if (lose(c)) {
                intent = new Intent("imkickoff");
                intent.putExtra("reason", str(f, "reason"));
            }
        } else if ("pong".equals(t)) {
            // lastReceive/pingSent已更新
        } else if ("msg".equals(t)) {
            intent = new Intent("talkrecvmsg");
            intent.putExtra("BuddyName", str(f, "from"));
            // id, tick and isFriend are read with get(), so a msg frame without them throws and
            // readLoop treats it as a transport failure.
            intent.putExtra("MsgID", f.get("id").getAsLong());
            intent.putExtra("MsgType", str(f, "type"));
            // Incoming content is Base64 text in the frame and is handed on as the decoded UTF-8
            // string.
            intent.putExtra("Content", new String(Base64.decode(str(f, "content"), Base64.DEFAULT), StandardCharsets.UTF_8));
            intent.putExtra("Tick", f.get("tick").getAsInt());
            intent.putExtra("IsFriend", f.get("isFriend").getAsInt());
        } else if ("msg_failed".equals(t)) {
            intent = new Intent("talksendmsgfailed");
            // The failed message id is passed on as a string here, while talkrecvmsg carries MsgID
            // as a long.
            intent.putExtra("msgid", str(f, "id"));
            intent.putExtra("peerid", str(f, "peer"));
        } else if ("online".equals(t)) {
            intent = new Intent("onlinequery");
            intent.putExtra("friends", str(f, "friends"));
        } else if ("party".equals(t)) {
            intent = new Intent("partyquery");
            intent.putExtra("friends", str(f, "friends"));
        } else if ("talk_regist_ok".equals(t)) {
            intent = new Intent("talkregistok");
        } else if ("talk_regist_fail".equals(t)) {
            intent = new Intent("talkregistfailed");
        } else if ("talk_query".equals(t)) {
            intent = new Intent("talkquery");
            intent.putExtra("usercount", f.get("usercount").getAsInt());
        } else if ("talk_call".equals(t)) {
            intent = new Intent("talkrecvcall");
            intent.putExtra("BuddyName", str(f, "peer"));
            intent.putExtra("TalkID", f.get("talkId").getAsInt());
            intent.putExtra("UserTip", f.get("userTip").getAsInt());
            intent.putExtra("NatIP", str(f, "natIp"));
            intent.putExtra("NatPort", f.get("natPort").getAsInt());
            intent.putExtra("KeyValue", f.get("keyValue").getAsInt());
            intent.putExtra("ProxyPort", f.get("proxyPort").getAsInt());
        } else if ("talk_clear".equals(t)) {
            intent = new Intent("talkclearcall");
            intent.putExtra("TalkID", f.get("talkId").getAsInt());
        } else if ("rtp_start".equals(t)) {
            Intent start = new Intent("im_rtp_start");
            start.putExtra("ip", str(f, "ip"));
            start.putExtra("port", f.get("port").getAsInt());
            start.putExtra("proxyPort", f.get("proxyPort").getAsInt());
            start.putExtra("keyValue", f.get("keyValue").getAsInt());
            synchronized (ImSession.class) {
                // Only the latest rtp_start is held; a second one arriving before startSound
                // replaces the first.
                if (soundOpened) {
                    intent = start;
                } else {
                    pendingRtpStart = start;
                }
            }
        } else if ("rtp_stop".equals(t)) {
            intent = new Intent("im_rtp_stop");
        } else if ("nat_request".equals(t)) {
            intent = new Intent("natrequest");
            intent.putExtra("peerid", str(f, "from"));
        } else if ("nat_reply".equals(t)) {
            intent = new Intent("natreply");
            intent.putExtra("result", str(f, "result"));
        } else if ("nat_stop".equals(t)) {
            intent = new Intent("natstop");
        } else {
            Log.w(TAG, "unknown frame: " + f);
        }
        if (intent != null) {
            broadcast(intent);
        }
    }

    private static String str(JsonObject f, String key) {
        // A missing key or a JSON null gives an empty string; any other value gives its string
        // form, so a number 5 becomes "5".
        return f.has(key) && !f.get(key).isJsonNull() ? f.get(key).getAsString() : "";
    }

    /** 在主线程上按顺序发出广播 */
    private static void broadcast(final Intent intent) {
        final Context context = AppContext.getInstance().getApplication();
        // Limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        // All broadcasts post to the single main looper queue, so they reach the receivers in the
        // order the frames arrived.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
