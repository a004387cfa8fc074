/*
 * Plays a file of 38-byte encoded frames on its own thread through an 8 kHz mono 16-bit AudioTrack
 * on the music stream. The constructor builds the track and buffers, and start() resets the
 * voice-call volume and launches run(). run() decodes frame by frame until the file ends or
 * unInitTrack clears the running flag. The listener gets 1 when playback begins, 2 when it ends
 * without a manual stop, and -1 when the file or the player cannot be used.
 */
package com.prirabex.voicegames.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.voip.iLBC;

import java.io.FileInputStream;
import java.io.InputStream;

public class MessageSoundTrack extends Thread {// 异步播放线程
    public static final String TAG = "MessageSoundTrack";

    protected MessageSoundManager.iMessageSoundCallBack m_trackdListener = null;
    /**
     * Receives the 320 decoded bytes (160 samples) for each 38-byte frame read into m_prewriteBuf.
     */
    protected byte[] m_pcmbuff = null;
    protected byte[] m_prewriteBuf = null;

    /**
     * Set only by unInitTrack, so a stop the caller asked for produces no end callback.
     */
    boolean m_isManualStop = false;
    protected String m_trackFilePath = null;
    InputStream m_inputStream = null;

    protected boolean m_keep_running = false;
    public boolean ThreadSuccessStop = true;
    iLBC m_jniSjbBase = null;// 解码器
    final int max_encoded_frame_len = 320;
    final int g729_codec_frame_len = 38;
    protected AudioTrack audioPlayer = null;

    public MessageSoundTrack() {
        setName("imst");
        try {
            m_keep_running = true;
            try {
                int nMinBufSize = AudioTrack.getMinBufferSize(8000,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                int nBufSize = nMinBufSize;
                String model = Build.MODEL;
                if (model == null || "".equals(model))
                    model = Build.BOARD;

                System.out.println("### Model= " + model);

                // If construction throws, audioPlayer stays null and run() still decodes but
                // writes nothing.
                audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
                        8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, nBufSize, AudioTrack.MODE_STREAM);

                System.out.println("Speaker player buffer len = " + nBufSize + " Min play buf="
                        + nMinBufSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
            m_pcmbuff = new byte[max_encoded_frame_len];
            m_prewriteBuf = new byte[g729_codec_frame_len];
        } catch (Exception e) {
            Log.i(TAG, "VoiceGame ### 22 ## Exception !!!!!!");
        }
    }

    void trackErrorBack(int errType) {
        ResetFreeeAudioTrack(true);
        ThreadSuccessStop = true;
        sendTackPayoutState(-1);
    }

    void sendTackPayoutState(int state) {
        if (m_trackdListener != null) {
            m_trackdListener.TrackEventActivated(MessageSoundTrack.this, state);
        }
    }

    public void start() {
        m_keep_running = true;
        initVolume();
        super.start();
    }

    public void run() {
        ThreadSuccessStop = false;
        // A path FileManager does not find is reported as -1 before anything is opened.
        if (!FileManager.checkDirIsExists(m_trackFilePath)) {
            trackErrorBack(-1);
            return;
        }
        if (audioPlayer != null) {
            // A track can be created yet left uninitialized, and that case is also reported as -1.
            if (audioPlayer.getState() != AudioTrack.STATE_INITIALIZED) {
                trackErrorBack(-1);
                return;
            }
        }
        try {
            sendTackPayoutState(1);
            int length = 0;
            m_inputStream = new FileInputStream(m_trackFilePath);
            System.gc();
            if (audioPlayer != null) {
                // Locked on the track because unInitTrack may stop and release it from another
                // thread.
                synchronized (audioPlayer) {
                    audioPlayer.play();
                }
            }
            m_jniSjbBase = new iLBC();
            m_jniSjbBase.DecoderInit();
            while (m_keep_running) {
                length = m_inputStream.read(m_prewriteBuf, 0, g729_codec_frame_len);
                // Any read shorter than a full 38-byte frame, end of file included, ends playback,
                // and a trailing partial frame is dropped.
                if (length <= 0 || !(length == g729_codec_frame_len)) {
                    break;
                }
                try {
                    m_jniSjbBase.Decoder20ms(m_prewriteBuf, m_pcmbuff);
                } catch (Exception e) {
                    Log.i(TAG, "VoiceGame ### 55 ## Exception !!!!!!");
                }
                // The flag is checked again here so that no frame is written after a stop request.
                if (audioPlayer != null && m_keep_running) {
                    audioPlayer.write(m_pcmbuff, 0, max_encoded_frame_len);
                }
            }
            ResetFreeeAudioTrack(true);
            ThreadSuccessStop = true;
            if (!m_isManualStop) {
                sendTackPayoutState(2);
            }
        } catch (Exception e) {
            m_keep_running = false;
            ResetFreeeAudioTrack(true);
            ThreadSuccessStop = true;
            Log.i(TAG, "VoiceGame ### 33 ## Exception !!!!!!");
            // m_keep_running was just cleared, so this reduces to reporting 2 unless the stop was
            // manual.
            if (!m_keep_running && !m_isManualStop) {
                sendTackPayoutState(2);
            }
        } finally {
            if (m_inputStream != null) {
                try {
                    m_inputStream.close();
                } catch (Exception e) {
                }
                m_inputStream = null;
            }
            System.gc();
        }
        if (m_jniSjbBase != null)
            m_jniSjbBase.DecoderFree();
        m_jniSjbBase = null;
    }

    public void initVolume() {
        try {
            AudioManager audioMng = (AudioManager) AppContext.getInstance().getApplication()
                    .getSystemService(Context.AUDIO_SERVICE);
            int m_savedVolume = audioMng.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            // Writes the voice-call volume back at its current level with no flags, which leaves
            // it unchanged.
            audioMng.setStreamVolume(AudioManager.STREAM_VOICE_CALL, m_savedVolume, 0);
        } catch (Exception e) {
        }
    }

    void ResetFreeeAudioTrack(boolean isResetTackFile) {
        try {
            if (audioPlayer != null) {
                // Shares its lock with run()'s play call; the field is set to null so that later
                // writes and releases skip it.
                synchronized (audioPlayer) {
                    try {
                        audioPlayer.stop();
                        audioPlayer.release();
                    } catch (Exception e) {
                    }
                    audioPlayer = null;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "VoiceGame ### 44 ## Exception !!!!!!");
            audioPlayer = null;
        }
    }

    protected void unInitTrack() {
        // Does not join: run() sees the cleared flag at its next frame and closes the file itself
        // in its finally block.
        m_keep_running = false;
        m_isManualStop = true;
        ResetFreeeAudioTrack(true);
    }

}
