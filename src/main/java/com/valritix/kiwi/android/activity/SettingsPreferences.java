/*
 * Shows a settings screen whose preferences are stored in the "appPreferences" file, with three
 * list choices for notifications, chat and email, plus privacy checkboxes and a EULA item when the
 * privacy_settings resource reads "true". The activity listens to all of its preferences itself,
 * and onPreferenceChange tells them apart by key. Each change is committed locally and then posted
 * to a server path. The three privacy flags are always sent together as one JSON object. On
 * creation, the privacy flags are also fetched from the server, and the answer overwrites the
 * checkboxes when it arrives.
 */
package com.valritix.kiwi.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.task.GetPreferenceTask;
import com.valritix.kiwi.android.task.SendTrivialPayload;
import com.valritix.kiwi.android.task.util.SendDataTask;
import com.valritix.kiwi.android.util.ServerResponseException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class SettingsPreferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * The "appPreferences" file, taken after its name is set in onCreate; every local read and
     * write in this class goes through it.
     */
    private SharedPreferences sharedPreferences;
    public static final String PREFERENCE_NOTIFICATIONS = "preferenceNotifications";
    public static final String PREFERENCE_CHAT = "preferenceChat";
    public static final String PREFERENCE_EMAIL = "preferenceEmail";
    /**
     * The three privacy keys serve as XML preference keys, stored preference keys and JSON field
     * names, both in the payload sent and in the response parsed.
     */
    public static final String PREFERENCE_USE_OF_DATA = "useOfData";
    public static final String PREFERENCE_USE_OF_DATA_THIRD_PARTIES = "useOfDataThirdParties";
    public static final String PREFERENCE_TRUNCATE_LAST_NAME = "truncateLastName";
    private static final CharSequence PREFERENCE_EULA = "eula";
    private ListPreference listPreferenceNotifications, listPreferenceChat, listPreferenceEmail;
    private CheckBoxPreference useOfData, useOfDataThirdParties, truncateLastName;
    private Preference eula;
    private TextView poweredBy;
    /**
     * Passed to SendTrivialPayload with the same value for all three list preferences.
     */
    public static final String NOTIFICATIONTYPE = "notificationtype";

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so this comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preference_settings);
        setupActionBar();

        // The name must be set before inflating, so the inflated preferences use this file rather
        // than the default one.
        getPreferenceManager().setSharedPreferencesName("appPreferences");
        addPreferencesFromResource(R.xml.settings);
        sharedPreferences = getPreferenceManager().getSharedPreferences();

        listPreferenceNotifications = (ListPreference) findPreference(PREFERENCE_NOTIFICATIONS);
        listPreferenceNotifications.setOnPreferenceChangeListener(this);
        // Falls back to "ALL" when nothing is stored; the summary is the display label that
        // matches the stored value.
        listPreferenceNotifications.setValue(sharedPreferences.getString(PREFERENCE_NOTIFICATIONS, "ALL"));
        listPreferenceNotifications.setSummary(listPreferenceNotifications.getEntry());

        listPreferenceChat = (ListPreference) findPreference(PREFERENCE_CHAT);
        listPreferenceChat.setOnPreferenceChangeListener(this);
        listPreferenceChat.setValue(sharedPreferences.getString(PREFERENCE_CHAT, "ALL"));
        listPreferenceChat.setSummary(listPreferenceChat.getEntry());

        listPreferenceEmail = (ListPreference) findPreference(PREFERENCE_EMAIL);
        listPreferenceEmail.setOnPreferenceChangeListener(this);
        listPreferenceEmail.setValue(sharedPreferences.getString(PREFERENCE_EMAIL, "NONE"));
        listPreferenceEmail.setSummary(listPreferenceEmail.getEntry());

        // parseBoolean is case-insensitive and yields false for any other text, in which case the
        // privacy fields stay null.
        if (Boolean.parseBoolean(getString(R.string.privacy_settings))) {
            useOfData = (CheckBoxPreference) findPreference(PREFERENCE_USE_OF_DATA);
            useOfData.setOnPreferenceChangeListener(this);
            useOfData.setChecked(sharedPreferences.getBoolean(PREFERENCE_USE_OF_DATA, false));

            useOfDataThirdParties = (CheckBoxPreference) findPreference(PREFERENCE_USE_OF_DATA_THIRD_PARTIES);
            useOfDataThirdParties.setOnPreferenceChangeListener(this);
            useOfDataThirdParties.setChecked(sharedPreferences.getBoolean(PREFERENCE_USE_OF_DATA_THIRD_PARTIES, false));

            truncateLastName = (CheckBoxPreference) findPreference(PREFERENCE_TRUNCATE_LAST_NAME);
            truncateLastName.setOnPreferenceChangeListener(this);
            truncateLastName.setChecked(sharedPreferences.getBoolean(PREFERENCE_TRUNCATE_LAST_NAME, false));

            eula = findPreference(PREFERENCE_EULA);
            eula.setOnPreferenceClickListener(this);
            // Runs after the local values are applied, so a non-empty server answer replaces them
            // once the task finishes.
            getPrivacyPreference(Path.CONFIG_PRIVACY, useOfData, useOfDataThirdParties, truncateLastName);
        }
        poweredBy = (TextView) findViewById(R.id.powered_kiwi_local);
        poweredBy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.kiwi_web_site))));
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home icon behaves like back, including the custom transition; the call
        // then falls through to super.
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    private void setupActionBar() {
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_bg_color));
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setLogo(getResources().getDrawable(R.drawable.back_alternate));
        getActionBar().setTitle(getString(R.string.activity_settings));
        // Looks up the platform's own title view by name; getIdentifier returns 0 when it is
        // absent, findViewById then gives null, and the styling is skipped.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");

        TextView abTitle = (TextView) findViewById(titleId);
        if (abTitle != null) {
            abTitle.setTypeface(Fonts.ROBOTO_REGULAR);
            abTitle.setTextSize(19);
            abTitle.setPadding(15, 0, 0, 0);
            abTitle.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has finished the activity, so it replaces the exit
        // animation.
        overridePendingTransition(R.anim.flying_left_to_right2, R.anim.flying_right_to_left2);
    }

    /**
     * Reads the three flags from the stored preferences, not from the checkboxes, so callers must
     * commit the new value first; posts them without user feedback, and a JSON error is only
     * printed.
     */
    private void sendPrivacySettings() {
        try {
            JSONObject payload = new JSONObject();
            payload.put(PREFERENCE_USE_OF_DATA, sharedPreferences.getBoolean(PREFERENCE_USE_OF_DATA, false));
            payload.put(PREFERENCE_USE_OF_DATA_THIRD_PARTIES, sharedPreferences.getBoolean(PREFERENCE_USE_OF_DATA_THIRD_PARTIES, false));
            payload.put(PREFERENCE_TRUNCATE_LAST_NAME, sharedPreferences.getBoolean(PREFERENCE_TRUNCATE_LAST_NAME, false));
            SendDataTask.RequestData<JSONObject> requestData = new SendDataTask.RequestData<JSONObject>(Path.CONFIG_PRIVACY, SendDataTask.Method.POST, payload);
            SendDataTask<JSONObject> task = new SendDataTask<JSONObject>(SettingsPreferences.this);
            task.setShowMessageFeedback(false);
            task.execute(requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The framework calls this before the preference updates or persists its own state. Returning
     * true lets it then apply newValue itself.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals(PREFERENCE_CHAT)) {
            ((ListPreference) preference).setValue(newValue.toString());
            listPreferenceChat.setSummary(((ListPreference) preference).getEntry());

            // commit writes synchronously, so the getString on the next line reads the new value
            // and its fallback is not reached.
            sharedPreferences.edit().putString(PREFERENCE_CHAT, newValue.toString()).commit();
            new SendTrivialPayload(SettingsPreferences.this, Path.CONFIG_CHAT, SendDataTask.Method.POST, NOTIFICATIONTYPE, false).execute(sharedPreferences.getString(PREFERENCE_CHAT,
                    "ALL"));
        }
        if (preference.getKey().equals(PREFERENCE_NOTIFICATIONS)) {
            ((ListPreference) preference).setValue(newValue.toString());
            listPreferenceNotifications.setSummary(((ListPreference) preference).getEntry());
            sharedPreferences.edit().putString(PREFERENCE_NOTIFICATIONS, newValue.toString()).commit();
            new SendTrivialPayload(SettingsPreferences.this, Path.CONFIG_NOTIFICATIONS, SendDataTask.Method.POST, NOTIFICATIONTYPE, false).execute(sharedPreferences.getString(PREFERENCE_NOTIFICATIONS,
                    "ALL"));
        }
        if (preference.getKey().equals(PREFERENCE_EMAIL)) {
            ((ListPreference) preference).setValue(newValue.toString());
            listPreferenceEmail.setSummary(((ListPreference) preference).getEntry());
            sharedPreferences.edit().putString(PREFERENCE_EMAIL, newValue.toString()).commit();
            new SendTrivialPayload(SettingsPreferences.this, Path.CONFIG_EMAIL, SendDataTask.Method.POST, NOTIFICATIONTYPE, false).execute(sharedPreferences.getString(PREFERENCE_EMAIL, "ALL"));
        }
        if (preference.getKey().equals(PREFERENCE_USE_OF_DATA)) {
            // The box still shows its old state here, so negating it gives the new one: an
            // unchecked box (false) stores true.
            sharedPreferences.edit().putBoolean(PREFERENCE_USE_OF_DATA, !useOfData.isChecked()).commit();
            sendPrivacySettings();
        }
        if (preference.getKey().equals(PREFERENCE_USE_OF_DATA_THIRD_PARTIES)) {
            sharedPreferences.edit().putBoolean(PREFERENCE_USE_OF_DATA_THIRD_PARTIES, !useOfDataThirdParties.isChecked()).commit();
            sendPrivacySettings();
        }
        if (preference.getKey().equals(PREFERENCE_TRUNCATE_LAST_NAME)) {
            sharedPreferences.edit().putBoolean(PREFERENCE_TRUNCATE_LAST_NAME, !truncateLastName.isChecked()).commit();
            sendPrivacySettings();
        }
        return true;
    }

    /**
     * Only the EULA item registers this listener, so no key check is made; the dialog is not
     * cancelable, so only the close button dismisses it.
     */
    @Override
    public boolean onPreferenceClick(final Preference preference) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Eula");
        alertDialogBuilder.setMessage(Eula.readEula()).setCancelable(false).setPositiveButton(getString(R.string.tut_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        return true;
    }

    /**
     * Fetches one value from the server and, when the answer is non-empty, selects it in the list
     * without updating the summary.
     */
    public void getListPreference(String preference, final ListPreference listPreference) {
        new GetPreferenceTask(SettingsPreferences.this, preference, R.string.generic_loading) {
            @Override
            protected void onPostExecute(ServerResponseException result) {
                super.onPostExecute(result);
                String response = getResult();
                if (listPreference != null && response.length() != 0)
                    listPreference.setValue(response);
            }
        }.execute();
    }

    /**
     * Fetches the privacy JSON; optBoolean yields false for a missing field, so an absent key
     * unchecks its box.
     */
    public void getPrivacyPreference(String preference, final CheckBoxPreference useOfData, final CheckBoxPreference useOfDataThirdParties, final CheckBoxPreference truncateLastName) {
        GetPreferenceTask getPreferenceTask = new GetPreferenceTask(SettingsPreferences.this, preference, R.string.generic_loading) {
            @Override
            protected void onPostExecute(ServerResponseException result) {
                super.onPostExecute(result);
                String response = getResult();
                // All three boxes must exist and the answer be non-empty; a body that is not valid
                // JSON only prints the error and leaves the boxes unchanged.
                if (response.length() != 0 && useOfData != null && useOfDataThirdParties != null && truncateLastName != null)
                    try {
                        JSONObject privacy = new JSONObject(response);
                        useOfData.setChecked(privacy.optBoolean(PREFERENCE_USE_OF_DATA));
                        useOfDataThirdParties.setChecked(privacy.optBoolean(PREFERENCE_USE_OF_DATA_THIRD_PARTIES));
                        truncateLastName.setChecked(privacy.optBoolean(PREFERENCE_TRUNCATE_LAST_NAME));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        };
        getPreferenceTask.execute();
    }
}
