/*
 * Shows one wall message as a header row above its comment list, lets the user post comments, and
 * opens profile, chat, video and thankers views from it. Message data is read from the launching
 * Intent when every required extra is present; otherwise wallMessageText stays null and onStart
 * asks the controller to fetch the whole message. WallCommentsManager supplies a controller and a
 * model keyed by the message reference; the activity observes the model to redraw the header and
 * mirrors the model's refreshing state in the list spinner. Public entry points such as update,
 * updateComments and showThankersDialogUI post their view work to the UI thread, and network work
 * runs in tasks whose callbacks act back on this activity.
 */
package com.valritix.kiwi.android.wallcomments.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.Chat;
import com.valritix.kiwi.android.activity.YouTubePlayerActivity;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.api.ApiIdHelper;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.data.SlidingDrawerCache;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newuserprofile.NewUserProfile;
import com.valritix.kiwi.android.notification.realtime.RealTimeNotificationHandler;
import com.valritix.kiwi.android.task.BlockUnBlockTask;
import com.valritix.kiwi.android.task.DeleteContentTask;
import com.valritix.kiwi.android.task.MarkNotificationTask;
import com.valritix.kiwi.android.task.SendTrivialPayload;
import com.valritix.kiwi.android.task.util.SendDataTask;
import com.valritix.kiwi.android.util.ServerResponseException;
import com.valritix.kiwi.android.wallcomments.adapter.CommentAdapter;
import com.valritix.kiwi.android.wallcomments.controller.WallCommentsController;
import com.valritix.kiwi.android.wallcomments.core.WallCommentsManager;
import com.valritix.kiwi.android.wallcomments.data.Comment;
import com.valritix.kiwi.android.wallcomments.data.Thanker;
import com.valritix.kiwi.android.wallcomments.data.WallMessagePageContent;
import com.valritix.kiwi.android.wallcomments.model.WallCommentsModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.galberix.lib.android.content.util.ISODateFormatter;
import net.galberix.lib.android.view.inputmethod.KeyboardHelper;
import net.galberix.lib.android.widget.PullToRefreshListView;

import org.apache.commons.lang3.Validate;

/**
 * Observes the wall message model and handles clicks on the send-comment icon.
 */
public class WallComments extends SherlockListActivity implements Observer, View.OnClickListener {

    /**
     * Intent extra keys. Along with the timestamp, the string extras read through Validate.notNull
     * (reference, author name and image, distance label, text, both image URLs) must all be
     * present for the header to be built from the intent. The YouTube id and the
     * posted-on-Facebook flag are optional.
     */
    public static final String EXTRA_MESSAGE_REFERENCE = "wallMessageReference";
    public static final String EXTRA_MESSAGE_AUTHOR_NAME = "wallMessageAuthorName";
    public static final String EXTRA_MESSAGE_AUTHOR_PROFILE_IMAGE = "wallMessageAuthorProfileImage";
    public static final String EXTRA_MESSAGE_DISTANCE = "distanceLabel";
    public static final String EXTRA_MESSAGE_DISTANCE_LESS = "distanceMetersLess";
    public static final String EXTRA_MESSAGE_DISTANCE_GREATER = "distanceMetersGreater";

    public static final String EXTRA_MESSAGE = "wallMessageMessage";
    public static final String EXTRA_MESSAGE_COMMENTS = "wallMessageComments";
    public static final String EXTRA_MESSAGE_THANKS = "wallMessageThanks";
    public static final String EXTRA_MESSAGE_TIMESTAMP = "wallMessageTimestamp";
    public static final String EXTRA_MESSAGE_IMAGE_URL_THUMB = "wallMessageImageUrlThumb";
    public static final String EXTRA_MESSAGE_IMAGE_URL_FULL = "wallMessageImageUrlFull";
    public static final String EXTRA_MESSAGE_YOUTUBE_ID = "wallMessageYoutubeId";
    public static final String EXTRA_MESSAGE_THANKED = "wallMessageThanked";
    public static final String EXTRA_MESSAGE_POSTED_ON_FB = "wallMessagePostedOnFb";
    /**
     * When true, the profile menu item finishes this activity instead of opening a new profile
     * screen.
     */
    public static final String EXTRA_FROM_PROFILE = "fromProfile";
    /**
     * Selects WallCorporateMessage rather than WallMessage as the header; the chat menu item does
     * nothing for corporate messages.
     */
    public static final String EXTRA_IS_CORPORATE = "corporate";

    /**
     * Both are looked up from WallCommentsManager by wallMessageReference in onCreate, and the
     * model stays observed until onDestroy.
     */
    private WallCommentsController controller;
    private WallCommentsModel model;

    /**
     * Copied from intent extras and used to build the first header content; the comment and thanks
     * counts also decide in onStart whether comments and thankers are loaded.
     */
    private String wallMessageDistance;
    private int wallMessageDistanceMetersLess;
    private int wallMessageDistanceMetersGreater;
    private int wallMessageComments;
    private int wallMessageThanks;
    private Date wallMessageTimestamp;
    private String wallMessageImageUrlThumb;
    private String wallMessageImageUrlFull;
    private String wallMessageYoutubeVideoId;
    private boolean wallMessagePostedOnFb;

    /**
     * After setupWallMessage, exactly one of wallMessage and wallCorporateMessage is non-null,
     * chosen by isCorporate; onProfileButtonClicked relies on the other staying null.
     */
    private WallMessage wallMessage;
    private WallCorporateMessage wallCorporateMessage;
    private String wallMessageReference;
    private String wallMessageText;
    private String wallMessageAuthorName;
    private String wallMessageAuthorProfileImage;
    private boolean wallMessageThanked;
    private PullToRefreshListView listView;
    private boolean fromProfile;

    private EditText writeComment;
    private ImageView sendComment;

    private boolean isCorporate;

    private ActionBar mActionBar;

    /**
     * Order matters: extractIntentInfos sets wallMessageReference, which the manager lookups need,
     * and isCorporate and the list view must be ready before setupWallMessage adds the header.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();

        setContentView(R.layout.activity_wallcomments);

        fromProfile = getIntent().getBooleanExtra(EXTRA_FROM_PROFILE, false);

        // do some actions on received intent, if any
        performIntentActions(getIntent());

        boolean hasInfos = extractIntentInfos();

        if(getIntent() != null) {
            isCorporate = Validate.notNull(getIntent().getBooleanExtra(EXTRA_IS_CORPORATE, false));
        }
        else {
            isCorporate = false;
        }

        WallCommentsManager wallCommentsManager = WallCommentsManager.getInstance();

        controller = wallCommentsManager.getController(wallMessageReference, this);
        // The controller receives this activity, so it can call back into methods such as
        // updateComments and showRefreshing.
        model = wallCommentsManager.getPeerWallMessage(wallMessageReference);

        // From here on, model changes reach update and redraw the header.
        model.addObserver(this);

        setupListView();

        setupWallMessage(hasInfos);

        setupViews();

        // must be set after header view
        setListAdapter(new CommentAdapter(this, controller));

        // we must return a valid result
        setResult(RESULT_OK);
    }

    /**
     * Binds the comment input field and routes taps on the send icon to onClick.
     */
    private void setupViews() {
        writeComment = (EditText) findViewById(R.id.write_a_comment);
        sendComment = (ImageView) findViewById(R.id.send_comment_icon);

        sendComment.setOnClickListener(this);
    }

    private void setupActionBar() {
        // setup action bar
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        // The back-styled logo works as the home button, which onOptionsItemSelected maps to
        // onBackPressed; the empty title leaves only the logo.
        mActionBar.setLogo(getResources().getDrawable(R.drawable.back_alternate));
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_bg_color));
        mActionBar.setTitle("");
    }

    /**
     * Handles launches from a notification: an "activityId" extra is marked read on the server,
     * and a true "decrementNotifCount" extra lowers the cached unread count by one (for example 3
     * becomes 2) and refreshes the unread count shown by the main activity.
     */
    private void performIntentActions(Intent peerIntent) {
        if(peerIntent.hasExtra("activityId")) {
            String notificationId = peerIntent.getStringExtra("activityId");
            // the task takes a list of notifications; here there is only one
            List<String> notifications = new ArrayList<String>(1);
            notifications.add(notificationId);

            new MarkNotificationTask(this, notifications, MarkNotificationTask.MARK_READ).execute();
        }
        // check if we should decrement the unread notification count
        if(peerIntent.hasExtra("decrementNotifCount") &&
           peerIntent.getBooleanExtra("decrementNotifCount", false)) {
            SlidingDrawerCache slidingDrawerCache = new SlidingDrawerCache(this);
            int unreadNotifications = slidingDrawerCache.getUnreadNotifications();
            unreadNotifications--;
            slidingDrawerCache.setUnreadNotifications(unreadNotifications);
            RealTimeNotificationHandler.setupUnreadNotificationInMainActivity();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.wall_comments_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for the profile, chat and home items it handles itself and defers any other
     * item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();

        if (itemId == R.id.menu_profile) {

            onProfileButtonClicked();
        } else if (itemId == R.id.menu_chat) {

            onChatButtonClicked();
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super.onBackPressed, so the slide animation applies to the activity's own
        // closing transition.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private void setupListView() {
        // listview events
        listView = (PullToRefreshListView) getListView();
        // A pull gesture on the list calls controller.onRefresh through RefreshListener.
        listView.addOnRefreshListener(new WallComments.RefreshListener());
        listView.setLoadingMessage(R.string.row_header_pulltorefresh_loading_localwall);
        listView.setShowMessageIfEmpty(false);
    }


    /**
     * Returns true only when every required extra was present. Validate.notNull throws
     * NullPointerException on the first missing value, which stops extraction midway, so earlier
     * fields may already be set while later ones keep their defaults.
     */
    private boolean extractIntentInfos() {
        boolean result = false;

        try {
            // extract wall intent infos
            Intent infos = getIntent();

            wallMessageReference = Validate.notNull(infos.getStringExtra(EXTRA_MESSAGE_REFERENCE));
            wallMessageYoutubeVideoId = infos.getStringExtra(EXTRA_MESSAGE_YOUTUBE_ID);
            wallMessageAuthorName = Validate.notNull(infos.getStringExtra(EXTRA_MESSAGE_AUTHOR_NAME));
            wallMessageAuthorProfileImage = Validate.notNull(infos.getStringExtra(EXTRA_MESSAGE_AUTHOR_PROFILE_IMAGE));
            wallMessageDistance = Validate.notNull(infos.getStringExtra(EXTRA_MESSAGE_DISTANCE));
            // getIntExtra falls back to 0 when the extra is absent, so the numeric extras never
            // end extraction.
            wallMessageDistanceMetersLess = Validate.notNull(infos.getIntExtra(EXTRA_MESSAGE_DISTANCE_LESS, 0));
            wallMessageDistanceMetersGreater = Validate.notNull(infos.getIntExtra(EXTRA_MESSAGE_DISTANCE_GREATER, 0));

            wallMessageText = Validate.notNull(infos.getStringExtra(EXTRA_MESSAGE));

            wallMessageComments = Validate.notNull(infos.getIntExtra(EXTRA_MESSAGE_COMMENTS, 0));
            wallMessageThanks = Validate.notNull(infos.getIntExtra(EXTRA_MESSAGE_THANKS, 0));
            wallMessageTimestamp = Validate.notNull((Date) infos.getSerializableExtra(EXTRA_MESSAGE_TIMESTAMP));
            // Optional extra; a missing value defaults to false and does not end extraction.
            wallMessagePostedOnFb = infos.getBooleanExtra(EXTRA_MESSAGE_POSTED_ON_FB, false);
            wallMessageImageUrlThumb = Validate.notNull(infos.getStringExtra(EXTRA_MESSAGE_IMAGE_URL_THUMB));
            wallMessageImageUrlFull = Validate.notNull(infos.getStringExtra(EXTRA_MESSAGE_IMAGE_URL_FULL));
            wallMessageThanked = Validate.notNull(getIntent().getBooleanExtra(EXTRA_MESSAGE_THANKED, false));

            result = true;

        } catch (NullPointerException nex) {
            // wait for server response instead: onStart asks for the whole message
            wallMessageText = null;
        }

        return result;
    }

    /**
     * Creates the header view matching isCorporate, fills it at once when the intent carried full
     * data, and attaches it to the list.
     */
    private void setupWallMessage(boolean hasInfos) {

        // hook listview
        if(!isCorporate) {

            wallMessage = new WallMessage(this, controller, wallMessageReference);
        }
        else {
            wallCorporateMessage = new WallCorporateMessage(this, controller, wallMessageReference);
        }

        // attach header data if we already have it in the intent
        if (hasInfos) {
            // The peer and user ids are parsed out of the message reference and formatted into
            // Path.USER_PEER_REF, user id first, to form the sender's wall key.
            String senderId = ApiIdHelper.extractPeerId(wallMessageReference);
            String currentUserId = ApiIdHelper.extractUserId(wallMessageReference);
            String senderWallKey = String.format(Path.USER_PEER_REF, currentUserId, senderId);

            // reconstruct the content object based on the data sent via intent
            WallMessagePageContent wallMessagePageContent = new WallMessagePageContent(senderWallKey, wallMessageAuthorName, wallMessageAuthorProfileImage,
                    wallMessageAuthorProfileImage, wallMessageDistance, wallMessageDistanceMetersLess, wallMessageDistanceMetersGreater,
                    wallMessageText, wallMessageTimestamp, senderId, wallMessageImageUrlFull,
                    wallMessageImageUrlThumb, wallMessageYoutubeVideoId, wallMessageComments, wallMessageThanks, wallMessageThanked, wallMessagePostedOnFb);

            if(!isCorporate) {
                wallMessage.fillView(wallMessagePageContent);
            }
            else {
                wallCorporateMessage.fillView(wallMessagePageContent);
            }
        }

        // add header view
        if(!isCorporate) {
            listView.addHeaderView(wallMessage);
        }
        else {
            listView.addHeaderView(wallCorporateMessage);
        }
    }

    /**
     * Runs every time the activity becomes visible. With no message text it loads the whole
     * message; with text and, say, 5 comments it shows the spinner and loads comments; with 0
     * comments it just hides the spinner. Thankers are requested only when the thanks count is
     * nonzero.
     */
    @Override
    public void onStart() {
        super.onStart();

        FlurrySessionHelper.startFlurrySession(this);
        FlurrySessionHelper.startFlurryTimedEvent(FlurryEventsId.FLURRY_MESSAGE_OPEN);

        if (wallMessageText == null) {
            // show loading spinner
            listView.notifyRefreshStarting();

            // pull payload from server
            controller.onStart();
        } else if (wallMessageComments != 0) {
            // show loading spinner
            listView.notifyRefreshStarting();

            // first comments loading
            controller.onRefreshComments();
        } else {
            // hide loading spinner
            listView.notifyRefreshDone();
        }

        if (wallMessageThanks != 0) {
            // load thankers
            controller.onRequestMessageThankers();
        }

    }

    /**
     * Closes the analytics timed event and session opened in onStart, keeping the two calls
     * paired.
     */
    @Override
    protected void onStop() {
        super.onStop();
        FlurrySessionHelper.endFlurryTimedEvent(FlurryEventsId.FLURRY_MESSAGE_OPEN);
        FlurrySessionHelper.stopFlurrySession(this);
    }

    /**
     * Unregisters from the model, which comes from the shared manager, so it stops notifying this
     * activity once destroyed.
     */
    @Override
    public void onDestroy() {
        if (model != null) {
            model.deleteObserver(this);
        }

        super.onDestroy();
    }

    /**
     * Posts the redraw to the UI thread, so the header is updated there whichever thread notifies.
     */
    @Override
    public void update(Observable observable, Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doUpdate();
            }
        });
    }

    /**
     * Entry point for delivering a comment list; the work is posted to the UI thread before the
     * adapter is touched.
     */
    public void updateComments(final List<Comment> comments) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doUpdateComments(comments);
            }
        });
    }

    /**
     * Replaces the adapter contents wholesale; a null list leaves the adapter as it is, but the
     * spinner is still synced to the model's refreshing state.
     */
    private void doUpdateComments(List<Comment> comments) {
        CommentAdapter adapter = (CommentAdapter) getListAdapter();
        if (adapter != null && comments != null) {
            adapter.clear();

            for (Comment comment : comments) {
                adapter.add(comment);
            }

            adapter.notifyDataSetInvalidated();
        }

        // update refreshing
        showRefreshing(model.isRefreshing());
    }

    /**
     * Redraws the header from the model's current content; while the model has none, nothing
     * changes.
     */
    private void doUpdate() {
        WallMessagePageContent wallPageContent = model.getContent();

        if (wallPageContent != null) {
            showContent(wallPageContent);
        }
    }

    /**
     * Calls into the list only when the requested state differs from the current one, so repeated
     * calls do not restart or end the spinner again.
     */
    public void showRefreshing(boolean refreshing) {
        if (refreshing != listView.isRefreshing()) {
            if (refreshing) {
                listView.notifyRefreshStarting();
            } else {
                listView.notifyRefreshDone();
            }
        }
    }

    private void showContent(WallMessagePageContent wallMessageContent) {

        if(!isCorporate) {
            wallMessage.fillView(wallMessageContent);
        }
        else {
            wallCorporateMessage.fillView(wallMessageContent);
        }
    }

    /**
     * Opens a chat with the message's sender, passing the id, name and image that the chat screen
     * reads; nothing happens until header content is loaded or when the sender is the current
     * user.
     */
    private void onChatButtonClicked() {
        // do not start chat if local wall message data are empty
        // IMPORTANT extra information are needed to populate the chat session
        if(!isCorporate) {
            if (wallMessage.getWallCommentsPageContent() == null || wallMessage.isSenderUser()) {
                return;
            }

            Intent intent = new Intent(this, Chat.class);

            intent.putExtra("peerId", wallMessage.getSenderId());
            intent.putExtra("fullName", wallMessage.getAuthorFullName());
            intent.putExtra("image", wallMessage.getAuthorProfileImage());

            startActivity(intent);

            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }

    /**
     * Coming from a profile, it simply closes back to it. Otherwise it waits until the existing
     * header has content (a null header counts as ready). The user's own message opens their own
     * profile; a corporate message opens its peer profile with the corporate flag; any other
     * message opens the author's peer profile.
     */
    private void onProfileButtonClicked() {

        if (fromProfile) {
            finish();
        } else {
            if((wallMessage == null || wallMessage.getWallCommentsPageContent() != null) && (wallCorporateMessage == null || wallCorporateMessage.getWallCommentsPageContent() != null )) {

                if(wallMessage != null && wallMessage.isSenderUser()) {
                    startProfileActivity();
                }
                else if(wallCorporateMessage != null) {
                    startPeerActivityForAuthorOf(wallCorporateMessage.getAuthorFullName(), wallCorporateMessage.getPeerProfileReference(), isCorporate);
                }
                else {
                    startPeerActivityForAuthorOf(wallMessage.getAuthorFullName(), wallMessage.getPeerProfileReference(), isCorporate);
                }
            }
        }

    }

    /**
     * Opens the peer profile screen with the reference, display name and corporate flag as extras.
     */
    public void startPeerActivityForAuthorOf(String authorFullName, String authorProfileReference, boolean isCorporate) {
        Intent intent = new Intent(this, NewPeerProfile.class);
        intent.putExtra("profileReference", authorProfileReference);
        intent.putExtra("peerName", authorFullName);
        intent.putExtra("corporate", isCorporate);
        startActivity(intent);
    }

    public void startProfileActivity() {
        Intent intent = new Intent(this, NewUserProfile.class);
        startActivity(intent);
    }

    /**
     * Empty text is ignored. The field is cleared and a local comment is shown right away; if the
     * POST to the message's comment path fails, the text is put back into the field, and on
     * success the controller is asked to reload comments.
     */
    public void onSendMessage(final String message) {
        if (message.length() == 0) {
            return;
        }

        // clear text field
        writeComment.setText("");

        // save comment on server
        FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_COMMENT);
        new SendTrivialPayload(this,
                wallMessageReference + "/comment",
                SendDataTask.Method.POST,
                "content") {

            @Override
            protected void onPreExecute() {
                // show the comment right away
                Comment fakeComment = createFakeComment(message);

                CommentAdapter commentAdapter = (CommentAdapter) getListAdapter();
                commentAdapter.add(fakeComment);
            }

            // Builds the placeholder from the signed-in session's name, id and profile image, with
            // the current time in ISO format and zero thanks.
            private Comment createFakeComment(String message) {
                Session userSession = Application.getInstance().getUserSession().getSession();

                return new Comment(
                        userSession.getUserFirstName(),
                        userSession.getUserLastName(),
                        userSession.getUserId(),
                        userSession.getUserProfileImageUri().toString(),
                        "",
                        message,
                        ISODateFormatter.format(new Date()), // date of comment
                        0, // comment thanks
                        false, // comment already thanked
                        false
                );
            }

            @Override
            protected void onPostExecute(ServerResponseException exc) {
                super.onPostExecute(exc);

                if (exc != null) {
                    // return message to the write field because it has not been saved
                    writeComment.setText(message);
                } else {
                    // comment has been stored; refresh controller
                    controller.onRefreshComments();
                }
            }

        }.execute(message);
    }

    /**
     * Shows the thankers list cached in the model's thankers model.
     */
    public void showThankersList() {
        List<Thanker> thankers = model.getThankersModel().getThankers();
        showThankersDialog(thankers);
    }

    /**
     * Variant of showThankersDialog for callers off the UI thread.
     */
    public void showThankersDialogUI(final List<Thanker> thankers) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showThankersDialog(thankers);
            }
        });
    }

    public void showThankersDialog(List<Thanker> thankers) {
        // A null or empty list shows no dialog.
        if (thankers == null || thankers.size() == 0) return;

        new ThankersDialog(this, thankers).show();
    }

    /**
     * Opens the video player with the YouTube id as its "videoId" extra.
     */
    public void openYoutubeVideo(String youtubeId) {
        Intent youtubeIntent = new Intent(this, YouTubePlayerActivity.class);
        youtubeIntent.putExtra("videoId", youtubeId);
        startActivity(youtubeIntent);
    }

    /**
     * Only the send icon is handled: the field's text is sent, then the soft keyboard is hidden.
     */
    @Override
    public void onClick(View v) {

        if(v.equals(sendComment)) {
            onSendMessage(writeComment.getText().toString());

            KeyboardHelper.hideKeyboard(v);
        }

    }

    public void blockPeer(String idPeer) {
        String userId = Application.getInstance().getUserSession().getSession().getUserId();

        // The block URL is Path.USER_BLOCK_PEER filled with the current user's id and then the
        // peer's id.
        new BlockUnBlockTask(this, String.format(Path.USER_BLOCK_PEER, userId, idPeer), "block").execute(true);
    }

    public void reportContent(String wallMessageId) {
        String userId = Application.getInstance().getUserSession().getSession().getUserId();
        // Posts an empty payload to the report path built from the current user's id and the
        // message id.
        new SendTrivialPayload(this ,String.format(Path.USER_REPORT_CONTENT, userId, wallMessageId), SendDataTask.Method.POST, "").execute("");

    }

    /**
     * Deletes the content at Path.USER_DELETE_CONTENT for the current user; on success it calls
     * controller.onStart, the same call onStart uses to fetch a message from the server.
     */
    public void deleteContent(String wallMessageId) {
        String userId = Application.getInstance().getUserSession().getSession().getUserId();

        new DeleteContentTask(this) {
            @Override
            protected void onPostExecute(ServerResponseException serverResponseException) {
                super.onPostExecute(serverResponseException);

                if(serverResponseException == null) {
                    controller.onStart();
                }
            }
        }.execute(String.format(Path.USER_DELETE_CONTENT, userId, wallMessageId));


    }

    /**
     * Forwards pull-to-refresh gestures to the controller.
     */
    private class RefreshListener implements PullToRefreshListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            controller.onRefresh();
        }

    }
}
