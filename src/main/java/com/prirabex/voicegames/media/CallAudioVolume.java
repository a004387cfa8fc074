/*
 * Wraps the system AudioManager in a lazily created singleton to switch voice output between the
 * loudspeaker and the earpiece, read the wired-headset state and put the audio mode back to
 * normal. The manager is fetched once, in the private constructor, from the application context,
 * and every later call goes through that one instance.
 */
package com.prirabex.voicegames.media;

import android.content.Context;
import android.media.AudioManager;

import com.prirabex.voicegames.AppContext;

public class CallAudioVolume {
    public static final String TAG = "CallAudioVolume";

    // /////////////////////////////////////////////////////////////////////
    // / 单件实体
    // /////////////////////////////////////////////////////////////////////
    private static CallAudioVolume instance = null;

    /**
     * Obtained once in the constructor; the null checks below cover the case where the service
     * lookup gave null.
     */
    public AudioManager m_audioManager = null;

    private CallAudioVolume() {
        m_audioManager = (AudioManager) AppContext.getInstance().getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
    }

    // 实例化接口
    public static CallAudioVolume Instance() {
        // Created on the first call and reused after that, so all callers share the same
        // AudioManager reference.
        if (instance == null) {
            instance = new CallAudioVolume();
        }
        return instance;
    }

    /**
     * 获取是否接入耳机
     */
    public boolean getCurrentEarphoneState() {
        boolean WiredState = false;
        if (m_audioManager.isWiredHeadsetOn()) {
            WiredState = true;
        }
        return WiredState;
    }

    /**
     * 设置扬声器
     *
     * @param SpeakOn
     *            true:打开扬声器. false:关闭扬声器.
     */
    public boolean setSpeakerState(boolean SpeakOn) {
        // Stays true when the manager is null, so false means only that one of the AudioManager
        // calls below threw.
        boolean address = true;
        try {
            if (m_audioManager != null) {
                if (SpeakOn) {
                    // Speaker path: normal mode, then the voice-call stream raised to its maximum
                    // level with no UI flags (0), then speakerphone on.
                    m_audioManager.setMode(AudioManager.MODE_NORMAL);
                    m_audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            m_audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                            0);
                    m_audioManager.setSpeakerphoneOn(true);
                } else {
                    // Earpiece: in-communication mode, with the voice-call volume written back at its
                    // current level, so it stays unchanged.
                    m_audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    m_audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            m_audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
                    m_audioManager.setSpeakerphoneOn(false);
                }
            }
        } catch (Exception e) {
            address = false;
        }
        return address;
    }

    /**
     * 恢复为普通音频模式
     */
    public void setModelReduction() {
        if (m_audioManager != null) {
            // Undoes the in-communication mode that setSpeakerState(false) sets; no volume or
            // speakerphone setting is touched.
            m_audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

}
