/*
 * Loads the app's Typeface objects once, when the class is first used, from asset paths stored as
 * string resources. Each field reads through the Application instance, so that instance must exist
 * before any constant here is touched. Any exception thrown while loading surfaces on that first
 * use.
 */
package com.valritix.kiwi.android.common.constant;

import android.graphics.Typeface;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;

/**
 * Final with a private constructor, so it only holds constants.
 */
public final class Fonts {

    private Fonts() {
    }

    /**
     * The path strings are declared before the Typeface fields because static fields initialize in
     * textual order; a Typeface declared above its path would read null.
     */
    private static final String FONT_ROBOTO_BOLD = Application.getInstance().getString(R.string.fonts_roboto_bold);
    private static final String FONT_ROBOTO_THIN = Application.getInstance().getString(R.string.fonts_roboto_thin);
    private static final String FONT_ROBOTO_LIGHT = Application.getInstance().getString(R.string.fonts_roboto_light);
    private static final String FONT_ROBOTO_REGULAR = Application.getInstance().getString(R.string.fonts_roboto_regular);
    private static final String FONT_ROBOTO_MEDIUM = Application.getInstance().getString(R.string.fonts_roboto_medium);
    private static final String FONT_FRUTIGER_ROMAN = Application.getInstance().getString(R.string.fonts_frutiger_roman);
    private static final String FONT_FRUTIGER_BOLD = Application.getInstance().getString(R.string.fonts_frutiger_bold);

    /**
     * BOLD, REGULAR, LIGHT and UI each load the FONT_ROBOTO_REGULAR asset, so they render
     * identically; the ROBOTO_ constants below map each weight to its own asset.
     */
    public static final Typeface BOLD = Typeface.createFromAsset(Application.getInstance().getAssets(), FONT_ROBOTO_REGULAR);
    public static final Typeface REGULAR = Typeface.createFromAsset(Application.getInstance().getAssets(), FONT_ROBOTO_REGULAR);
    public static final Typeface LIGHT = Typeface.createFromAsset(Application.getInstance().getAssets(), FONT_ROBOTO_REGULAR);
    public static final Typeface UI = Typeface.createFromAsset(Application.getInstance().getAssets(), FONT_ROBOTO_REGULAR);

    public static final Typeface ROBOTO_REGULAR = Typeface.createFromAsset(Application.getInstance().getAssets(), FONT_ROBOTO_REGULAR);
    public static final Typeface ROBOTO_LIGHT = Typeface.createFromAsset(Application.getInstance().getAssets(), FONT_ROBOTO_LIGHT);
    public static final Typeface ROBOTO_THIN = Typeface.createFromAsset(Application.getInstance().getAssets(), FONT_ROBOTO_THIN);
    public static final Typeface ROBOTO_BOLD = Typeface.createFromAsset(Application.getInstance().getAssets(), FONT_ROBOTO_BOLD);
    public static final Typeface ROBOTO_MEDIUM = Typeface.createFromAsset(Application.getInstance().getAssets(), FONT_ROBOTO_MEDIUM);

    /**
     * The Frutiger faces come from their own resource-named assets and are loaded the same way as
     * the Roboto ones.
     */
    public static final Typeface FRUTIGER_ROMAN = Typeface.createFromAsset(Application.getInstance().getAssets(), FONT_FRUTIGER_ROMAN);
    public static final Typeface FRUTIGER_BOLD = Typeface.createFromAsset(Application.getInstance().getAssets(), FONT_FRUTIGER_BOLD);
}
