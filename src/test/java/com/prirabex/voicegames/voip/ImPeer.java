/*
 * Acts as the second user in IM tests through a raw socket to the IM server. Frames are
 * single-line JSON objects ended by a newline, and their "t" field gives the frame type. The
 * constructor logs in and blocks until login_ok, so a new ImPeer is ready to send and await. The
 * static helpers register phone accounts through AccountApi and poll the Robolectric main looper
 * for the app's broadcasts.
 */
package com.prirabex.voicegames.voip;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirabex.voicegames.net.utils.MyCrptyUtils;
import com.prirabex.voicegames.webapi.AccountApi;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** The other user in an IM test: a plain socket client of the IM server, speaking its line protocol. */
public class ImPeer {

    private final Socket socket;
    private final BufferedReader in;
    private final Writer out;

    /** connects and logs in */
    public ImPeer(int port, long uid, String password) throws IOException {
        socket = new Socket("127.0.0.1", port);
        // A 10 s read timeout makes await fail with a SocketTimeoutException instead of hanging
        // when an expected frame never comes.
        socket.setSoTimeout(10000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        JsonObject login = frame("login");
        login.addProperty("uid", String.valueOf(uid));
        // The password is sent as the MD5 from MyCrptyUtils, not in plain form.
        login.addProperty("pwd", MyCrptyUtils.MD5(password));
        login.addProperty("openid", "");
        send(login);
        // Any frames the server sends before login_ok are read and dropped.
        await("login_ok");
    }

    public static JsonObject frame(String type) {
        JsonObject f = new JsonObject();
        f.addProperty("t", type);
        return f;
    }

    public void send(JsonObject f) throws IOException {
        // Gson's JsonObject.toString gives compact one-line JSON and escapes newlines inside
        // strings, so the added newline is the only frame end.
        out.write(f + "\n");
        // OutputStreamWriter buffers, so without flush the frame might never reach the server.
        out.flush();
    }

    /** reads frames until one of the given type arrives */
    public JsonObject await(String type) throws IOException {
        while (true) {
            String line = in.readLine();
            if (line == null) {
                // readLine gives null once the server closes the stream; the message names the
                // frame type that never came.
                throw new IOException("closed before " + type);
            }
            JsonObject f = JsonParser.parseString(line).getAsJsonObject();
            // Frames of any other type are discarded, not kept, so a later await for one of them
            // will not see it. A frame without "t" fails here with a NullPointerException.
            if (type.equals(f.get("t").getAsString())) {
                return f;
            }
        }
    }

    public void close() throws IOException {
        socket.close();
    }

    /** registers a phone account through the app's web API wrapper; returns its id */
    public static long register(String mobile, String password) throws Exception {
        // Registration takes two calls: the first answers with a regcode, and the second sets the
        // password using that code.
        JsonObject code = data(AccountApi.getInstance().getRegistrationCode(mobile));
        JsonObject user = data(AccountApi.getInstance().registrationSetPassword(mobile, code.get("regcode").getAsString(), password));
        return user.get("id").getAsLong();
    }

    private static JsonObject data(String body) throws Exception {
        // Answers arrive URL-encoded, so the body is decoded before parsing, and only its "data"
        // object is returned.
        return JsonParser.parseString(URLDecoder.decode(body, "UTF-8")).getAsJsonObject().getAsJsonObject("data");
    }

    /** idles the main looper until the app has sent a broadcast with this action */
    public static Intent awaitBroadcast(String action) throws InterruptedException {
        // At most 500 rounds with 20 ms sleeps, which is about 10 s of waiting plus looper time,
        // before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Searches every broadcast the application has sent so far, not only ones sent since
            // this call.
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    // One more idle lets receivers of the broadcast run before the caller inspects
                    // the state.
                    shadowOf(Looper.getMainLooper()).idle();
                    return intent;
                }
            }
            // Sleeping, not just idling, gives the app's network work off the main looper time to
            // answer.
            Thread.sleep(20);
        }
        throw new AssertionError("no broadcast " + action);
    }
}
