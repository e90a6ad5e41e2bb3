/*
 * Stores login data in preferences: username, password, and flags for social-network login,
 * remembering credentials and verification. Credentials count as valid when the social-network
 * flag is set, or otherwise when both username and password are non-empty.
 */
package com.valritix.kiwi.android.data;

import android.content.Context;

import net.galberix.lib.android.content.SharedPreferencesWrapper;

public class Credentials extends SharedPreferencesWrapper {

    private static final String KEY_PASSWORD = "password";
    private static final String KEY_REMEMBER = "remember";
    private static final String KEY_SOCIAL_NETWORK = "socialNetwork";
    private static final String KEY_USERNAME = "userName";
    private static final String KEY_USER_VERIFIED = "verified";

    public Credentials( Context context ) {
        super(context);
    }

    public boolean hasValidCredentials() {
        // Short-circuits: with the social-network flag set, the stored username and password are
        // not read at all.
        return isUsingSocialNetworkCredentials() || checkCredentials();
    }

    private boolean checkCredentials() {
        final String password = (String) get( KEY_PASSWORD );
        final String userName = (String) get( KEY_USERNAME );
        // Null checks come first so length() is never called on a missing value; e.g. userName
        // "bob" with password "" yields false.
        return userName != null && password != null && userName.length() > 0 && password.length() > 0;
    }

    public String getPassword() {
        return (String) get( KEY_PASSWORD );
    }

    public String getUserName() {
        return (String) get( KEY_USERNAME );
    }

    public boolean isUsingSocialNetworkCredentials() {
        return get( KEY_SOCIAL_NETWORK, false );
    }

    public boolean isRememberingCredentials() {
        // Defaults to true, so remembering stays on until it is explicitly turned off.
        return get( KEY_REMEMBER, true );
    }

    public boolean isUserVerified() {
        // Defaults to false until setVerifiedUser(true) is called.
        return get( KEY_USER_VERIFIED, false );
    }

    public void setPassword( String password ) {
        put( KEY_PASSWORD, password );
    }

    public void setRememberCredentials( boolean remember ) {
        put( KEY_REMEMBER, remember );
    }

    public void setUserName( String userName ) {
        put( KEY_USERNAME, userName );
    }

    public void setUseSocialNetworkCredentials( boolean useSocialNetworkCredentials ) {
        put( KEY_SOCIAL_NETWORK, useSocialNetworkCredentials );
    }

    public void setVerifiedUser( boolean verifiedUser ) {
        put( KEY_USER_VERIFIED, verifiedUser );
    }

    @Override
    protected String getPreferenceName() {
        return "credentials";
    }
}
