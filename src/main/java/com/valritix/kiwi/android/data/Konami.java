/*
 * Reads connection and logging settings from the "konami" preferences, falling back to values in
 * the app's string resources when a key is unset; this class only reads them and defines no
 * setters.
 */
package com.valritix.kiwi.android.data;

import android.content.Context;

import com.valritix.kiwi.android.R;

import net.galberix.lib.android.content.SharedPreferencesWrapper;

public class Konami extends SharedPreferencesWrapper {

    private static final String KEY_LOG = "logging";
    private static final String KEY_PROTOCOL = "protocol";
    private static final String KEY_SERVER = "server";
    private static final String KEY_XMPP_SERVER = "xmppServer";
    /**
     * Kept for resource lookups; the defaults are read from it on every getter call.
     */
    private final Context context;

    public Konami(Context context) {
        super(context);
        this.context = context;
    }


    public String getServer() {
        return get(KEY_SERVER, context.getResources().getString(R.string.kiwi_server ) );
    }

    public String getProtocol() {
        return get( KEY_PROTOCOL, context.getResources().getString(R.string.protocol ) );
    }

    public String getXmppServer() {
        return get( KEY_XMPP_SERVER, context.getResources().getString(R.string.xmpp_server ) );
    }

    public boolean isLoggingEnabled() {
        // Logging is off unless the key was set to true.
        return get( KEY_LOG, false);
    }

    @Override
    protected String getPreferenceName() {
        return "konami";
    }
}
