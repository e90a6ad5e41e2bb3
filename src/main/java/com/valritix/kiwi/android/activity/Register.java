/*
 * Collects sign-up details, checks them, and submits them as a JSON account to a background
 * registration task. setUpViews prefills the fields from RegistrationHelper's device-owner data. A
 * profile picture is chosen through a pick-then-crop round trip whose results arrive in
 * onActivityResult. The Register button runs hasValidFields, which shows the first failing check
 * as an ErrorDialog, and only a fully valid form reaches the confirmation dialog, then register
 * and runRegisterTask. The click handlers set the gender flag and mBirthdayDate, and the validator
 * and JSON builders read them.
 */
package com.valritix.kiwi.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.camera.CropImage;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.Config;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.UserSession;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.activity.util.HockeyAppSession;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.dialog.KiwiBirthdayDialog;
import com.valritix.kiwi.android.nearby.CircleImageView;
import com.valritix.kiwi.android.nearby.NearbyActivity;
import com.valritix.kiwi.android.task.RegisterTask;
import com.valritix.kiwi.android.task.util.ErrorHandlingHelper;
import com.valritix.kiwi.android.util.RegistrationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galberix.lib.android.app.dialog.ErrorDialog;
import net.galberix.lib.android.app.dialog.InformationDialog;
import net.galberix.lib.android.content.util.ISODateFormatter;
import net.galberix.lib.android.widget.util.DownloadImageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity implements View.OnClickListener {

	/**
	 * Trimmed names must be strictly longer than this, so "Al" (2) is rejected and "Ann" (3) is
	 * accepted.
	 */
	private static final int MIN_NAME_REQ = 2;

	/**
	 * Request code for the gallery picker started by onPictureClicked.
	 */
	private static final int REQUEST_PICK_IMAGE = 19691228;

	/**
	 * Request code for the cropper started by startCropImage; its result triggers getImageForCrop.
	 */
	private static final int REQUEST_CROP_IMAGE = 18151102;

	private EditText registerEmail;
	private EditText registerPassword;
	private EditText confirmPassword;
	private EditText registerFirstName;
	private EditText registerLastName;

	private Button registerButton;
	private ImageView iconGenderFemale;
	private ImageView iconGenderMale;
	private TextView sexFemaleLabel;
	private TextView sexMaleLabel;
	private CircleImageView picture;
	private EditText birthday;

	/**
	 * Set only by the birthday dialog's listener. While it is null, isAgeValid fails and bornDate
	 * is left out of the profile JSON.
	 */
	protected Date mBirthdayDate;
	/**
	 * Starts false, so the profile is sent as MALE unless the female icon or label was tapped.
	 */
	private boolean genderFemale = false;

	@Override
	public void onClick(View view) {
		// Dispatches on the identity of the clicked view. Each gender has two tap targets, its
		// icon and its label, and both lead to the same handler.
		if(view.equals(registerButton)) {
			onRegisterButtonClicked();
		}else if(view.equals(birthday)){
			onBirthdayDatePickerClicked();
		}else if(view.equals(picture)){
			onPictureClicked();
		}else if(view.equals(iconGenderFemale) || view.equals(sexFemaleLabel)){
			onGenderFemaleClicked();
		}else if(view.equals(iconGenderMale) || view.equals(sexMaleLabel)){
			onGenderMaleClicked();
		}
	}

	/**
	 * Swaps both icons' backgrounds so that only one gender shows as selected; the female handler
	 * mirrors this.
	 */
	private void onGenderMaleClicked() {
		genderFemale = false;
		iconGenderFemale.setBackgroundDrawable(getResources().getDrawable(R.drawable.femmina));
		iconGenderMale.setBackgroundDrawable(getResources().getDrawable(R.drawable.maschio_selezionato));
	}

	private void onGenderFemaleClicked() {
		genderFemale = true;
		iconGenderFemale.setBackgroundDrawable(getResources().getDrawable(R.drawable.femmina_selezionato));
		iconGenderMale.setBackgroundDrawable(getResources().getDrawable(R.drawable.maschio));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageData) {
		super.onActivityResult(requestCode, resultCode, imageData);
		// A cancelled pick or crop leaves the current picture and files untouched.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PICK_IMAGE:
				// Content URIs go straight to the cropper. Any other scheme is first downloaded
				// into FILE_TEMP_PICTURE and cropped from that file.
				String scheme = imageData.getData().getScheme();
				if ("content".equals(scheme)) {
					startCropImage(imageData.getData());
				} else {
					downloadPickedImage(imageData);
				}
				break;
			case REQUEST_CROP_IMAGE:
				// The cropper has written its result to PICTURE_SELF, the output URI set in
				// startCropImage.
				getImageForCrop();
				break;
			// Any other request code deletes PICTURE_SELF_LARGE.
			default:
				Config.PICTURE_SELF_LARGE.delete();
				break;
			}
		}
	}

	/**
	 * Shows the cropped PICTURE_SELF in the circle view, then copies it over FILE_TEMP_PICTURE. A
	 * failed copy is only logged, so the preview can then differ from the temp file.
	 */
	private void getImageForCrop() {
		Drawable image = Drawable.createFromPath(Config.PICTURE_SELF.getAbsolutePath());
		picture.setImageDrawable(image);
		try {
			Register.copyFile(Config.PICTURE_SELF, Config.FILE_TEMP_PICTURE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Copies the whole source in one channel transfer, overwriting dst, and closes both channels
	 * in the finally block.
	 */
	private static void copyFile(File src, File dst) throws IOException {
	FileChannel inChannel = new FileInputStream(src).getChannel();

	FileChannel outChannel = null;
	try {
	    outChannel = new FileOutputStream(dst).getChannel();
	    inChannel.transferTo(0, inChannel.size(), outChannel);
	} finally {
	    if (inChannel != null)
	        inChannel.close();
	    if (outChannel != null)
	        outChannel.close();
	}
	}

	/**
	 * The download runs asynchronously, and cropping starts only from onFinish, once the image is
	 * stored in FILE_TEMP_PICTURE.
	 */
	private void downloadPickedImage(Intent imageData) {
		new DownloadImageTask(this, Config.FILE_TEMP_PICTURE) {
			@Override
			protected void onFinish(File file) {
				super.onFinish(file);
				Register.this.startCropImage(Uri.fromFile(Config.FILE_TEMP_PICTURE));
			}
		}.execute(imageData.getData());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getWindow().setBackgroundDrawableResource(R.drawable.background);
		this.setUpViews();
	}

	/**
	 * Looks up every view, applies the Roboto typefaces, and registers this activity as the click
	 * listener. It prefills email and names from the device owner's data before the picture is set
	 * up.
	 */
	private void setUpViews(){

		this.sexMaleLabel = (TextView) this.findViewById(R.id.sex_male_label);
		this.sexMaleLabel.setTypeface(Fonts.ROBOTO_REGULAR);
		this.sexMaleLabel.setOnClickListener(this);

		this.sexFemaleLabel = (TextView) this.findViewById(R.id.sex_female_label);
		this.sexFemaleLabel.setTypeface(Fonts.ROBOTO_REGULAR);
		this.sexFemaleLabel.setOnClickListener(this);

		this.birthday = (EditText) this.findViewById(R.id.activity_register_birthday);
		this.birthday.setOnClickListener(this);
		this.birthday.setTypeface(Fonts.ROBOTO_REGULAR);

		this.registerButton = (Button) this.findViewById(R.id.activity_register_join);
		this.registerButton.setOnClickListener(this);
		this.registerButton.setTypeface(Fonts.ROBOTO_BOLD);

		this.registerEmail = (EditText) this.findViewById(R.id.activity_register_email);

		this.registerEmail.setTypeface(Fonts.ROBOTO_REGULAR);
		this.registerEmail.setText(RegistrationHelper.getInstance().getDeviceOwnerEmail());

		this.registerFirstName = (EditText) this.findViewById(R.id.activity_register_firstName);
		this.registerFirstName.setTypeface(Fonts.ROBOTO_REGULAR);
		this.registerFirstName.setText(RegistrationHelper.getInstance().getDeviceOwnerFirstname());

		this.registerLastName = (EditText) this.findViewById(R.id.activity_register_lastName);
		this.registerLastName.setTypeface(Fonts.ROBOTO_REGULAR);
		this.registerLastName.setText(RegistrationHelper.getInstance().getDeviceOwnerLastname());

		this.registerPassword = (EditText) this.findViewById(R.id.activity_register_password);
		this.registerPassword.setTypeface(Fonts.ROBOTO_REGULAR);
		this.confirmPassword = (EditText) this.findViewById(R.id.activity_register_confirm_password);
		this.confirmPassword.setTypeface(Fonts.ROBOTO_REGULAR);

		this.iconGenderFemale = (ImageView) findViewById(R.id.sex_female);
		this.iconGenderFemale.setOnClickListener(this);

		this.iconGenderMale = (ImageView) findViewById(R.id.sex_male);
		this.iconGenderMale.setOnClickListener(this);

		this.picture = (CircleImageView)this.findViewById(R.id.activity_register_picture);
		this.picture.setOnClickListener(this);
		// The placeholder is shown first, and setupPicture replaces it only when both owner photo
		// URIs are non-empty.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.registration_add_photo);
		this.picture.setImageBitmap(bm);

		setupPicture();

	}

	/**
	 * When both the owner's photo and thumbnail URIs are non-empty, streams the full photo in
	 * 1024-byte chunks into FILE_TEMP_PICTURE and shows that file. Open, read and write errors are
	 * only logged, and the preview is still loaded from whatever the file then holds.
	 */
	private void setupPicture() {
		String photoThumbUri = RegistrationHelper.getInstance().getDeviceOwnerPhotoThumb();
		String photoUri = RegistrationHelper.getInstance().getDeviceOwnerPhoto();
		if (!"".equals(photoThumbUri) && !"".equals(photoUri)) {
			InputStream photoInputStream = null;
			try {
				Uri photo = Uri.parse(photoUri);
				photoInputStream = getContentResolver().openInputStream(photo);
				File pic = new File (Config.FILE_TEMP_PICTURE.getAbsolutePath());
				OutputStream outputStream = new FileOutputStream(pic);
				try {
					try {
						byte[] buffer = new byte[1024]; // Adjust if you want
						int bytesRead;
						while ((bytesRead = photoInputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, bytesRead);
						}
						outputStream.flush();
					} finally {
						outputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (photoInputStream != null) {
					try {
						photoInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			Drawable image = Drawable.createFromPath(Config.FILE_TEMP_PICTURE.getAbsolutePath());
			this.picture.setImageDrawable(image);
		}
	}

	/**
	 * The analytics session opened here is closed in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurrySessionHelper.startFlurrySession(this);
	}



	/**
	 * Asks the cropper for a square 1:1 crop scaled to 500 by 500 pixels, written to PICTURE_SELF.
	 * The result returns under REQUEST_CROP_IMAGE.
	 */
	protected void startCropImage(Uri uri) {
		final Intent intent = new Intent(Register.this, CropImage.class);

		intent.setData(uri);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);
		intent.putExtra("output", Uri.fromFile(Config.PICTURE_SELF));
		startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}

	/**
	 * Builds the request body from the trimmed email, the password exactly as typed, and the
	 * nested profile object.
	 */
	private JSONObject getAccountJSONObject() throws JSONException {
		JSONObject accountJsonObject = new JSONObject();
		accountJsonObject.put("email", this.registerEmail.getText().toString().trim());
		accountJsonObject.put("password", this.registerPassword.getText().toString());
		accountJsonObject.put("profile", this.getProfileJSONObject());
		return accountJsonObject;
	}

	/**
	 * The profile repeats the account email. bornDate is added only when a birthday was chosen,
	 * formatted by ISODateFormatter.
	 */
	private JSONObject getProfileJSONObject() throws JSONException {
		JSONObject profileJsonObject = new JSONObject();
		profileJsonObject.put("email", this.registerEmail.getText().toString().trim());
		profileJsonObject.put("firstName", this.registerFirstName.getText().toString().trim());
		profileJsonObject.put("lastName", this.registerLastName.getText().toString().trim());
		profileJsonObject.put("sex", this.getGender());
		if(mBirthdayDate!=null)
			profileJsonObject.put("bornDate", ISODateFormatter.formatDate(this.mBirthdayDate));
		return profileJsonObject;
	}

	private String getGender() {
		return this.genderFemale ? "FEMALE" : "MALE";
	}

	/**
	 * Runs the checks in a fixed order: first name, last name, email, password length,
	 * confirmation present, confirmation match, then age. The first failure shows its ErrorDialog
	 * and returns false, and later checks are not reached. For example, first name "Ann" with last
	 * name "Li" stops at the last-name error even if the email is also invalid.
	 */
	private boolean hasValidFields(){
		boolean hasvalidfields = false;
		int firstNameSize = this.registerFirstName.getText().toString().trim().length();
		int lastNameSize = this.registerLastName.getText().toString().trim().length();


		if(firstNameSize != 0 && firstNameSize > MIN_NAME_REQ){
			if(lastNameSize != 0 && lastNameSize > MIN_NAME_REQ){
				if(!isEmailValid()){
					new ErrorDialog(this, R.string.register_error_email).show();
				}else {
					// Measures the untrimmed password: "abcde" (5) fails and "abcdef" (6) passes.
					if(this.registerPassword.length() < 6){
						new ErrorDialog(this, R.string.register_error_password).show();
					}
					else{
						if(confirmPasswordIsEmpty()){
							new ErrorDialog(this, R.string.register_error_confirmed_empty).show();
						}
						else{
							if(!(checkPasswordIsConfirmedCorrectly())){
								new ErrorDialog(this, R.string.register_error_confirmed_password).show();
							}
							else{
								if (!isAgeValid()) {
									new ErrorDialog(this, R.string.activity_register_error_age).show();
								}
								else {
									hasvalidfields = true;
								}
							}
						}
					}
				}
			}else{
				new ErrorDialog(this, R.string.register_error_lastName).show();
			}
		}else{
			new ErrorDialog(this, R.string.register_error_firstName).show();
		}
		return hasvalidfields;
	}

	/**
	 * Compares the raw texts exactly, so a trailing space in only one field counts as a mismatch.
	 */
	private boolean checkPasswordIsConfirmedCorrectly() {
		return this.registerPassword.getText().toString().equals(this.confirmPassword.getText().toString());
	}

	private boolean confirmPasswordIsEmpty() {
		String passwordConfirmed = this.confirmPassword.getText().toString();

		return TextUtils.isEmpty(passwordConfirmed);
	}

	private boolean isEmailValid(){
		boolean emailvalid = false;

		try{
			Pattern patt;
			Matcher matcher;
			patt = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$");
			matcher = patt.matcher(this.registerEmail.getText().toString());
			emailvalid = matcher.matches();

		}catch (RuntimeException e){
			emailvalid = false;
		}

		return emailvalid;
	}

	/**
	 * Reopens the dialog at the previously chosen date when there is one.
	 */
	private void onBirthdayDatePickerClicked() {
		if(mBirthdayDate==null)
			KiwiBirthdayDialog.fromDate(this, getOnDateSetListener()).show();
		else
			KiwiBirthdayDialog.fromDate(this, getOnDateSetListener(), mBirthdayDate).show();
	}

	private KiwiBirthdayDialog.OnDateSetListener getOnDateSetListener() {
		return new KiwiBirthdayDialog.OnDateSetListener() {

			// Stores the date for validation and the JSON, and shows it in the field as a
			// localized date with its year.
			@Override
			public void onDateSet(Date date) {
				mBirthdayDate = date;
				birthday.setText(DateUtils.formatDateTime(Register.this, mBirthdayDate.getTime(),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
			}
		};
	}

	/**
	 * Opens a picker over internal-storage images; the chosen URI comes back under
	 * REQUEST_PICK_IMAGE.
	 */
	private void onPictureClicked() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	private void onRegisterButtonClicked() {
		if(hasValidFields()){
			showConfirmationDialog();
		}
	}

	/**
	 * Shows a cancelable dialog with the name_surname_non_modifiable message. Registration
	 * proceeds only from the positive button; cancelling leaves the form open for editing.
	 */
	private void showConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(R.string.warning);
		builder.setMessage(R.string.name_surname_non_modifiable);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				register();
			}
		});
		builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * If building the JSON fails, the fatal error dialog is shown and no task is started.
	 */
	private void register() {
		try {
			runRegisterTask(getAccountJSONObject());
		} catch (JSONException e) {
			new ErrorDialog(this, R.string.error_fatal).show();
		}
	}

	private void runRegisterTask(JSONObject requestData){
		new RegisterTask(this) {

			// Moves on only when the stored credentials are verified: it sets the result OK,
			// starts the user session and opens NearbyActivity without finishing this screen.
			// Otherwise nothing further happens here.
			@Override
			protected void onRegistrationCompleted(){
				FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_REGISTRATION_COMPLETED);
				UserSession userSession = Application.getInstance().getUserSession();
				if (userSession.getCredentials().isUserVerified()) {
					Register.this.setResult(RESULT_OK);
					userSession.start();
					Register.this.startActivity(new Intent(getContext(), NearbyActivity.class));
				}
			}
			// A full failure goes to ErrorHandlingHelper and the form stays open. A partial
			// registration shows an information dialog, sets the result OK, opens Login and
			// finishes this screen.
			@Override
			protected void onRegistrationFailed(Exception e, boolean isPartialRegistration) {
				if(!isPartialRegistration) {
					ErrorHandlingHelper.handleException(getContext(), e);
				}else {
					new InformationDialog(getContext(), R.string.register_error_partial_registration).show();
					Register.this.setResult(RESULT_OK);
					Register.this.startActivity(new Intent(getContext(), Login.class));
					Register.this.finish();
				}
			}
		}.execute(requestData);
	}

	/**
	 * Adds 14 years to the birth date and compares the result with now. A user whose 14th birthday
	 * is today passes, and one a day short of it fails. No chosen date counts as invalid.
	 */
	private boolean isAgeValid() {
		boolean valid = false;
		if (mBirthdayDate != null) {
			Calendar birthday = Calendar.getInstance();
			birthday.setTime(mBirthdayDate);
			Calendar now = Calendar.getInstance();
			// Valid from the 14th birthday on.
			birthday.add(Calendar.YEAR, 14);
			if (!birthday.after(now)) {
				valid = true;
			}
		}
		return valid;
	}


	/**
	 * Closes the analytics session opened in onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		FlurrySessionHelper.stopFlurrySession(this);
	}

	/**
	 * Crash reporting is started again on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		HockeyAppSession.startHockeyAppCrashReport(this);
	}
}
