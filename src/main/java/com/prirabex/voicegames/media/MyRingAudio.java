/*
 * Plays the incoming-message sound through one shared PhoneNofinceAudio player, which is created
 * lazily with the application context.
 */
package com.prirabex.voicegames.media;

import android.content.Context;

import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.ui.activity.chat.ChattingActivity;

public class MyRingAudio {
    PhoneNofinceAudio phoneAudio = null;
    private static MyRingAudio g_instance = new MyRingAudio();

    // /////////////////////////////////////////////////////////////////////////////////////////////
    public MyRingAudio() {
    }

    // 实例化接口
    public static MyRingAudio instance() {
        if (g_instance == null) {
            g_instance = new MyRingAudio();
        }
        return g_instance;
    }

    public static PhoneNofinceAudio getCallMusicPlayer() {
        // Created on first use and reused after that, so each new ring stops the one before it.
        if (instance().phoneAudio == null) {
            instance().phoneAudio = new PhoneNofinceAudio(AppContext.getInstance().getApplication());
        }
        return instance().phoneAudio;
    }

    public static void playReceiverMessageRing(Context context, long contactUserID) {
        // The sound is skipped only when the app is in the foreground and the open chat belongs to
        // contactUserID. It plays when the app is in the background, when no chat is open, or when
        // another contact's chat is open.
        if (AppUtils.isBackground(context)) {
            getCallMusicPlayer().playRing(PhoneNofinceAudio.RING_MESSAGE, null);
        } else {
            if (ChattingActivity.getCurrentChatting()) {
                if (contactUserID != ChattingActivity.getCurrentMsgID())// 当前聊天者ID
                {
                    getCallMusicPlayer().playRing(PhoneNofinceAudio.RING_MESSAGE, null);
                }
            } else {
                getCallMusicPlayer().playRing(PhoneNofinceAudio.RING_MESSAGE, null);
            }
        }
    }

}
