/*
 * Builds a Facebook app-requests URL from a session token and caller parameters and shows it in a
 * plain dialog holding a WebView. RequestsDialogBuilder assembles the query once in its
 * constructor; build turns it into a string and creates the dialog, which loads the URL at once.
 */
package com.valritix.kiwi.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.Session;

/**
 * A dialog that shows a Facebook dialog page, such as the app-requests one, in a WebView.
 */
public class KiwiWebDialog extends Dialog {

    private static final String DIALOG_URL = "https://m.facebook.com/dialog/";

    private KiwiWebDialog(Context context, String url) {
        super(context);
        final WebView webView = new WebView(context);
        setContentView(webView);
        webView.loadUrl(url);
    }

    /** Builds the app-requests dialog for the session's user, with the given parameters. */
    public static class RequestsDialogBuilder {

        private final Context context;
        private final Uri.Builder url;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            url = Uri.parse(DIALOG_URL + "apprequests").buildUpon()
                    .appendQueryParameter("access_token", session.getAccessToken())
                    .appendQueryParameter("display", "touch");
            for (String key : parameters.keySet()) {
                // Every bundle entry becomes a query parameter in string form, so a null value is
                // sent as the text null.
                url.appendQueryParameter(key, String.valueOf(parameters.get(key)));
            }
        }

        public KiwiWebDialog build() {
            // Each call creates a new dialog from the same builder state.
            return new KiwiWebDialog(context, url.build().toString());
        }
    }
}
