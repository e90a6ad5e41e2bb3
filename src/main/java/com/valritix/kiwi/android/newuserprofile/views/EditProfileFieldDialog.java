/*
 * Builds and handles an edit dialog for one profile field of the current user, writing the chosen
 * value into the shared profile JSON and storing it through the marshaller. The constructor copies
 * label, value, privacy and key from the row item and calls buildDialog. That sets up one input
 * chosen by key prefix (list spinner, date picker, social text or free text), the privacy spinner,
 * and an AlertDialog.Builder whose buttons report to onClick. showDialog displays it. On the
 * positive or neutral button, onClick runs storeEditedField, which repeats the same prefix tests
 * to read the matching input, then asks the fragment to reload the profile.
 */
package com.valritix.kiwi.android.newuserprofile.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.DeleteSocialTask;
import com.valritix.kiwi.android.data.JSONMarshaller;
import com.valritix.kiwi.android.newpeerprofile.data.PeerProfilePageContent;
import com.valritix.kiwi.android.newuserprofile.fragment.UserDetailsFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import net.galberix.lib.android.content.util.ISODateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFieldDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final UserDetailsFragment fragment;
    private final String fieldName;
    private final String fieldValue;
    /**
     * Text saved for social keys: the associated label when the field was not set, the not-set
     * label after disconnect, otherwise null.
     */
    private String fieldValueSocialText;
    private final String fieldPrivacy;
    private final ProfileFieldNames names;

    private final JSONObject profile;
    private final JSONMarshaller marshaller;

    private final boolean hasPrivacy;
    private EditText fieldValueEditText;
    /**
     * Not final because setUpViews shortens any sex-prefixed key to sex, and that shortened key is
     * what storeEditedField writes and suffixes with Visibility.
     */
    private String fieldKey;
    private Spinner privacySpinner;
    /**
     * Shared by every list-backed field (sex, relationship, country, network, department, job
     * sector, degree year); it stays null for other fields.
     */
    private Spinner prefilledSpinner;

    private DatePicker datePicker;

    private Builder builder;

    public EditProfileFieldDialog(UserDetailsFragment fragment, JSONObject profile,
                                  JSONMarshaller marshaller, UserProfileFieldRowContent item) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.names = this.fragment.names;
        this.fieldName = item.profileField.getFieldLabel();
        this.fieldValue = item.profileField.getFieldValue();
        this.fieldPrivacy = item.profileField.getPrivacy();
        this.hasPrivacy = item.hasPrivacy;
        this.fieldKey = item.profileFieldKey;
        this.profile = profile;
        this.marshaller = marshaller;
        buildDialog();
    }

    /**
     * setUpViews and setUpPrivacySpinner both configure views in the same inflated layout, which
     * then becomes the builder's content. Social keys get OK plus Remove (neutral) buttons, and
     * every other key gets Update plus Close. All buttons report to this object's onClick.
     */
    public void buildDialog() {
        final LayoutInflater inflater = getLayoutInflater();

        final View layout = inflater.inflate(R.layout.row_profile_edit_field, null);
        final Resources resources = getContext().getResources();
        setUpViews(layout);
        setUpPrivacySpinner(layout);

        builder = new Builder(getContext());
        builder.setTitle(fieldName);
        builder.setView(layout);

        if (UserDetailsFragment.isSocial(fieldKey)) {
            builder.setPositiveButton(resources.getString(R.string.dialog_button_ok), this);
            builder.setNeutralButton(R.string.dialog_button_remove, this);

        } else {
            builder.setPositiveButton(resources.getString(R.string.dialog_button_update), this);
            builder.setNegativeButton(resources.getString(R.string.dialog_button_close), this);
        }

        // The dialog returned here is not kept; showDialog later calls builder.show(), which
        // creates and shows a dialog from the same settings.
        builder.create();
    }

    private void setUpViews(View layout) {

        // These prefix tests must stay in step with storeEditedField, which reads whichever view
        // was set up for the same prefix. A key with no matching prefix falls through to the
        // free-text EditText. For example, key sexFEMALE becomes sex and opens the sex spinner.
        if (fieldKey.startsWith("sex")) {
            fieldKey = "sex";
            setUpPrefilledSpinner(layout, R.array.sexEntries, parseSexField());
        } else if (fieldKey.startsWith("relationship"))
            setUpPrefilledSpinner(layout, R.array.relationshipEntries, parseRelationshipField());
        else if (fieldKey.startsWith("bornDate"))
            setUpDatePicker(layout);
        else if (fieldKey.startsWith("country")) {
            setUpPrefilledSpinner(layout, R.array.search_country, fieldValue);
        } else if (fieldKey.startsWith("otherNetwork")) {
            setUpPrefilledSpinner(layout, R.array.search_network, fieldValue);
        } else if (fieldKey.startsWith("department")) {
            setUpPrefilledSpinner(layout, R.array.search_degree, fieldValue);
        } else if (fieldKey.startsWith("jobSector")) {
            setUpPrefilledSpinner(layout, R.array.search_jobs, fieldValue);
        } else if (fieldKey.startsWith("yearOfDegree")) {
            setUpPrefilledSpinner(layout, R.array.search_year, fieldValue);
        } else if (UserDetailsFragment.isSocial(fieldKey)) {
            // For a social key only the text to save is set, and no input view is made visible
            // here.
            if (fieldValue.equals(getContext().getString(R.string.profile_not_set)))
                fieldValueSocialText = getContext().getString(R.string.profile_associated);
        } else {
            fieldValueEditText = (EditText) layout.findViewById(R.id.field_value);

            // The not-set placeholder shows as an empty box rather than as editable text.
            if (fieldValue.equals(getContext().getString(R.string.profile_not_set)))
                fieldValueEditText.setText(new String());
            else
                fieldValueEditText.setText(fieldValue);

            fieldValueEditText.setVisibility(View.VISIBLE);
        }

    }

    @SuppressWarnings("deprecation")
    private void setUpDatePicker(View layout) {
        datePicker = (DatePicker) layout.findViewById(R.id.datePicker);

        Calendar maxDateCalendar = new GregorianCalendar();
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        maxDateCalendar.setTimeInMillis(currentTimeMillis);
        // The latest selectable birth date is 14 years before now. The limit is applied only when
        // Application.checkApiVersion() passes.
        maxDateCalendar.add(Calendar.YEAR, -14);
        if (Application.checkApiVersion()) {
            datePicker.setMaxDate(maxDateCalendar.getTimeInMillis());
        }


        // c aliases maxDateCalendar; overwriting it with the birth date is harmless because
        // setMaxDate already received the limit as a long.
        Calendar c = maxDateCalendar;
        // fieldValue holds an ISO date string for this field, or the "not set" text, which starts
        // the picker at the newest selectable date.
        if (!fieldValue.equals(getContext().getString(R.string.profile_not_set))) {
            Date dateOfBirth = ISODateFormatter.parseISODate(fieldValue);
            c.setTimeInMillis(dateOfBirth.getTime());
        }

        // Calendar months are zero-based like the DatePicker's, so the fields pass straight
        // through.
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        datePicker.setVisibility(View.VISIBLE);
    }

    /**
     * Selects the entry whose text equals value. adapter.getPosition compares against the array's
     * strings, so value must be the displayed label, not a stored key.
     */
    private void setUpPrefilledSpinner(View layout, int array, String value) {
        prefilledSpinner = (Spinner) layout.findViewById(R.id.values_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getContext(),
                array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prefilledSpinner.setAdapter(adapter);
        prefilledSpinner.setSelection(adapter.getPosition(value));
        prefilledSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing is displayed until this is called; the buttons then report to onClick.
     */
    public void showDialog() {
        this.builder.show();
    }

    /**
     * Preselects the label that names.visibility gives for the stored privacy key; for example,
     * FRIENDS_ONLY maps to the second visibilityEntries label. Without privacy the spinner is
     * hidden.
     */
    private void setUpPrivacySpinner(View view) {
        privacySpinner = (Spinner) view.findViewById(R.id.privacy_spinner);

        if (hasPrivacy) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    getContext(),
                    R.array.visibilityEntries,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            privacySpinner.setAdapter(adapter);
            privacySpinner.setSelection(adapter.getPosition(parseVisibilityField()));
            privacySpinner.setVisibility(View.VISIBLE);
        } else {
            privacySpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //OK = remove and store simple
        //Update = store edited field
        //Close = do nothing

        if (DialogInterface.BUTTON_POSITIVE == which) {
            try {
                storeEditedField();
            } catch (JSONException jse) {
                jse.printStackTrace();
            }
            fragment.reloadProfile();
        }

        // Remove first disconnects, which sets fieldValueSocialText to the not-set label, so the
        // save that follows writes that label under the social key.
        if (DialogInterface.BUTTON_NEUTRAL == which) {
            disconnect(fieldName);
            try {
                storeEditedField();
            } catch (JSONException jse) {
                jse.printStackTrace();
            }
            fragment.reloadProfile();
        }

        // Every button, Close included, ends here.
        dismiss();
    }

    /**
     * Reads the value from the view chosen by the same prefix tests as setUpViews. It then puts
     * the value and, if hasPrivacy, its key plus Visibility entry into profile and stores it. A
     * null or blank value skips that last step; for example, an all-space text entry leaves the
     * field unchanged.
     */
    private void storeEditedField() throws JSONException {
        String newFieldValue;

        if (fieldKey.startsWith("sex")) newFieldValue = getSexField();
        else if (fieldKey.startsWith("relationship"))
            newFieldValue = getRelationshipField();
        else if (fieldKey.startsWith("bornDate"))
            newFieldValue = getBornDateField();
        else if (fieldKey.startsWith("country") ||
                fieldKey.startsWith("otherNetwork") ||
                fieldKey.startsWith("jobSector") ||
                fieldKey.startsWith("department") ||
                fieldKey.startsWith("yearOfDegree")) {
            newFieldValue = prefilledSpinner.getSelectedItem().toString();
        } else if (UserDetailsFragment.isSocial(fieldKey)) {
            // Social keys store their visibility even when the text is null, as happens after OK
            // on an already linked network.
            newFieldValue = fieldValueSocialText;
            profile.put(fieldKey + "Visibility", getVisibilityField());
            marshaller.storeSimple(profile);
        } else newFieldValue = fieldValueEditText.getText().toString();
        if (newFieldValue != null && newFieldValue.trim().length() != 0) {
            profile.put(fieldKey, newFieldValue);
            if (hasPrivacy) {
                profile.put(fieldKey + "Visibility", getVisibilityField());
            }
            marshaller.storeSimple(profile);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getBornDateField() {

        // Year, zero-based month and day go straight into Calendar.set, which uses the same month
        // numbering. The result is formatted as yyyyMMdd with no separators.
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        return sdf1.format(calendar.getTime());
    }

    /**
     * Reverse lookup from the selected label to its setting key; for example, the first
     * visibilityEntries label returns PUBLIC. It returns null when no label matches.
     */
    private String getVisibilityField() {
        for (Map.Entry<String, String> entry : names.visibility.entrySet()) {
            if (entry.getValue().equals(privacySpinner.getSelectedItem())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the Gender constant name, such as FEMALE, whose label is selected, or null if none
     * matches.
     */
    private String getSexField() {
        for (Map.Entry<PeerProfilePageContent.Gender, String> entry : names.genders.entrySet()) {
            if (entry.getValue().equals(prefilledSpinner.getSelectedItem())) {
                return entry.getKey().name();
            }
        }
        return null;
    }

    private String getRelationshipField() {

        // relationships holds a single inner map, so its first value is the whole key-to-label
        // table.
        for (Map.Entry<String, String> entry : names.relationships.values().iterator().next().entrySet()) {
            if (entry.getValue().equals(prefilledSpinner.getSelectedItem())) {
                return entry.getKey();
            }
        }
        return null;
    }

    private String parseVisibilityField() {
        return names.visibility.get(fieldPrivacy);
    }

    private String parseRelationshipField() {
        // Turns the stored key, such as SINGLE, into its label for spinner preselection.
        return names.relationships.values().iterator().next().get(fieldValue);
    }

    private String parseSexField() {
        // A not-set value preselects the MALE label; any other value is used as the label
        // directly.
        return (getContext().getString(R.string.profile_not_set).equals(fieldValue) ? names.genders.get(PeerProfilePageContent.Gender.MALE) : fieldValue);
    }

    private void disconnect(String socialNetwork) {
        // Locale.US keeps lower-casing independent of the device locale; a Facebook label gives
        // /facebook/remove.
        String action = String.format("/%s/remove", socialNetwork.toLowerCase(Locale.US));

        DeleteSocialTask disconnect = new DeleteSocialTask(fragment.getActivity(), action, new String());
        disconnect.execute(new String());

        // Makes the following storeEditedField write the not-set label for this network.
        fieldValueSocialText = getContext().getString(R.string.profile_not_set);

        // Clear the stored web session cookies
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // All WebView cookies are removed, not only this network's, and sync flushes the removal.
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();

    }

}
