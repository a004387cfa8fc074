/*
 * Stand-in for org.webrtc.webrtcdemo.MediaEngine, the WebRTC voice engine of the calls (its native
 * library is not available here). It keeps the settings it is given and whether it is started;
 * it does no audio and sends nothing.
 */
package org.webrtc.webrtcdemo;

import android.content.Context;
import android.util.Log;

public class MediaEngine {

    private static final String TAG = "MediaEngine";

    /** Codecs the engine offers, by index. */
    private static final String[] AUDIO_CODECS = { "ISAC", "PCMU", "PCMA", "iLBC" };

    private String remoteIp;
    private int remotePort;
    private int keyValue;
    private boolean audioEnabled;
    private int audioTxPort;
    private int audioRxPort;
    private boolean debugging;
    private boolean ec;
    private boolean agc;
    private boolean ns;
    private int audioCodec;

    private boolean started;
    private boolean disposed;

    public MediaEngine(Context context) {
    }

    /** port is the relay (proxy) port; keyValue identifies the call to it. */
    public void setRemoteIp(String ip, int port, int keyValue) {
        this.remoteIp = ip;
        this.remotePort = port;
        this.keyValue = keyValue;
    }

    public void setAudio(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setAudioTxPort(int port) {
        this.audioTxPort = port;
    }

    public void setAudioRxPort(int port) {
        this.audioRxPort = port;
    }

    public void setDebuging(boolean debugging) {
        this.debugging = debugging;
    }

    public void setEc(boolean ec) {
        this.ec = ec;
    }

    public void setAgc(boolean agc) {
        this.agc = agc;
    }

    public void setNs(boolean ns) {
        this.ns = ns;
    }

    public int getIsacIndex() {
        for (int i = 0; i < AUDIO_CODECS.length; i++) {
            if ("ISAC".equals(AUDIO_CODECS[i])) {
                return i;
            }
        }
        return -1;
    }

    public void setAudioCodec(int codecIndex) {
        this.audioCodec = codecIndex;
    }

    /**
     * Unlike the WebRTC demo engine, which starts sending and receiving voice here, this stub only
     * sets started and logs the stored settings, so no audio is captured, played or sent.
     */
    public void start() {
        started = true;
        Log.i(TAG, "start codec " + audioCodec + " to " + remoteIp + ":" + remotePort
                + " tx " + audioTxPort + " rx " + audioRxPort + " audio " + audioEnabled);
    }

    public void stop() {
        started = false;
        Log.i(TAG, "stop");
    }

    public void dispose() {
        stop();
        disposed = true;
    }
}
