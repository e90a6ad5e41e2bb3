/*
 * Holds fixed file locations under the app's private files directory and build switches for
 * analytics, crash reporting and push registration; it has no instances.
 */
package com.valritix.kiwi.android;

import java.io.File;

/**
 * Build settings and the files the app keeps in its private storage.
 */
public final class Config {

    /**
     * Evaluated when Config is first loaded and reads Application.getInstance(), so Config must
     * not be touched before Application.onCreate has run.
     */
    private static final File FILES_DIR = Application.getInstance().getFilesDir();

    /** The user's own picture, cropped, as uploaded. */
    public static final File PICTURE_SELF = new File(FILES_DIR, "picture_self.jpg");
    public static final File PICTURE_SELF_LARGE = new File(FILES_DIR, "picture_self_large.jpg");
    /** Where DownloadImageTask and the registration put a picture before it is cropped. */
    public static final File FILE_TEMP_PICTURE = new File(FILES_DIR, "picture_temp.jpg");
    public static final File FILE_LOG = new File(FILES_DIR, "kiwi.log");

    public static final boolean FLURRY_IS_ENABLED = true;
    public static final String FLURRY_KEY = "";
    public static final boolean HOCKEYAPP_UPDATE_IS_ENABLED = true;
    public static final boolean HOCKEYAPP_CRASH_IS_ENABLED = true;
    public static final String HOCKEYAPP_KEY = "";
    /**
     * Passed by UserSession.start to GCMRegistrar.register as the sender id.
     */
    public static final String GCM_ID = "";

    private Config() {
    }
}
