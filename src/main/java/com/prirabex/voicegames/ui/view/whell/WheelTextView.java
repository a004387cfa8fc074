/*
 * Adds no behaviour to TextView; both standard constructors pass straight through to the
 * superclass.
 */
package com.prirabex.voicegames.ui.view.whell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚轮中的一行文字
 */
public class WheelTextView extends TextView {

    public WheelTextView(Context context) {
        super(context);
    }

    public WheelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
