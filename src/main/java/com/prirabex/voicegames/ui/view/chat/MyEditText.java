/*
 * Chat input field; only the XML-inflation constructor applies the typeface FontFaceUtil returns
 * for argument 1, and it keeps the default typeface when that is null.
 */
package com.prirabex.voicegames.ui.view.chat;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.prirabex.voicegames.common.FontFaceUtil;

/**
 * 聊天输入框,使用应用的中文字体
 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeFace = FontFaceUtil.getTypaFace(1);
        if (typeFace != null) {
            setTypeface(typeFace);
        }
    }
}
