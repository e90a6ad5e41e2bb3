/*
 * Shows a full-screen WebView, with JavaScript enabled, that loads YouTube's embed page for one
 * video with autoplay on.
 */
package com.valritix.kiwi.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays the YouTube video named by the "videoId" extra, in YouTube's embedded player.
 */
public class YouTubePlayerActivity extends Activity {

    private static final String EMBED_URL = "https://www.youtube.com/embed/%s?autoplay=1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WebView player = new WebView(this);
        player.getSettings().setJavaScriptEnabled(true);
        setContentView(player);
        player.loadUrl(String.format(EMBED_URL, getIntent().getStringExtra("videoId")));
    }
}
