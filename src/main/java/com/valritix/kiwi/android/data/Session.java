/*
 * Keeps the logged-in user's session in preferences: the token and user reference that decide
 * validity, the user's id and names, a profile image URL, and an offset that turns local time into
 * server time.
 */
package com.valritix.kiwi.android.data;

import android.content.Context;
import android.net.Uri;

import com.valritix.kiwi.android.Config;
import com.valritix.kiwi.android.api.ApiIdHelper;

import java.util.Date;

import net.galberix.lib.android.content.SharedPreferencesWrapper;

public class Session extends SharedPreferencesWrapper {

    private static final String KEY_USER_FIRSTNAME = "userFirstname";
    private static final String KEY_SESSION_TOKEN = "sessionToken";
    private static final String KEY_USER_REFERENCE = "userReference";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_LASTNAME = "userLastName";
    private static final String KEY_SERVER_TIME_OFFSET = "serverTimeOffset";
    private static final String KEY_USER_PROFILE_IMAGE = "userProfileImage";

    public Session(Context context) {
        super(context);
    }

    public boolean isSessionValid() {
        String sessionToken = getSessionToken();
        String userReference = getUserReference();

        // Both values must be non-null and non-empty; a token with an empty reference still counts
        // as no session.
        return sessionToken != null && userReference != null && sessionToken.length() > 0 && userReference.length() > 0;
    }

    public String getSessionToken() {
        return (String) get( KEY_SESSION_TOKEN );
    }

    public String getUserFirstName() {
        return (String) get( KEY_USER_FIRSTNAME );
    }

    public String getUserLastName() {
        return (String) get( KEY_USER_LASTNAME );
    }

    public String getUserReference() {
        return (String) get( KEY_USER_REFERENCE );
    }

    public String getUserId() {
        return (String) get( KEY_USER_ID );
    }

    public Date getServerTime() {
        // The offset is in milliseconds and defaults to 0, so without a stored offset server time
        // equals local time.
        final long serverTimeOffset = get( KEY_SERVER_TIME_OFFSET, 0l ).longValue();
        final Date localDate = new Date();
        // E.g. local time 1,000,000 ms with offset -2,000 gives a server time of 998,000 ms.
        long serverTime = localDate.getTime() + serverTimeOffset;
        return new Date( serverTime );
    }

    /**
     * Synchronized so two calls on one instance cannot interleave their three writes.
     */
    public synchronized void setSession( String sessionToken, String userReference ) {
        // The stored reference is rebuilt from the extracted id, not saved as given: if
        // extractUserId returns "42", KEY_USER_REFERENCE becomes "user/42".
        String userId = ApiIdHelper.extractUserId(userReference);
        put( KEY_SESSION_TOKEN, sessionToken );
        put( KEY_USER_REFERENCE, String.format("user/%s", userId) );
        put( KEY_USER_ID, userId );
    }

    public synchronized void setFirstnameAndLastname( String firstName, String lastName ) {
        put( KEY_USER_FIRSTNAME, firstName );
        put( KEY_USER_LASTNAME, lastName );
    }

    public synchronized void setServerTimeOffset( final long serverTimeOffset ) {
        put( KEY_SERVER_TIME_OFFSET, serverTimeOffset );
    }

    public synchronized long getServerTimeOffset() {
        return get( KEY_SERVER_TIME_OFFSET, 0l).longValue();
    }

    @Override
    protected String getPreferenceName() {
        return "session";
    }

    public void setUserProfileImageUrl(String imageUrl) {
        put(KEY_USER_PROFILE_IMAGE, imageUrl);
    }

    public Uri getUserProfileImageUri() {
        String image = getUserProfileImageUrl();
        // An empty stored URL, which is the default, falls back to the local file
        // Config.PICTURE_SELF; anything else is parsed as a URI.
        return image.isEmpty() ? Uri.fromFile(Config.PICTURE_SELF) : Uri.parse(image);
    }

    public String getUserProfileImageUrl() {
        return get(KEY_USER_PROFILE_IMAGE, "");
    }
}
