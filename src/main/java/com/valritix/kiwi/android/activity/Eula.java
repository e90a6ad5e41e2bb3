/*
 * Shows the licence text with three consent checkboxes and reports acceptance to the caller as an
 * activity result. Each checkbox change is written to shared preferences at once: the first under
 * the public PREFERENCE_EULA file and key, the other two in the default preferences. The accept
 * menu item finishes with RESULT_OK only when the first box is ticked. readEula is static and
 * reads through the Application instance's assets, so it needs no Eula instance.
 */
package com.valritix.kiwi.android.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Fonts;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class Eula extends SherlockActivity implements OnCheckedChangeListener {
    
	/**
	 * Public so other code can read the acceptance flag that onCheckedChanged saves under this
	 * file and key.
	 */
	public static final String PREFERENCE_EULA = "eula";
    public static final String PREFERENCE_EULA_ACCEPTED = "accepted";    
	
	private static final String ASSET_EULA = "EULA";
	private static final String ASSET_EULA_IT = "EULA_IT";
	
	private TextView eulaText;	
	private CheckBox firstCheck;	
	private CheckBox secondCheck;	
	private CheckBox thirdCheck;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);

        firstCheck = (CheckBox) findViewById(R.id.check1);
        firstCheck.setOnCheckedChangeListener(this);
        secondCheck = (CheckBox) findViewById(R.id.check2);
        secondCheck.setOnCheckedChangeListener(this);
        thirdCheck = (CheckBox) findViewById(R.id.check3);
        thirdCheck.setOnCheckedChangeListener(this);
        
        eulaText = (TextView) findViewById(R.id.eula_text);        
        eulaText.setText(readEula());

        setupActionbarTitle();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.eula_menu, menu);

	    return super.onCreateOptionsMenu(menu);
	}
    
    private void setupActionbarTitle() {
    	
		getSupportActionBar().setTitle("Eula");
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(
						R.color.actionbar_bg_color));

		getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back));

		// Looks up the platform's own action bar title view by name; when no view is found,
		// abTitle is null and the styling below is skipped.
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		
		TextView abTitle = (TextView) findViewById(titleId);
		if (abTitle != null) {
			abTitle.setTypeface(Fonts.ROBOTO_REGULAR);
			abTitle.setTextSize(19);
			abTitle.setPadding(15, 0, 0, 0);
			abTitle.setTextColor(getResources().getColor(android.R.color.white));
		}
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    
    	// Starts as true, meaning handled; only items other than accept and home take their return
    	// value from the superclass.
    	boolean ret = true;
    	int itemId = item.getItemId();
     
        if (itemId == R.id.accept_eula)
        	onEulaAccepted();
        else if (itemId == android.R.id.home)
        	onBackPressed();
        else
        	ret = super.onOptionsItemSelected(item);
        
        return ret;
  	}
    
    
    /**
     * With the first box unticked the tap does nothing and the screen stays open; the second and
     * third boxes play no part in acceptance.
     */
    private void onEulaAccepted() {
        if (firstCheck.isChecked()) {
        	setResult(RESULT_OK);
            finish();
        }
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	setResult(RESULT_CANCELED);
    }
       
    public static CharSequence readEula() {
    	
    	BufferedReader in = null;
    	final String assetEulaName;
    	
    	// Only an Italian default language picks the EULA_IT asset; every other language uses
    	// EULA.
    	if ("it".equals(Locale.getDefault().getLanguage()))
        	assetEulaName = ASSET_EULA_IT;
        else
        	assetEulaName = ASSET_EULA;
    	
        try {
            in = new BufferedReader(new InputStreamReader(Application.getInstance().getAssets().open(assetEulaName)));
            String line;
            StringBuilder buffer = new StringBuilder();
            // readLine drops line terminators, so each line gets a '\n' back, and any non-empty
            // text ends with one.
            while ((line = in.readLine()) != null)
            	buffer.append(line).append('\n');
                        
            return buffer;
        } catch (IOException e) {
            // A failure to open or read the asset yields empty text instead of an exception.
            return "";
        } finally {
            // Runs after either return; closing the reader also closes the asset stream beneath
            // it.
            closeStream(in);
        }
    }
    
    private static void closeStream(Closeable stream) {
        // in is still null when opening the asset failed, so there is nothing to close.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // A failure to close is rethrown unchecked, and because it comes from the finally
                // block it replaces readEula's return value.
                throw new RuntimeException(e);
            }
        }
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The three checks are independent, but a given button matches at most one of them; commit
		// writes synchronously, so each value is stored before the next toggle.
		if (buttonView.equals(firstCheck)) {
            SharedPreferences preferences = getSharedPreferences(PREFERENCE_EULA, MODE_PRIVATE);
            preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, isChecked).commit();
		}
		
		if (buttonView.equals(secondCheck)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferences.edit().putBoolean("useOfData", isChecked).commit();
		}
		
		if (buttonView.equals(thirdCheck)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferences.edit().putBoolean("useOfDataThirdParties", isChecked).commit();
		}
	}
}
