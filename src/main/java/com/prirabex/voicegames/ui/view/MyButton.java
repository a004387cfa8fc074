/*
 * A Button that picks its typeface from the mybutton_font attribute when inflated from XML. "en"
 * asks FontFaceUtil for 2 and any other value asks for 1; a null result keeps the theme's
 * typeface.
 */
package com.prirabex.voicegames.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.FontFaceUtil;

/**
 * 按钮,字体同MyTextView: 属性mybutton_font为"en"时用英文字体,其余用中文字体
 */
public class MyButton extends Button {

    public MyButton(Context context) {
        // When built from code, no attribute is read and the default typeface stays.
        super(context);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyButton);
        String fontType = typedArray.getString(R.styleable.MyButton_mybutton_font);
        // The value is read out before recycle, because the TypedArray must not be used
        // afterwards.
        typedArray.recycle();
        Typeface typeFace = FontFaceUtil.getTypaFace("en".equals(fontType) ? 2 : 1);
        if (typeFace != null) {
            setTypeface(typeFace);
        }
    }
}
