/*
 * Persists the editor's text and pen settings and the rated flag in the default shared
 * preferences, and mirrors the settings in public static fields that other classes read directly.
 * The first getInstance call loads the stored values into those fields, falling back to the
 * defaults declared on them. Each setter writes the preference first and then updates its field.
 * Until getInstance has run, the fields hold only the defaults.
 */
package com.elberio.mememaker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.io.File;

public class PrefHelper {
    private final static String KEY_IS_RATED = "rated";
    private final static String KEY_TEXT_COLOR = "textColor";
    private static final String KEY_PEN_COLOR = "penColor";
    private static final String KEY_FONT_STYLE = "fontStyle";
    private static final String KEY_PEN_SIZE = "penSize";
    private static final String KEY_TEXT_SIZE = "currTextSize";
    private static SharedPreferences pref = null;
    private static PrefHelper prefHelper = null;

    /**
     * These are the defaults until stored values replace them. They are read elsewhere too:
     * SerializablePath takes penColor and penSize when a path is created.
     */
    public static int textSize = 25;
    public static int textColor = Color.BLACK;
    public static int penSize = 3;
    public static int penColor = Color.BLACK;
    public static String fontStyle = "CourierBold.ttf";

    /**
     * The folder prefix ends with a separator, so appending fontStyle gives
     * "fonts/CourierBold.ttf" where the separator is "/".
     */
    public static final String FONT_FOLDER = "fonts" + File.separator;

    private PrefHelper(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);

        textColor = pref.getInt(KEY_TEXT_COLOR, textColor);
        textSize = pref.getInt(KEY_TEXT_SIZE, textSize);
        fontStyle = pref.getString(KEY_FONT_STYLE, fontStyle);
        penSize = pref.getInt(KEY_PEN_SIZE, penSize);
        penColor = pref.getInt(KEY_PEN_COLOR, penColor);
    }

    /**
     * Only the first caller's context is used. Later calls return the same instance whatever
     * context they pass.
     */
    public static PrefHelper getInstance(Context context) {
        if (prefHelper == null) {
            prefHelper = new PrefHelper(context);
        }
        return prefHelper;
    }

    public boolean isRated() {
        return pref.getBoolean(KEY_IS_RATED, false);
    }

    public void setFontStyle(String fontStyle) {
        // commit writes synchronously, so the value is saved before the static field changes.
        pref.edit().putString(KEY_FONT_STYLE, fontStyle).commit();
        PrefHelper.fontStyle = fontStyle;
    }

    public void setPenColor(int color) {
        pref.edit().putInt(KEY_PEN_COLOR, color).commit();
        penColor = color;
    }

    public void setPenSize(int size) {
        pref.edit().putInt(KEY_PEN_SIZE, size).commit();
        penSize = size;
    }

    public void setRated(boolean isRated) {
        pref.edit().putBoolean(KEY_IS_RATED, isRated).commit();
    }

    public void setTextColor(int color) {
        pref.edit().putInt(KEY_TEXT_COLOR, color).commit();
        textColor = color;
    }

    public void setTextSize(int size) {
        pref.edit().putInt(KEY_TEXT_SIZE, size).commit();
        textSize = size;
    }
}
