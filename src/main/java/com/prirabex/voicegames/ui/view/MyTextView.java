/*
 * TextView that picks its typeface from FontFaceUtil, using its MyText style attribute: "en"
 * selects face 2 and anything else face 1.
 */
package com.prirabex.voicegames.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.FontFaceUtil;

public class MyTextView extends TextView {

	Context context = null;
	String font_type = "";
	Typeface typeFace;

	public MyTextView(Context context) {
		// This constructor skips the attribute lookup, so views created in code keep the default
		// typeface.
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyText);
		// A missing attribute yields null, which takes the else branch and uses face 1.
		font_type = typedArray.getString(0);
		typedArray.recycle();
		if ("en".equals(font_type)) {
			typeFace = FontFaceUtil.getTypaFace(2);
		} else {
			typeFace = FontFaceUtil.getTypaFace(1);
		}

		if (typeFace != null)
			setTypeface(typeFace);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

}
