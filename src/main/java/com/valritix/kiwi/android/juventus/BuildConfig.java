package com.valritix.kiwi.android.juventus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
