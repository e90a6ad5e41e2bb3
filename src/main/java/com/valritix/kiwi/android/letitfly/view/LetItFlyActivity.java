/*
 * Composes a message of up to 300 characters with an optional photo, sends it through the
 * controller, and also posts it to whichever of Facebook, Twitter and Google+ the persisted flags
 * select. onCreate wires the views and loads any shared text or image from an ACTION_SEND intent.
 * It restores the toggle icons from the flags, then opens either the camera or the keyboard. A
 * send shows a spinning dialog, clears the posted flags and starts each selected post. Results
 * arrive through onActivityResult, the Facebook request callback or the notify methods, and each
 * of these calls dismissDialogAndFinishActivity, which closes only once every selected network is
 * marked posted.
 */
package com.valritix.kiwi.android.letitfly.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.FacebookSession;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.activity.util.HockeyAppSession;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.dialog.SpinningKiwiDialog;
import com.valritix.kiwi.android.letitfly.controller.LetitFlyController;
import com.valritix.kiwi.android.letitfly.core.LetitflyManager;
import com.valritix.kiwi.android.letitfly.utils.ImageUtils;
import com.valritix.kiwi.android.letitfly.utils.PostToFacebookPrefs;
import com.valritix.kiwi.android.letitfly.utils.PostToGooglePlusPrefs;
import com.valritix.kiwi.android.letitfly.utils.PostToTwitterPrefs;
import com.valritix.kiwi.android.nearby.CircleImageView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import com.google.common.io.Closeables;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import net.galberix.lib.android.view.inputmethod.KeyboardHelper;

public class LetItFlyActivity extends Activity implements View.OnClickListener {
	public static final String OPEN_CAMERA = "openCamera";

	private EditText message;
	private TextView availableChars;
	private ImageView addPhoto;
	private ImageView userImage;
	private TextView name;
	private ImageView thumbnail;
	private ImageView deletePhoto;
	/**
	 * Screen width in pixels, read once in onCreate; the preview thumbnail is drawn at half of it.
	 */
	private int width;
	/**
	 * True while the text is over 300 characters; the send guard then needs an attached image to
	 * go ahead.
	 */
	private boolean postDisabled = false;
	private PostToFacebookPrefs postToFacebook;
	private PostToTwitterPrefs postToTwitter;
	private PostToGooglePlusPrefs postToGooglePlus;
	private ImageButton postOnFacebook;
	private ImageButton postOnGooglePlus;
	private ImageButton postOnTwitter;
	/**
	 * JPEG bytes at quality 60, sent to the controller and to Facebook; null when no image is
	 * attached.
	 */
	private byte[] imageData;
	private Button sendButton;
	private LetitFlyController controller;
	private SpinningKiwiDialog spinningKiwiDialog;
	/**
	 * The three posted flags are cleared on each send and set as each network reports back;
	 * dismissDialogAndFinishActivity waits for those whose share flag is on.
	 */
	private boolean postedOnTwitter;
	private boolean postedOnFacebook;
	private boolean postedOnGooglePlus;
	/**
	 * Source Uri of the attached image, handed to Twitter and Google+; it is cleared together with
	 * imageData.
	 */
	private Uri imageUri;
	/**
	 * The camera writes its full-size photo to this file through EXTRA_OUTPUT, and it is read back
	 * when TAKE_PHOTO_CODE returns.
	 */
	private final File uploadImage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "upload");
	/**
	 * MIME type passed to Twitter; a camera result sets it to image/png for the rest of this
	 * activity.
	 */
	private String type = "image/jpeg";
	public static final int REQUEST_SELECT_PICTURE = 2;
	public static final int REQUEST_CROP_PICTURE = 3;
	public static final int TAKE_PHOTO_CODE = 4;
	/**
	 * onActivityResult handles these two codes whatever the result code is, so a cancelled share
	 * still counts as done.
	 */
	public static final int POST_GPLUS = 101284;
	public static final int POST_TWITTER = 290691;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_letitfly);

		LetitflyManager manager = LetitflyManager.getInstance();
		controller =  manager.getController(this);
		getScreenDimensions();
		// Views must exist before parseIntentContent, which writes into message and may fill the
		// thumbnail.
		setUpViews();
		Intent intent = getIntent();
		parseIntentContent(intent);
		setUpPostOnFacebook();
		setUpPostOnTwitter();
		setUpPostOnGooglePlus();
		shouldOpenCamera(intent.getBooleanExtra(OPEN_CAMERA, false));
		setupProfileImage();

		FlurrySessionHelper.startFlurryTimedEvent(FlurryEventsId.FLURRY_LETITFLY);
	}

	private void setupProfileImage() {
		Uri userProfileImageUrl = Application.getInstance().getUserSession().getSession().getUserProfileImageUri();
		UrlImageViewHelper.setUrlDrawable(userImage, userProfileImageUrl.toString());
	}

	private void getScreenDimensions() {
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
	}

	private void shouldOpenCamera(boolean isRequestedCamera){
		if (isRequestedCamera) {
			takePictureFromCamera();
		} else {
			KeyboardHelper.showKeyboard(message);
		}
	}

	private void setUpViews(){
		sendButton = (Button) findViewById(R.id.activity_letitfly_send);
		sendButton.setOnClickListener(this);

		availableChars = (TextView)findViewById(R.id.availableChars);
		availableChars.setTypeface(Fonts.ROBOTO_REGULAR);

		message = (EditText)findViewById(R.id.activity_letitfly_message);
		message.setTypeface(Fonts.ROBOTO_REGULAR);
		message.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For example, 305 characters gives -5, so the counter turns red, the button shows
				// its disabled background and postDisabled is set.
				int remainingChars = 300 - s.length();
				Resources resources = getResources();

				availableChars.setText(String.valueOf(remainingChars));
				if (remainingChars < 0) {
					availableChars.setTextColor(resources.getColor(R.color.red));
					sendButton.setBackgroundDrawable(resources.getDrawable(R.drawable.letitfly_button_disabled));
					postDisabled = true;
				} else {
					availableChars.setTextColor(resources.getColor(R.color.profile_label));
					sendButton.setBackgroundDrawable(resources.getDrawable(R.drawable.letitfly_button_new));
					postDisabled = false;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		addPhoto = (ImageView) findViewById(R.id.add_photo);
		addPhoto.setOnClickListener(this);

		deletePhoto = (ImageView) findViewById(R.id.delete_image);
		deletePhoto.setOnClickListener(this);

		thumbnail = (ImageView) findViewById(R.id.message_image_thumbnail);		
		userImage = (CircleImageView)findViewById(R.id.image);
		name = (TextView)findViewById(R.id.name);
		name.setTypeface(Fonts.ROBOTO_BOLD);
		Session session = Application.getInstance().getUserSession().getSession();
		String fullName = new StringBuilder(String.valueOf(session.getUserFirstName())).append(" ").append(session.getUserLastName()).toString();
		name.setText(fullName);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurrySessionHelper.startFlurrySession(this);
	}

	@Override
	protected void onStop() {
		FlurrySessionHelper.endFlurryTimedEvent(FlurryEventsId.FLURRY_LETITFLY);
		FlurrySessionHelper.stopFlurrySession(this);
		super.onStop();
	}

	private void setUpPostOnTwitter() {
		postToTwitter = new PostToTwitterPrefs(this);
		postOnTwitter = (ImageButton)findViewById(R.id.postOnTwitter);
		postOnTwitter.setOnClickListener(this);
		if (postToTwitter.shouldPostToTwitter()) {
			enableTwitterButton();
		}
	}

	private void setUpPostOnGooglePlus() {
		postToGooglePlus = new PostToGooglePlusPrefs(this);
		postOnGooglePlus = (ImageButton)findViewById(R.id.postOnGooglePlus);
		postOnGooglePlus.setOnClickListener(this);
		if (postToGooglePlus.shouldPostToGooglePlus()) {
			enableGooglePlusButton();
		}
	}

	/**
	 * The icon is restored from the stored flag, so a choice made on an earlier visit shows as
	 * active again.
	 */
	private void setUpPostOnFacebook() {
		postToFacebook = new PostToFacebookPrefs(this);
		postOnFacebook = (ImageButton)findViewById(R.id.postOnFacebook);
		postOnFacebook.setOnClickListener(this);
		if (postToFacebook.shouldPostToFacebook()) {
			enableFacebookButton();
		}
	}

	/**
	 * The main send counts as finished only once every selected network is done too; with none
	 * selected, the activity closes at once.
	 */
	public void notifySendSuccess(boolean shouldUpdateFacebookToken) {			
		dismissDialogAndFinishActivity();
	}

	/**
	 * Only the dialog closes, so the activity stays open with its text and image for another try.
	 */
	public void notifySendFailed() {	
		spinningKiwiDialog.dismiss();	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled camera or gallery picks return here, so the else branch below does not take
		// them for a Facebook result.
		if (((requestCode == TAKE_PHOTO_CODE) || (requestCode == REQUEST_SELECT_PICTURE)) && (resultCode != RESULT_OK)) {
			return;
		}

		// Google+ and Twitter codes pass whatever their result; any other code passes only on
		// RESULT_OK.
		if ((requestCode == POST_GPLUS) || (requestCode == POST_TWITTER) || (resultCode == RESULT_OK)) {
			switch (requestCode) {
			// Request code 1 is the FacebookSession screen started by postToFacebook. The
			// permission it reports is fed back there, which either posts or opens that screen
			// again.
			case 1: // goes to  proceed the facebook post
				boolean havePublishPermission = data.getBooleanExtra("havePublishPermission", false);
				postToFacebook(havePublishPermission);
				break;
			case REQUEST_SELECT_PICTURE:
				// Only content Uris are attached; any other scheme is ignored and leaves the
				// current image in place.
				if ("content".equals(data.getData().getScheme())) {
					setImageData(data.getData());
				}
				break;
			case TAKE_PHOTO_CODE:
				type = "image/png";
				setImageData(Uri.fromFile(uploadImage));
				break;
			case POST_GPLUS:
				postedOnGooglePlus = true;
				dismissDialogAndFinishActivity();
				break;
			case POST_TWITTER:
				postedOnTwitter = true;
				dismissDialogAndFinishActivity();
				break;

			default:
				break;
			}
		}else{		
			// request cancelled or failed: count Facebook as done
			postedOnFacebook = true;
			dismissDialogAndFinishActivity();
			return;	
		}

	}

	private void takePictureFromCamera() {
		// The keyboard is hidden first so it does not stay over the preview once the camera
		// returns.
		KeyboardHelper.hideKeyboard(message);

		Intent pickIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(uploadImage));
		startActivityForResult(pickIntent, TAKE_PHOTO_CODE);
	}

	private void takePictureFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_SELECT_PICTURE);
	}

	private void setImagePreview(Bitmap bitmap) {
		// The width is fixed at half the screen and the height follows the aspect ratio. With a
		// 1080 px screen, 1000x1500 becomes 540x810 and 1500x1000 becomes 540x360.
		int newWidth = width / 2;

		Bitmap scaled;
		if (bitmap.getHeight() >= bitmap.getWidth()){
			double ratio = (double)bitmap.getHeight() / bitmap.getWidth();
			int newHeight = (int) (newWidth * ratio);
			scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		} else {
			double ratio = (double)bitmap.getWidth() / bitmap.getHeight();
			int newHeight = (int) (newWidth / ratio);
			scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		}		
		thumbnail.setImageBitmap(scaled);
		thumbnail.setVisibility(View.VISIBLE);
		deletePhoto.setVisibility(View.VISIBLE);
	}

	private void setImageData(Uri uri){
		try {
			// Picasa item Uris are refused with a toast, and any image that was attached before is
			// dropped.
			if(uri.toString().contains("/picasa/item")) {
				Toast.makeText(this, R.string.picasa_not_supported, Toast.LENGTH_LONG).show();
				imageData = null;
				imageUri = null;
			} else {			
				imageUri = uri;
				// The rotation angle comes from ImageUtils and is applied below, so the picture
				// appears and uploads upright.
				int degree = ImageUtils.getCameraPhotoOrientation(this, uri);
				InputStream is = getContentResolver().openInputStream(uri);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				BitmapFactory.Options opt = new BitmapFactory.Options(); 
				// Decoding at sample size 2 halves each side, so 4000x3000 loads as 2000x1500,
				// which keeps memory use down.
				opt.inSampleSize = 2;
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(is, null, opt);
				} finally {
					Closeables.closeQuietly(is);
				}
				if (bitmap == null) {
					// Not a picture that can be decoded, so nothing is attached.
					imageData = null;
					imageUri = null;
					return;
				}

				int w = bitmap.getWidth();
				int h = bitmap.getHeight();

				Matrix mtx = new Matrix();
				mtx.postRotate(degree);

				// Rotating by the matrix builds a new bitmap; at 90 or 270 degrees its width and
				// height swap.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);

				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
				imageData = stream.toByteArray();
				setImagePreview(bitmap);	
			}
		} catch (FileNotFoundException e) {
			// openInputStream failed, so nothing is attached.
			imageData = null;
			imageUri = null;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// Decoding or rotating ran out of memory; the user is told the image is too big.
			Toast.makeText(this, R.string.image_is_too_big, Toast.LENGTH_LONG).show();
		}
	}

	private void dismissDialogAndFinishActivity() {
		// The share flags are read live from the prefs. If Facebook and Twitter are on, a Twitter
		// result alone returns here, and the later Facebook callback closes the screen.
		if((postToTwitter.shouldPostToTwitter() && !postedOnTwitter) ||
				(postToFacebook.shouldPostToFacebook() && !postedOnFacebook) ||
				(postToGooglePlus.shouldPostToGooglePlus() && !postedOnGooglePlus)) {
			// still waiting for at least one selected network
			return;
		} 

		// spinningKiwiDialog is created only in onSendButtonClicked, so this point is reached only
		// after a send has started.
		spinningKiwiDialog.dismiss();
		finish();
	}

	public void notifySendFacebookTokenSuccess() {
		dismissDialogAndFinishActivity();
	}

	private void parseIntentContent(Intent intent) {
		String action = intent.getAction();
		// This local type hides the field, so a shared image does not change the MIME type passed
		// to Twitter.
		String type = intent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				handleSendText(intent); // Handle text being sent
			}
			if (type.startsWith("image/")) {
				handleSendPicture(intent);
			}
		}
	}

	private void handleSendPicture(Intent intent) {
		Uri uri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri != null) {
			setImageData(uri);
		}
	}

	private void handleSendText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);

		// The subject is set first and the text appended after a space. Subject "Hi" with text
		// "link" gives "Hi link"; text alone gives " link".
		if (subject != null) {
			message.setText(subject);
		}
		if (sharedText != null) {
			message.append(" " + sharedText);
		}
	}

	@Override
	public void onClick(View v) {
		// The send check stands apart from the chain below, while the remaining buttons are
		// matched one per click.
		if (v.equals(sendButton)) {
			onSendButtonClicked();
		}
		if (v.equals(postOnFacebook)) {
			onPostOnFacebookClicked();

		} else if (v.equals(postOnTwitter)) {
			onPostOnTwitterClicked();

		} else if (v.equals(postOnGooglePlus)) {
			onPostOnGooglePlusClicked();
		} else {
			if (v.equals(addPhoto)) {
				showTakePictureDialog();
			}
			if (v.equals(deletePhoto)) {
				// Clearing both values means later sends go out without a picture.
				imageData = null;
				imageUri = null;
				thumbnail.setVisibility(View.GONE);
				deletePhoto.setVisibility(View.GONE);
			}
		}
	}



	private void showTakePictureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);		
		builder.setTitle(R.string.dialog_insert_image_title);
		builder.setMessage(R.string.dialog_insert_image_message);

		builder.setInverseBackgroundForced(true);		
		// The positive button opens the camera and the negative one the gallery; both results come
		// back through onActivityResult.
		builder.setPositiveButton(R.string.dialog_insert_image_from_camera, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {			
				takePictureFromCamera();
			}
		});
		builder.setNegativeButton(R.string.dialog_insert_image_from_gallery, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				takePictureFromGallery();
			}
		});

		AlertDialog alert = builder.create();	
		alert.show();
	}


	private void onPostOnTwitterClicked() {
		boolean postToTwitterVal = postToTwitter.shouldPostToTwitter();
		if(postToTwitterVal) {
			disableTwitterButton();
		} else {
			enableTwitterButton();
		}
		// The icon changes first and the flag is then stored inverted, so the choice carries over
		// to later launches.
		postToTwitter.setPostToTwitter(!postToTwitterVal);		
	}

	private void onPostOnGooglePlusClicked() {
		boolean postToGooglePlusVal = postToGooglePlus.shouldPostToGooglePlus();
		if(postToGooglePlusVal) {
			disableGooglePlusButton();
		} else {
			enableGooglePlusButton();
		}
		postToGooglePlus.setPostToGooglePlus(!postToGooglePlusVal);
	}

	private void onPostOnFacebookClicked() {
		boolean postToFacebookVal = postToFacebook.shouldPostToFacebook();
		if(postToFacebookVal) {
			disableFacebookButton();
		}else{			
			enableFacebookButton();
		}
		postToFacebook.setPostToFacebook(!postToFacebookVal);
	}

	private void enableTwitterButton() {
		postOnTwitter.setImageResource(R.drawable.twitter_attivo);		
	}

	private void disableTwitterButton() {
		postOnTwitter.setImageResource(R.drawable.twitter);

	}

	private void enableFacebookButton() {
		postOnFacebook.setImageResource(R.drawable.facebook_attivo);
	}

	private void disableFacebookButton() {
		postOnFacebook.setImageResource(R.drawable.facebook);
	}

	private void enableGooglePlusButton() {
		postOnGooglePlus.setImageResource(R.drawable.gplus_attivo);
	}

	private void disableGooglePlusButton() {
		postOnGooglePlus.setImageResource(R.drawable.gplus);
	}

	@Override
	protected void onResume() {
		super.onResume();
		HockeyAppSession.startHockeyAppCrashReport(this);
	}

	private void onSendButtonClicked(){		

		// The send is dropped only when no image is attached and the text is empty or over the
		// limit. For example, 320 characters with a photo still goes out.
		if((message.getText().toString().length() == 0) || postDisabled){
			if(imageData == null){
				return;
			}
		}
		// Clearing these flags stops results from an earlier send from counting toward this one.
		postedOnTwitter = false;
		postedOnFacebook = false;
		postedOnGooglePlus = false;

		KeyboardHelper.hideKeyboard(message);

		// The dialog must exist before any network post starts, because every completion path
		// dismisses it.
		spinningKiwiDialog = new SpinningKiwiDialog(this, getString(R.string.sending_message));
		spinningKiwiDialog.show();

		// imageData may be null here, in which case only the text is sent.
		controller.letItFly(message.getText().toString(), imageData, false);

		FlurrySessionHelper.endFlurryTimedEvent(FlurryEventsId.FLURRY_LETITFLY);

		// postToFacebook is called with false, so the first attempt always opens FacebookSession
		// and the post is made only after its result returns.
		if(postToFacebook.shouldPostToFacebook()){
			postToFacebook(false);
		}
		if(postToTwitter.shouldPostToTwitter()){
			postToTwitter();
		}
		if(postToGooglePlus.shouldPostToGooglePlus()){
			postToGooglePlus();
		}
	}

	private void postToTwitter(){      	
		// imageUri may be null, which sends the text without a picture; type is the MIME type
		// chosen when the image was attached.
		controller.sendToTwitter("twitter", message.getText().toString(), imageUri, type);
	}

	private void postToGooglePlus(){
		// The text-only call is chosen when no image Uri is attached.
		if(imageUri==null){
			controller.sendToGooglePlus(message.getText().toString());
		} else{
			controller.sendToGooglePlusWithImage(message.getText().toString(), imageUri);
		}
	}

	private void postToFacebook(boolean havePublishPermission){
		com.facebook.Session session = com.facebook.Session.getActiveSession();
		com.facebook.Session.getActiveSession();
		// The post goes out only when an open session exists and publish permission was reported;
		// otherwise FacebookSession is started under request code 1.
		if ((session != null) && session.isOpened() && havePublishPermission) {
			makePostRequest();
		} else {
			Intent intent = new Intent(this, FacebookSession.class);
			startActivityForResult(intent, 1);
		}        
	}

	private void makePostRequest() {
		Bundle params = new Bundle();

		params.putString("message", message.getText().toString());		 

		// Text alone goes to me/feed; with image bytes, the request goes to me/photos with the
		// picture attached.
		String graphPath = "me/feed";

		if (imageData != null) {
			params.putByteArray("picture", imageData);
			graphPath = "me/photos";
		}		

		Request request = new Request(com.facebook.Session.getActiveSession(), graphPath, params, HttpMethod.POST,
				new Request.Callback() {
			// Any response, error or not, marks Facebook done so the dialog can close.
			public void onCompleted(Response response) {
				postedOnFacebook = true;								
				dismissDialogAndFinishActivity();		
			}
		});
		RequestAsyncTask task = new RequestAsyncTask(request);
		// The request runs on a RequestAsyncTask, and its callback updates the posted flag and
		// calls dismissDialogAndFinishActivity.
		task.execute();
	}

	@Override
	public void onBackPressed() {
		// The timed event ends before leaving, and the slide-up animation replaces the default
		// exit transition.
		FlurrySessionHelper.endFlurryTimedEvent(FlurryEventsId.FLURRY_LETITFLY);
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}

	@SuppressWarnings("unused")
	private void returnToPreviousPage() {
		NavUtils.navigateUpFromSameTask(this);
	}

}
