/*
 * Maps an Android locale onto one of the language-region tags in langs, defaulting to en-us. A
 * Context is reduced to its configuration locale, and that locale's language code selects
 * candidate tags in table order. An exact case-insensitive match wins; otherwise the first
 * candidate is used.
 */
package com.prirabex.voicegames.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageUtils {

	public final static String[] langs = new String[] {"zh-cn","zh-hk","en-us","en-ww","en-au","en-fi","en-dk","en-il","en-za","en-no","en-nz"
    ,"en-ph","en-my","ko-kr","nl-nl","pt-pt","fr-fr","fr-ch","fr-ca","es-es","es-us","es-co","de-de","de-ch","it-it","no-no","tr-tr","sl-sl","sv-se","zh-tw"
    ,"en-hk","en-gb","en-ca","en-ie","fi-fi","da-dk","he-il","en-in","en-sg","en-id","en-th","en-xa","ja-jp","nl-be","pt-br","fr-lu","fr-be","es-la","es-ar"
    ,"es-mx","es-pr","de-at","ru-ru","el-gr","hu-hu","cs-cz","pl-pl","es-cl"};

	public static String getLocalLang(Context context){
		Locale locale = context.getResources().getConfiguration().locale;
		return getLocalLang(locale);
	}

	public static String getLocalLang(Locale locale) {
		String resultLang = null;
		if(locale != null ){
			// Locale.toString gives text such as zh_CN, turned here into zh-CN so it can be
			// compared with the table's tags.
			String language = locale.toString().replace("_", "-");
			resultLang = "en-us";
			ArrayList<String> candidateLangs = new ArrayList<String>();
			String langCode;
			if(language.indexOf("-") != -1){
				langCode = language.substring(0,language.indexOf("-"));
			}else{
				langCode = language;
			}
			for (String cursorLang : langs) {
				String cursorLangCode = cursorLang.substring(0,cursorLang.indexOf("-"));
				if(langCode.equalsIgnoreCase(cursorLangCode))
				{
					candidateLangs.add(cursorLang);
				}
			}
			
			// E.g. de_LI yields the candidates de-de, de-ch and de-at with no exact match, so
			// de-de; fr_BE matches fr-be exactly; a language absent from the table keeps en-us.
			if(candidateLangs.isEmpty() == false)
				resultLang = candidateLangs.get(0);

			for (String lang : candidateLangs) {
				if(lang.equalsIgnoreCase(language) == true)
					resultLang = lang;
			}
		}
		return resultLang;
	}
}
