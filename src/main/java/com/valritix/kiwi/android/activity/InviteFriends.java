/*
 * Lets the user pick friends to invite from one of two sources, then sends the invitations. The
 * source is e-mail contacts or Facebook friends, chosen by an integer extra read into `type` in
 * onCreate. That value then drives the branch taken by search and by send. For e-mail, a
 * background task loads the contacts list, and send posts the checked addresses as JSON to the
 * server for the signed-in user. For Facebook, an async Graph friends request fills a name-to-id
 * map that backs a sorted name adapter, and send maps the chosen names back to ids for a requests
 * dialog. Each edit of the search field scrolls the list to the position its source's search
 * returns.
 */
package com.valritix.kiwi.android.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.common.base.Joiner;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.activity.util.HockeyAppSession;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.adapters.InviteFriendsAdapter;
import com.valritix.kiwi.android.data.adapters.util.InviteFriendsContactsResolver;
import com.valritix.kiwi.android.dialog.KiwiWebDialog;
import com.valritix.kiwi.android.invitefriends.data.InviteFacebookFriendsAdapter;
import com.valritix.kiwi.android.invitefriends.view.NetworkChooseActivity;
import com.valritix.kiwi.android.task.FetchContactsTask;
import com.valritix.kiwi.android.task.util.SendDataTask;
import com.valritix.kiwi.android.task.util.SendDataTask.RequestData;
import com.valritix.kiwi.android.util.ServerResponseException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galberix.lib.android.app.ApplicationUtils;
import net.galberix.lib.android.app.dialog.ErrorDialog;
import net.galberix.lib.android.view.inputmethod.KeyboardHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class InviteFriends extends SherlockListActivity implements View.OnClickListener, TextWatcher {
	/**
	 * Read once in onCreate; selects the branch in onCreate, onConstraintTextChanged and
	 * onSendClicked.
	 */
	private int type;
	private EditText constraint;
	private Button sendButton;
	
	/**
	 * Maps display name to Facebook id, filled by storeFacebookFriends and read back when sending;
	 * because it is keyed by name, two friends with the same name end up as one entry.
	 */
	private final Map<String, String> facebook_friends = new HashMap<String, String>();

	private InviteFacebookFriendsAdapter facebookFriendsAdapter;
	/**
	 * Names shown in the Facebook list, copied from the keys of facebook_friends.
	 */
	private List<String> friendsList;
	
	private InviteFriendsContactsResolver contactsResolver;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestFeature calls must come before setContentView below, since Android rejects window
		// features once content has been added.
		if (Application.checkApiVersion()) {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		}
		
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		// The action bar stays hidden until setUpActionBar shows it at the end of onCreate, after
		// the custom display options are set.
		getSupportActionBar().hide();
		
		setContentView(R.layout.activity_invitefriends);

		// For any value other than 1 or 2, contactsResolver and facebookFriendsAdapter stay unset,
		// and search and send rely on them.
		type = getIntent().getExtras().getInt(NetworkChooseActivity.NETWORK_TYPE);

		// 1: e-mail contacts, 2: Facebook friends
		switch(type) {
		case NetworkChooseActivity.EMAIL_CONTACTS:
			contactsResolver = new InviteFriendsContactsResolver(this);
			// Contacts are fetched in the background; search and send for e-mail expect the list
			// adapter to be an InviteFriendsAdapter with a cursor by the time the user uses them.
			new FetchContactsTask(this).execute();
			break;
		case NetworkChooseActivity.FACEBOOK_CONTACTS:
			retrieveFacebookFriends();
			break;
		}

		constraint = (EditText) findViewById(R.id.activity_invitefriends_search_constraint);
		constraint.addTextChangedListener(this);
		sendButton = (Button) findViewById(R.id.activity_invitefriends_send);
		sendButton.setTypeface(Fonts.BOLD);
		sendButton.setOnClickListener(this);

		KeyboardHelper.hideKeyboard(constraint);
		KeyboardHelper.setEditorAction(constraint, this);

		setUpActionBar();
	}
	
	private void setUpActionBar() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().show();
	}
	

	private void retrieveFacebookFriends() {
		// Not cancelable, so the list cannot be touched while the friends request is running; the
		// callback dismisses it.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setMessage(this.getResources().getString(R.string.generic_loading));
		dialog.show();
		final Session activeSession = Session.getActiveSession();
		if (activeSession.getState().isOpened()) {
			Request friendRequest = Request.newMyFriendsRequest(activeSession,
			new Request.GraphUserListCallback() {
				@Override
				public void onCompleted(List<GraphUser> users, Response response) {
					// On a failed request users is null, so the map is left as it was; the adapter
					// is still built, showing an empty list on a first load.
					if (users != null) {
						storeFacebookFriends(users);
					}
					dialog.dismiss();
					setListAdapter(createFBFriendsListAdapter());
				}
			});
			Bundle params = new Bundle();
			// Limits the Graph response to the fields used here: the name becomes the map key and
			// the id its value.
			params.putString("fields", "last_name, id, name");
			friendRequest.setParameters(params);
			friendRequest.executeAsync();
		}
	}

	/**
	 * Stores the ids of the user's Facebook friends by name.
	 */
	private void storeFacebookFriends(List<GraphUser> users) {
		int facebookFriendsNumber = users.size();
		for (int j = 0; j < facebookFriendsNumber; j++) {
			String userId = users.get(j).getId();
			String userName = users.get(j).getName();
			// put overwrites on a repeated name, so the id stored last wins.
			facebook_friends.put(userName, userId);
		}
	}

	/**
	 * Creates adapters to handle FB friends
	 */
	private ArrayAdapter<String> createFBFriendsListAdapter() {
		friendsList = new ArrayList<String>();
		// HashMap key order is arbitrary, which is why the adapter is sorted right after it is
		// built.
		friendsList.addAll(facebook_friends.keySet());
		facebookFriendsAdapter = new InviteFacebookFriendsAdapter(getBaseContext(), friendsList);
		// compareTo is case-sensitive and compares char codes, so "Zoe" sorts before "adam"
		// because uppercase letters come before lowercase ones.
		facebookFriendsAdapter.sort(new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});
		return facebookFriendsAdapter;
	}

	/**
	 * Triggered when any of the text field in the header is changed (event triggered by the TextWatcher).
	 */
	private void onConstraintTextChanged() {
		String search = constraint.getText().toString();
		// Stays 0 when type matches neither source, so the list scrolls to its top.
		int position = 0;
		switch (type) {
		case NetworkChooseActivity.EMAIL_CONTACTS:
			// The resolver searches the cursor of the list adapter that the contacts task set up,
			// and returns the row to scroll to.
			position = contactsResolver.search(((InviteFriendsAdapter) getListAdapter()).getCursor(), search);
			break;
		case NetworkChooseActivity.FACEBOOK_CONTACTS:
			position = facebookFriendsAdapter.search(search);
			break;
		}
		getListView().setSelection(position);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok= false;
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			ok = true;
		}
		// Home acts as back; any other item falls through to the superclass.
		return ok || super.onOptionsItemSelected(item);
	}
	

	@Override
	public final void onClick(View v) {
		// Only the send button reacts; other views routed here are ignored.
		if (v.equals(sendButton)) {
			onSendClicked();
		}
	}

	/**
	 * Triggered when the send button is clicked.
	 */
	private void onSendClicked() {
		switch(type) {
		case NetworkChooseActivity.EMAIL_CONTACTS:
			emailContactsRequest();
			break;
		case NetworkChooseActivity.FACEBOOK_CONTACTS:
			facebookContactsRequest();
			break;
		}
	}

	private void emailContactsRequest() {
		final InviteFriendsAdapter adapter = ((InviteFriendsAdapter) getListAdapter());
		final JSONArray contactsArray = new JSONArray();
		final JSONObject payload = new JSONObject();
		final int count = adapter.getCount();
		// Walks every row, not just the visible ones, and adds one {"email": address} object per
		// checked row; for example, two checked rows give
		// {"contacts":[{"email":"a@x"},{"email":"b@y"}]}.
		for (int i = 0; i < count; i++) {
			if (adapter.isChecked(i)) {
				final Cursor cursor = (Cursor) adapter.getItem(i);
				final JSONObject emailObject = new JSONObject();
				try {
					// The address is read from the e-mail data column of the cursor row the
					// adapter returns for this position.
					emailObject.put("email", cursor.getString(cursor.getColumnIndex(CommonDataKinds.Email.DATA)));
				} catch (JSONException e) {
					// put throws only for a null name or a non-finite number, neither of which can
					// happen here, so the exception is rethrown unchecked.
					throw new RuntimeException(e);
				}
				contactsArray.put(emailObject);
			}
		}

		if (contactsArray.length() == 0) {
			// no user selected
			new ErrorDialog(this, R.string.error_invite_no_friends_selected).show();
		} else {
			// hide keyboard
			KeyboardHelper.hideKeyboard(constraint);

			try {
				payload.put("contacts", contactsArray);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			// The signed-in user's id fills the placeholder of the invite path; the payload is the
			// contacts object built above.
			final RequestData<JSONObject> data = new RequestData<JSONObject>(String.format(Path.USER_INVITE_FRIENDS, getSignedInUserId()), payload);
			new SendDataTask<JSONObject>(this) {
				@Override
				protected void onPostExecute(ServerResponseException exception) {
					super.onPostExecute(exception);
					// Closes the screen after the request ends, whether or not exception is null.
					InviteFriends.this.finish();
				};
			}.execute(data);
		}
	}

	/**
	 * This method is responsible for sending Facebook invitations to 
	 * specific users
	 */
	public void facebookContactsRequest() {
		// Names ticked in the adapter are turned back into ids through facebook_friends, in the
		// order the adapter returns them.
		ArrayList<String> namesChoose = facebookFriendsAdapter.getFacebookNamesToSend();
		List<String> idList = new ArrayList<String>();
		for (int i=0; i<namesChoose.size(); i++) {
			idList.add(facebook_friends.get(namesChoose.get(i)));
		}
		sendToFriendsGroup(idList);
	}

	/**
	 * Displays the Facebook requests dialog for the given friends.
	 */
	private void sendToFriendsGroup(List<String> facebookIds) {
		// With no ids the dialog is never built; an error is shown instead.
		if (facebookIds.size() > 0) {
			// Joins ids into one comma-separated value, e.g. ["12","34"] becomes "12,34", as the
			// "to" parameter.
			final String ids = Joiner.on(",").join(facebookIds);
			Bundle postParams = new Bundle();
			postParams.putString("message", "Kiwi Local");
			postParams.putString("to", ids);
			postParams.putString("frictionless", "1");
			KiwiWebDialog requestsDialog = (
					new KiwiWebDialog.RequestsDialogBuilder(this,
							Session.getActiveSession(),
							postParams))
							.build();
			requestsDialog.show();
			// The confirmation appears as soon as the dialog is shown, before the user acts on it.
			showToast(R.string.fb_sent_confermation);
		} else {
			new ErrorDialog(this, R.string.error_invite_no_friends_selected).show();
		}
	}
	
	private void showToast(int message) {
		// Both the toast and the back navigation happen only while the app is in the foreground;
		// otherwise the screen stays open.
		if (ApplicationUtils.isForeground(this)) {
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			toast.show();
			onBackPressed();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs the search after every edit, so each typed character scrolls the list again.
		onConstraintTextChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	protected void onStart() {
		super.onStart();
		FlurrySessionHelper.startFlurrySession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurrySessionHelper.stopFlurrySession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**Initialize hockeyapp crash manager*/
		HockeyAppSession.startHockeyAppCrashReport(this);
		// Timed event opened on resume and closed in onPause, so it measures each foreground
		// stretch.
		FlurrySessionHelper.startFlurryTimedEvent(FlurryEventsId.FLURRY_INVITE_FRIENDS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FlurrySessionHelper.endFlurryTimedEvent(FlurryEventsId.FLURRY_INVITE_FRIENDS);
	}

	/**
	 * Reads the id from the application's current user session; it relies on a user having signed
	 * in.
	 */
	private static String getSignedInUserId() {
		return Application.getInstance().getUserSession().getSession().getUserId();
	}
}
