/*
 * Maps a user's profile between JSON and a private preferences file named "profile-" plus the user
 * id. store flattens the nested profileInfoEntity and profilePrivacyEntity objects into one key
 * space, and load splits them apart again by key name; the simple variants skip the nesting. Every
 * value is saved as a string, so load returns strings even for fields that were numbers.
 */
package com.valritix.kiwi.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.welcome.core.GetProfileTask;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONMarshaller {

    private final SharedPreferences mSharedPreferences;
    private final Context context;

    public JSONMarshaller(Context context, String userId) {
        mSharedPreferences = context.getSharedPreferences("profile-" + userId, Context.MODE_PRIVATE);
        this.context = context;
    }

    public void checkIfSharedPreferencesIsEmpty() {

        // Only schedules the profile fetch and returns at once; the file stays empty until the
        // task has run.
        if (mSharedPreferences.getAll().size() == 0) {
            Application.getInstance().getExecutorService().execute(GetProfileTask.createGetProfileTask(context));
        }

    }

    public JSONObject load() {
        final JSONObject profileInfoEntity = new JSONObject();
        final JSONObject profilePrivacyEntity = new JSONObject();
        final JSONObject profile = new JSONObject();
        try {
            final Map<String, ?> storedValues = mSharedPreferences.getAll();
            for (final Map.Entry<String, ?> entry : storedValues.entrySet()) {
                // Privacy settings are recognised by their key name
                if (entry.getKey().contains("Visibility")) {
                    // E.g. "emailVisibility" lands here while "firstName" goes to
                    // profileInfoEntity; the substring test is case-sensitive.
                    profilePrivacyEntity.put(entry.getKey(), entry.getValue());
                } else {
                    profileInfoEntity.put(entry.getKey(), entry.getValue());
                }
            }
            profile.put("profileInfoEntity", profileInfoEntity);
            profile.put("profilePrivacyEntity", profilePrivacyEntity);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return profile;
    }

    public JSONObject loadSimple() {
        final JSONObject profile = new JSONObject();
        try {
            final Map<String, ?> storedValues = mSharedPreferences.getAll();
            for (final Map.Entry<String, ?> entry : storedValues.entrySet()) {
                profile.put(entry.getKey(), entry.getValue());
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return profile;
    }

    public JSONObject getValueForKey(String key) {
        final JSONObject jsonObject = new JSONObject();
        final Map<String, ?> storedValues = mSharedPreferences.getAll();
        try {
            // If the key is absent the stored value is null, and JSONObject.put with a null value
            // leaves the key out, so the result is an empty object.
            jsonObject.put(key, storedValues.get(key));
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getUserFirstName() {
        JSONObject jsonObject = getValueForKey("firstName");
        // optString yields "" rather than null when no first name is stored.
        return jsonObject.optString("firstName");
    }

    public String getUserLastName() {
        JSONObject jsonObject = getValueForKey("lastName");
        return jsonObject.optString("lastName");
    }

    public void store(JSONObject jsonObject) {
        final JSONObject profileInfoEntity = jsonObject.optJSONObject("profileInfoEntity");
        final JSONObject profilePrivacyEntity = jsonObject.optJSONObject("profilePrivacyEntity");
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Clearing first makes the file mirror the given object exactly: fields missing from it
        // are dropped, and if both nested objects are absent the file ends up empty.
        editor.clear();
        storeSet(profileInfoEntity, editor);
        storeSet(profilePrivacyEntity, editor);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public void storeSimple(JSONObject jsonObject) {
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        storeSet(jsonObject, editor);
        editor.commit();
    }

    private static void storeSet(JSONObject jsonObject, SharedPreferences.Editor editor) {
        // A missing nested object writes nothing.
        if (jsonObject == null) return;
        final Iterator<?> iterator = jsonObject.keys();
        while(iterator.hasNext()) {
            String key = (String) iterator.next();
            try {
                final String value = jsonObject.getString(key);
                // getString renders a JSON null as the text "null", so such fields are left out
                // instead of being stored as that word.
                if ( !"null".equals( value ) ) {
                    editor.putString(key, jsonObject.getString(key));
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
