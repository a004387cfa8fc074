/*
 * Plays short ring and prompt sounds from raw resources with a single MediaPlayer. playRing maps a
 * ring type to a resource and a looping flag, releases any current player and starts a new one. A
 * completion listener calls the optional callback when a sound that does not loop finishes.
 */
package com.prirabex.voicegames.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.event.FastCallBack;

public class PhoneNofinceAudio {
	
	/**
	 * Ring types passed to playRing; RING_MATCHING and RING_CALL_OUT play the same looping sound.
	 */
	public static final int RING_MATCH_HUNGUP = 1;
	public static final int RING_CALL_IN = 2;
	public static final int RING_MATCHING= 3;
	public static final int RING_CALL_OUT = 9;
	public static final int RING_USER_CALL_BUSY = 4;
	public static final int RING_USER_CALL_OFFLINE = 5;
	public static final int RING_USER_CALL_REFUSED = 6;
	public static final int RING_USER_CALL_TIMEOUT = 7;
	public static final int RING_USER_HUNGUP = 8;
	public static final int RING_MESSAGE= 10;
    private MediaPlayer m_player;
    private Context m_context;
    public boolean PlayStatus = false;
    
    boolean m_LoopingPlay = false;
    public PhoneNofinceAudio(Context acontext) {
        m_context = acontext;
    }
    public void playRing(int MusicType ,final FastCallBack fastCallBack){
    	PlayStatus = false;
     	m_LoopingPlay = false;
    	// The current sound is stopped even when MusicType is unknown, so a type that matches no
    	// case acts as a stop.
    	stopPlaying();
    	int soundresid = 0;
    	switch (MusicType){
    	case RING_MESSAGE:
    		m_LoopingPlay = false;
    		soundresid = R.raw.msg_recv;
    		break;
    	case RING_MATCH_HUNGUP:
    		m_LoopingPlay = false;
    		soundresid = R.raw.match_hungup;
    		break;
    	case RING_CALL_IN:
    		// The looping types are incoming call, matching and outgoing call; all the others play
    		// once.
    		m_LoopingPlay = true;
    		soundresid = R.raw.call_in;
    		break;
    	case RING_MATCHING:
    	case RING_CALL_OUT:
    		m_LoopingPlay = true;
    		soundresid = R.raw.matching;
    		break;
    	case RING_USER_CALL_BUSY:
    		m_LoopingPlay = false;
    		soundresid = R.raw.user_call_busy;
    		break;
    	case RING_USER_CALL_OFFLINE:
    		m_LoopingPlay = false;
    		soundresid = R.raw.user_call_offline;
    		break;
    	case RING_USER_CALL_REFUSED:
    		m_LoopingPlay = false;
    		soundresid = R.raw.user_call_refused;
    		break;
    	case RING_USER_CALL_TIMEOUT:
    		m_LoopingPlay = false;
    		soundresid = R.raw.user_call_timeout;
    		break;
    	case RING_USER_HUNGUP:
    		m_LoopingPlay = false;
    		soundresid = R.raw.user_hungup;
    		break;
    	default:
    	    return;
    	}
    	try {
		    if (m_player != null) {
		        m_player.stop();
		        m_player.release();
		        m_player = null;
		    }
	        // MediaPlayer.create returns null when the resource cannot be prepared. The exception
	        // from start() then lands in the catch, which stops and clears the player.
	        m_player = MediaPlayer.create(m_context,soundresid);
		    m_player.start();
		    m_player.setLooping(m_LoopingPlay);
		    // The callback receives 1 on completion; a looping player does not complete, so the
		    // callback is only reached for sounds that play once.
		    m_player.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// 播放完成时通知回调
						if (fastCallBack != null)
						   fastCallBack.callback(1, null);
					}
		    });
    	}catch (Exception e){
    		stopPlaying();
		    e.printStackTrace();
    	}
    }
    
    public boolean ringIsPlaying() {
        if (m_player != null)
            return m_player.isPlaying();
        return false;
    }
   
    public void stopPlaying() {
        // Once the player is released and set to null, ringIsPlaying returns false.
        if (m_player != null) // 停止并释放播放器
        {
            try {
                m_player.stop();
                m_player.release();
                m_player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
