/*
 * Owns at most one recorder thread and one playback thread at a time and hands the same callback
 * listener to both. Starting a recording first releases any earlier recorder, which waits for its
 * thread to end. It then opens the microphone on the caller's thread and only then starts the new
 * thread. Playback works the same way: the current track is stopped and dropped before a new one
 * starts.
 */
package com.prirabex.voicegames.media;

public class MessageSoundManager {
    public static final String TAG = "MessageSoundManager";

    public interface iMessageSoundCallBack {
        abstract void RecordEventActivated(MessageSoundRecord sender, boolean IsSucess);

        abstract void TrackEventActivated(MessageSoundTrack sender, int EventType);

        abstract void RecordTimerChange(MessageSoundRecord sender, long TimeLenght);
    }

    /**
     * Static, so it is shared by every manager. It is set before the recorder exists and cleared
     * on stop or when the recorder fails to start.
     */
    private static boolean currentIsRecordState = false;

    /**
     * Must be set before startRecord or playSoundByInternal, because it is assigned to each new
     * thread when that thread is created.
     */
    public iMessageSoundCallBack m_messageSoundListener = null;
    MessageSoundRecord m_soundRecord = null;
    MessageSoundTrack m_soundTrack = null;

    public static boolean getCurrentRecordingState() {
        return currentIsRecordState;
    }

    // //////////////////////////////录音部分///////////////////////////////////////////
    /**
     * 开始录音
     *
     * @param saveRecordFileName
     *            包含文件后缀名的全路径或者文件名称
     * @param RecordLen
     *            最大录制时间(单位：秒)
     */
    public boolean startRecord(String saveRecordFileName, int RecordLen) {
        boolean sucess = true;
        currentIsRecordState = true;
        synchronized (this) {
            if (m_soundRecord != null) {
                // unInitRecord joins the old thread, so this blocks until the previous recording
                // has closed its file.
                m_soundRecord.unInitRecord();
            }
            m_soundRecord = new MessageSoundRecord();
            try {
                m_soundRecord.initRecord();
            } catch (Exception e) {
                // The microphone is busy or the recorder failed to start: nothing is recorded.
                m_soundRecord.unInitRecord();
                currentIsRecordState = false;
                return false;
            }
            m_soundRecord.setRecordName(saveRecordFileName, RecordLen);
        }
        // Set before start() so that the thread sees the listener from its first callback.
        m_soundRecord.m_recordListener = m_messageSoundListener;
        m_soundRecord.start();
        return sucess;
    }

    /**
     * 停止录制
     */
    public boolean stopRecord() {
        currentIsRecordState = false;
        boolean sucess = false;
        // Returns true whenever a recorder object exists, even one whose thread has already
        // finished.
        if (m_soundRecord != null) {
            m_soundRecord.unInitRecord();
            sucess = true;
        }
        return sucess;
    }

    // //////////////////////////////播放部分///////////////////////////////////////////
    public synchronized void playSoundByInternal(String soundPath) {
        // Stopping first keeps a single track playing; playback is asynchronous and its results
        // arrive through TrackEventActivated.
        stopSoundByInternal();
        m_soundTrack = new MessageSoundTrack();
        m_soundTrack.m_trackFilePath = soundPath;
        m_soundTrack.m_trackdListener = m_messageSoundListener;
        m_soundTrack.start();
    }

    public synchronized boolean stopSoundByInternal() {
        // Always true; it does not show whether anything was playing.
        boolean stopSuccess = true;
        if (m_soundTrack != null) {
            synchronized (m_soundTrack) {
                m_soundTrack.unInitTrack();
                m_soundTrack = null;
            }
        }
        return stopSuccess;
    }
}
