/*
 * Fetches the signed-in user's profile from the server on a worker thread and stores it in the
 * application session and local data. getProfile opens the connection through KiwiRetrieveTask,
 * parses the reply and disconnects, even when parsing throws. From the JSON reply it copies the
 * first name, last name and full-size image URL into the session. It then hands the whole object
 * to a JSONMarshaller built for the current user id.
 */
package com.valritix.kiwi.android.welcome.core;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.google.common.io.CharStreams;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.data.JSONMarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfileTask extends KiwiRetrieveTask implements Runnable {

    public GetProfileTask(final Context context, final String path) {
        super(context, Path.USER_PROFILE_V1);
    }

    public static GetProfileTask createGetProfileTask(final Context context) {
        return new GetProfileTask(context, Path.USER_PROFILE_V1);
    }

    @Override
    public void run() {
        try {
            getProfile();
        } catch (Exception e) {
            // Throwables.propagate rethrows unchecked exceptions unchanged and wraps checked ones,
            // such as IOException or JSONException, in a RuntimeException. Either way the
            // submitted future fails and the manager's failure callback runs.
            Throwables.propagate(e);
        }
    }

    private void getProfile() throws IOException, JSONException {
        final HttpURLConnection urlConnection = createConnection();
        try {
            parseResponse(urlConnection);
        } finally {
            urlConnection.disconnect();
        }
    }

    private void parseResponse(final HttpURLConnection urlConnection) throws IOException, JSONException {
        final InputStream input = urlConnection.getInputStream();
        final String jsonString = CharStreams.toString(new InputStreamReader(input, Charsets.UTF_8));
        final JSONObject jsonObject = new JSONObject(jsonString);
        // The reply must contain a "profileInfoEntity" object. Otherwise optJSONObject returns
        // null, the optString calls below throw NullPointerException, and the task fails.
        final JSONObject retrievedUserProfile = jsonObject.optJSONObject("profileInfoEntity");

        // The JSONMarshaller created below is bound to this user id from the application session.
        String userSession = Application.getInstance().getUserSession().getSession().getUserId();

        // optString returns an empty string for a missing field, so an absent name is passed on as
        // "".
        storeUserNameAndSurname(retrievedUserProfile.optString("firstName"),
                retrievedUserProfile.optString("lastName"));
        storeUserPicture(retrievedUserProfile.optJSONObject("profileImage"));
        final JSONMarshaller jsonMarshaller = new JSONMarshaller(context, userSession);
        jsonMarshaller.store(jsonObject);
    }

    private static void storeUserNameAndSurname(final String firstName, final String lastName) {
        Application.getInstance().getUserSession().getSession().setFirstnameAndLastname(firstName, lastName);
    }

    private static void storeUserPicture(final JSONObject profileImageObject) {
        // Only an image object with a "full" key updates the stored URL; otherwise the session is
        // left untouched.
        if (profileImageObject != null && profileImageObject.has("full")) {
            // Each hyphen is percent-encoded, for example "a-b.png" becomes "a%2Db.png"; no other
            // character is changed.
            final String imageUrl = profileImageObject.optString("full")
                    .replace("-", "%2D");
            Application.getInstance().getUserSession().getSession().setUserProfileImageUrl(imageUrl);
        }
    }

}
