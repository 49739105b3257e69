/*
 * Keeps one shared instance that turns fixed asset paths into Typeface objects; callers get it
 * through getInstance with a Context, then call a named getter, which loads that font file from
 * the app's assets.
 */
package com.ralrevik.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtil {
	/**
	 * Created on the first getInstance call and reused for the rest of the process.
	 */
	private static FontUtil instance;
	private Context context;
	
	private final String BOLD = "fonts/Neutraface2Text-Bold.otf";
	private final String BOOK = "fonts/Neutraface2Text-Book.otf";
	private final String BOOK_ITALIC = "fonts/Neutraface2Text-BookItalic.otf";
	private final String DEMI = "fonts/Neutraface2Text-Demi.otf";
	private final String DEMI_ITALIC = "fonts/Neutraface2Text-DemiItalic.otf";
	private final String LIGHT = "fonts/Neutraface2Text-Light.otf";
	private final String SLAB_BOLD = "fonts/NeutrafaceSlabText-Bold.otf";
	private final String SLAB_BOOK = "fonts/NeutrafaceSlabText-Book.otf";
	
	private FontUtil(Context context) {
		this.context = context;
	}
	
	/**
	 * Only the context passed on the first call is kept; later contexts are ignored, so fonts
	 * always come from the first caller's assets.
	 */
	public static FontUtil getInstance(Context context) {
		if (instance == null) {
			instance = new FontUtil(context);
		}
		return instance;
	}
	
	/**
	 * Nothing is cached, so each call builds a new Typeface from the asset.
	 */
	private Typeface getTypeFace(String type) {
		return Typeface.createFromAsset(context.getAssets(), type);
	}
	
	public Typeface getBoldFont() {
		return getTypeFace(BOLD);
	}
	
	public Typeface getBookFont() {
		return getTypeFace(BOOK);
	}
	
	public Typeface getBookItalicFont() {
		return getTypeFace(BOOK_ITALIC);
	}
	
	public Typeface getDemiFont() {
		return getTypeFace(DEMI);
	}
	
	public Typeface getDemiItalicFont() {
		return getTypeFace(DEMI_ITALIC);
	}
	
	public Typeface getLightFont() {
		return getTypeFace(LIGHT);
	}
	
	public Typeface getSlabBoldFont() {
		return getTypeFace(SLAB_BOLD);
	}
	
	public Typeface getSlabBookFont() {
		return getTypeFace(SLAB_BOOK);
	}
}
