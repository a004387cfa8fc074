/*
 * Lazily loads two TrueType fonts from the application's assets and caches each in a static field,
 * so repeated calls with type 1 or 2 return the same Typeface; any other type returns null.
 */
package com.prirabex.voicegames.common;

import android.graphics.Typeface;

import com.prirabex.voicegames.AppContext;

public class FontFaceUtil {
	
	private static Typeface xiFontTypeFace;
	private static Typeface gbkFontFace;
	
	public static Typeface getTypaFace(int type){
		Typeface typeface = null;
		if (type == 1){
			if (xiFontTypeFace == null) {
				xiFontTypeFace = Typeface.createFromAsset(AppContext.getInstance()
						.getApplication().getAssets(),
						"font_gothic_china.TTF");
			}
			typeface = xiFontTypeFace;
		}else if (type == 2){
			if (gbkFontFace == null) {
				gbkFontFace = Typeface.createFromAsset(AppContext.getInstance()
						.getApplication().getAssets(),
						"font_gothic.TTF");
			}
			typeface = gbkFontFace;
		}
		return typeface;
	}
}
