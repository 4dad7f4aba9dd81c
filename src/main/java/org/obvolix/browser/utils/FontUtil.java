/*
 * Applies typefaces loaded from the fonts/ asset folder to text views. On first use, any setter
 * loads both fonts with the view's Context into static fields and a name-to-typeface map. After
 * that, every later call reuses them.
 */
package org.obvolix.browser.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.obvolix.ISettingTypeface;

public class FontUtil {
	public static final String FONT_DEF = "robo.ttf";
	public static final String FONT_TITLE = "robat.otf";

	private static Typeface mDefTypeface;
	private static Typeface mTitleTypeface;

	private static boolean mLoadedTypefaces = false;

	private static Map<String, Typeface> mFontsMap = null;

	private FontUtil() {
	}

	/**
	 * Keys the map by the bare file names (FONT_DEF, FONT_TITLE), so getTypefaceByName expects
	 * those names without the "fonts/" prefix.
	 */
	private static void loadTypefaces(Context context) {
		mDefTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/"
				+ FONT_DEF);
		mTitleTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/" + FONT_TITLE);

		mFontsMap = new HashMap<>();
		mFontsMap.put(FONT_DEF, mDefTypeface);
		mFontsMap.put(FONT_TITLE, mTitleTypeface);

		mLoadedTypefaces = true;
	}

	public static void setDefaultFont(TextView v) {
		if (!mLoadedTypefaces) {
			loadTypefaces(v.getContext());
		}

		v.setTypeface(mDefTypeface);
	}

	/**
	 * An unknown name leaves the view's current typeface in place.
	 */
	public static void setFont(TextView v, String fontName) {
		if (!mLoadedTypefaces) {
			loadTypefaces(v.getContext());
		}

		Typeface tf = getTypefaceByName(fontName);
		if(tf != null)
			v.setTypeface(tf);
	}

	public static void setDefaultFont(EditText v) {
		if (!mLoadedTypefaces) {
			loadTypefaces(v.getContext());
		}

		v.setTypeface(mDefTypeface);
	}

	public static void setDefaultFont(AutoCompleteTextView v) {
		if (!mLoadedTypefaces) {
			loadTypefaces(v.getContext());
		}

		v.setTypeface(mDefTypeface);
	}

	public static void setDefaultFont(ISettingTypeface v) {
		if (!mLoadedTypefaces) {
			loadTypefaces(v.getContext());
		}

		v.setTypeface(mDefTypeface);
	}

	@Nullable
	public static Typeface getTypefaceByName(String name){
		Typeface result = null;
		if(mFontsMap != null)
			result = mFontsMap.get(name);
		return result;
	}
}
