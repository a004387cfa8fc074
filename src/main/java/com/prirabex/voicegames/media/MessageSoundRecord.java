/*
 * Records microphone audio on its own thread into a file of fixed-size encoded frames. The
 * constructor picks a capture rate and buffer size, and initRecord opens and starts the
 * AudioRecord on the caller's thread. run() then reads one 20 ms frame at a time, reduces it to
 * 160 samples at 8 kHz and passes it through gain control, noise suppression and the encoder. It
 * appends 38 bytes per frame until it is stopped or the time limit passes. unInitRecord, called
 * from another thread, clears the running flag, joins and releases what is left, while progress
 * and the final result reach the listener from the recording thread.
 */
package com.prirabex.voicegames.media;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.voip.AGC;
import com.prirabex.voicegames.voip.NS;
import com.prirabex.voicegames.voip.iLBC;

import java.io.FileOutputStream;
import java.io.InputStream;

public class MessageSoundRecord extends Thread {
    public static final String TAG = "MessageSoundRecord";

    protected MessageSoundManager.iMessageSoundCallBack m_recordListener = null;
    protected String m_recordFilePath = null;
    protected long m_recordFileLength = 0;
    /**
     * Bytes read per capture call: 320, 640 or 1920 for 8, 16 or 48 kHz, each being 20 ms of
     * 16-bit mono audio.
     */
    protected int m_framelen = 320;

    /**
     * False while run() is inside its recording section, and set true again on every exit path.
     */
    protected boolean ThreadSuccessStop = true;

    iLBC m_jniSjbBase = null;

    /**
     * Size in bytes of one encoded output frame; m_recordFileLength grows in steps of this size.
     */
    final int g729_codec_frame_len = 38;

    protected AudioRecord audioRecord;
    protected int m_rate;
    protected int m_bufsize;

    private String saveRecordFileName = null;
    /**
     * Volatile because unInitRecord clears it from another thread while run() checks it on every
     * frame.
     */
    protected volatile boolean m_keep_running;
    /**
     * Limit in seconds, compared against wall-clock time measured from just before the first
     * frame.
     */
    protected int m_max_record_time = 0;

    InputStream inputStream = null;
    FileOutputStream outputStream = null;
    Object mLock = new Object();//多线程锁

    public MessageSoundRecord() {
        setName("imsr");
        audioRecord = null;
        int bufsize48k = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int bufsize8k = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int bufsize16k = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int bufsize32k = AudioRecord.getMinBufferSize(32000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int nMinSize48 = bufsize48k / 6;
        int nMinSize16 = bufsize16k / 2;
        Log.i(TAG, "SoundRecorder construct, min 8k=" + bufsize8k + ",min 16k=" + bufsize16k
                + ",min 32k=" + bufsize32k + ",min 48k=" + bufsize48k);
        // Rate choice, for example a 48k minimum of 3840 and an 8k minimum of 640: 3840 / 6 = 640
        // matches, so 8 kHz is used. Otherwise 48 kHz is used if its minimum is at least 1920
        // bytes, else 16 kHz if that size is positive, else 8 kHz.
        if (bufsize8k == nMinSize48) {
            m_framelen = 320;
            m_rate = 8000;
            m_bufsize = bufsize8k;
        } else if (bufsize48k >= 1920) {
            m_framelen = 1920;
            m_rate = 48000;
            m_bufsize = bufsize48k;
        } else {
            if (bufsize16k > 0) {
                m_framelen = 640;
                m_rate = 16000;
                m_bufsize = bufsize16k;
            } else {
                m_framelen = 320;
                m_rate = 8000;
                m_bufsize = bufsize8k;
            }
        }
        if (m_framelen == 320) {// 修正缓冲区大小，不小于最小缓冲区
            if (m_bufsize < bufsize8k)
                m_bufsize = bufsize8k; // 8K
        }
        if (m_framelen == 640) {
            if (m_bufsize < bufsize16k)
                m_bufsize = bufsize16k;// 16K
        }
        if (m_framelen == 1920) {
            if (m_bufsize < bufsize48k)
                m_bufsize = bufsize48k;// 48K
        }
        Log.i(TAG, "Create Audio Recorder, rate=" + m_rate + ", bufsize=" + m_bufsize);
    }

    public String getSoundPath() {
        return m_recordFilePath;
    }

    public void setRecordName(String savename, int recordtime) {
        saveRecordFileName = savename;
        m_max_record_time = recordtime;
    }

    public long getSoundTimer() {
        return m_recordFileLength;
    }

    public void initRecord() {
        m_keep_running = true;
        // A failure here or in startRecording throws out to startRecord, which releases this
        // recorder before the thread is ever started.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, m_rate,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, m_bufsize);
        audioRecord.startRecording();
        // Set before start(), so the priority applies when the thread begins.
        setPriority(MAX_PRIORITY);
    }

    /**
     * Errors from stop or release are ignored so that the streams are still closed; the recorder
     * reference is always cleared.
     */
    void ResetFreeRecoder(boolean isCloseRecoderFile) {
        try {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
            }
        } catch (Exception e) {
        }
        audioRecord = null;
        if (isCloseRecoderFile) {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (Exception e) {
            }
        }
    }

    void recordErrorBack() {
        // Failure before any audio is captured: the recorder opened by initRecord is released and
        // the listener is told false.
        ResetFreeRecoder(true);
        ThreadSuccessStop = true;
        if (m_recordListener != null) {
            m_recordListener.RecordEventActivated(this, false);
        }
    }

    public void run() {
        // The output path is built from FileManager's audio directory and the name given to
        // setRecordName.
        m_recordFilePath = FileManager.getInitModelFullDir(FileManager.FileType.Audio,
                saveRecordFileName);
        try {
            // If this helper file cannot be created, recording aborts with a failure callback
            // before the output file is opened.
            if (!FileManager.createFileByName(FileManager.FileType.Audio,
                    "recorder_sign_temp.g729", true)) {
                recordErrorBack();
                return;
            }
            outputStream = new FileOutputStream(m_recordFilePath);
        } catch (Exception e) {
            recordErrorBack();
            return;
        }
        ThreadSuccessStop = false;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        AGC mAgc = null;
        NS mNs = null;
        try {
            byte[] pcm = new byte[320];
            byte[] buf1 = new byte[320];
            byte[] buf2 = new byte[320];

            byte[] capture = new byte[m_framelen];
            byte[] encodedBuf = new byte[g729_codec_frame_len];
            m_jniSjbBase = new iLBC();
            m_jniSjbBase.EncoderInit();
            mAgc = new AGC();
            mNs = new NS();
            mAgc.Init(0);
            mNs.Init(3);
            if (m_recordListener != null) {
                // A zero length is reported once before the first frame.
                m_recordListener.RecordTimerChange(this, 0);
            }
            long startTick = System.currentTimeMillis();
            boolean bCompareSlience = false;
            int iPackets = 0;
            boolean bSlienceTipSend = false;
            short wave = 0;
            while (m_keep_running) {
                // A blocking read of one full frame, which paces the loop at about 50 passes per
                // second.
                audioRecord.read(capture, 0, m_framelen);
                // 降采样为 8K 的 160 个采样点
                if (m_framelen == 320) {
                    // Each of the three branches yields 160 samples (320 bytes) at 8 kHz: 8 kHz
                    // copies them as they are, 16 kHz keeps every second sample (byte stride 4),
                    // and 48 kHz keeps every sixth (byte stride 12).
                    for (int i = 0; i < 160; i++) {
                        pcm[i * 2 + 0] = capture[i * 2 + 0];
                        pcm[i * 2 + 1] = capture[i * 2 + 1];

                    }
                } else if (m_framelen == 640) {
                    for (int i = 0; i < 160; i++) {
                        pcm[i * 2 + 0] = capture[i * 4 + 0];
                        pcm[i * 2 + 1] = capture[i * 4 + 1];
                    }
                } else {
                    for (int i = 0; i < 160; i++) {
                        pcm[i * 2 + 0] = capture[i * 12 + 0];
                        pcm[i * 2 + 1] = capture[i * 12 + 1];
                    }
                }
                // The silence check runs only over the first 51 frames (about one second). wave
                // keeps the last nonzero sample seen, and if none appeared the mute-check
                // broadcast is sent once.
                if (!bCompareSlience) {
                    for (int i = 0; i < pcm.length / 2; i++) {
                        short w = pcm[i * 2 + 0];
                        w <<= 8;
                        w |= pcm[i * 2 + 1];
                        if (w != 0)
                            wave = w;
                    }
                    iPackets++;
                    if (!bSlienceTipSend && iPackets > 50) {
                        if (wave == 0) {
                            bSlienceTipSend = true;
                            AppContext
                                    .getInstance()
                                    .getApplication()
                                    .sendBroadcast(
                                            new Intent(
                                                    "record_sound_mute_check_action"));
                        }
                        bCompareSlience = true;
                    }
                }

                try {
                    // Each stage writes into its own buffer: pcm to buf1 to buf2 to the 38-byte
                    // encoded frame. Exceptions from these native stages are ignored and the loop
                    // continues.
                    mAgc.Process(pcm, buf1);
                    mNs.Process(buf1, buf2);
                    m_jniSjbBase.Encoder(buf2, encodedBuf);
                } catch (Exception e) {
                }
                // Elapsed milliseconds are compared with the limit, so a limit of 60 allows 60000
                // ms. The first frame past the limit ends the loop without being written.
                if (System.currentTimeMillis() - startTick < m_max_record_time * 1000) {
                    outputStream.write(encodedBuf, 0, g729_codec_frame_len);
                    outputStream.flush();
                    m_recordFileLength += g729_codec_frame_len;
                    // 1900 bytes is 50 frames of 38 bytes, so the listener gets a progress call
                    // about once a second.
                    if (m_recordFileLength % 1900 == 0 && m_recordListener != null) {
                        m_recordListener.RecordTimerChange(this, m_recordFileLength);
                    }
                } else {
                    m_keep_running = false;
                }
            }
            // Normal end, either because a stop was requested or the limit was reached, and it is
            // reported as success.
            ResetFreeRecoder(true);
            ThreadSuccessStop = true;
            if (m_recordListener != null) {
                m_recordListener.RecordEventActivated(this, true);
            }
        } catch (Exception e) {
            ResetFreeRecoder(true);
            ThreadSuccessStop = true;
            Log.i(TAG, "VoiceGame ### 11 ## Exception !!!!!!");
            if (m_recordListener != null) {
                // Reported as success when the stop flag was already cleared, and as failure while
                // recording was still meant to go on.
                m_recordListener.RecordEventActivated(this, !m_keep_running);
            }
        }
        // The encoder, NS and AGC are freed on both the normal and the exception path.
        if (m_jniSjbBase != null)
            m_jniSjbBase.EncoderFree();
        m_jniSjbBase = null;
        if (mNs != null)
            mNs.Free();
        if (mAgc != null)
            mAgc.Free();
    }

    /**
     * Called from another thread. It clears the flag and waits for run() to leave its loop and
     * release the recorder and the file itself; then it releases whatever a thread that never
     * ran still holds.
     */
    protected void unInitRecord() {
        // Clearing the flag first lets run() leave its loop. join then waits for it, and it
        // returns at once if the thread was never started.
        m_keep_running = false;
        try {
            join();
        } catch (InterruptedException e) {
        }
        ResetFreeRecoder(true);
        System.gc();
    }

    public double getAmplitude() {
        if (audioRecord != null) {
        }
        return 0;
    }
}
