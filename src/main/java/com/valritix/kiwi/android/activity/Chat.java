/*
 * Activity for a one-to-one XMPP chat with a single peer, whose JID is built from the required
 * peerId intent extra. onCreate sets up the views and reads the intent. Each onResume fetches the
 * shared connection and managers, binds a Smack chat to the participant with this activity as its
 * only message listener, reloads stored history into the list and announces the active state.
 * onPause announces inactive and empties the list, and onDestroy detaches the listeners. Outgoing
 * text from MessageBox is sent only on a connected, authenticated link; otherwise it is stored
 * offline and a reconnect is attempted. Smack callbacks post their UI changes to the UI thread.
 */
package com.valritix.kiwi.android.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.activity.util.HockeyAppSession;
import com.valritix.kiwi.android.chat.ChatUtils;
import com.valritix.kiwi.android.chat.KiwiConnectionManager;
import com.valritix.kiwi.android.chat.XmppUtils;
import com.valritix.kiwi.android.chat.database.HistoryMessageDataSource;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.ChattingWith;
import com.valritix.kiwi.android.data.Session;
import com.valritix.kiwi.android.data.SlidingDrawerCache;
import com.valritix.kiwi.android.data.adapters.ChatMessageAdapter;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.notification.realtime.RealTimeNotificationHandler;
import com.valritix.kiwi.android.task.MarkNotificationTask;
import com.valritix.kiwi.android.task.RetrievePeerFirstLastNameTask;
import com.valritix.kiwi.android.util.NameFormatter;

import java.util.ArrayList;
import java.util.List;

import net.galberix.lib.android.view.inputmethod.KeyboardHelper;
import net.galberix.lib.android.widget.MessageBox;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.json.JSONObject;

public class Chat extends SherlockListActivity implements ChatManagerListener, MessageListener, MessageBox.OnSendMessageListener,
		MessageBox.OnIsWritingListener, MessageBox.OnStoppedWritingListener, ChatStateListener
{
	public static final String	EXTRA_PEER_ID		= "peerId";
	public static final String	EXTRA_FULL_NAME		= "fullName";
	public static final String	EXTRA_MESSAGE_BODY	= "message";
	public static final String	EXTRA_PEER_IMAGE	= "image";

	private ChatManager			chatManager;

	private org.jivesoftware.smack.Chat			chat;

	private MessageBox			messageBox;

	private ChatMessageAdapter	adapter;

	private TextView			chatStateTextView;

	/**
	 * Built from the message extra and shown only when no stored history exists for the peer.
	 */
	private Message				firstMessage;

	private String				participantName;

	private String				participantJid;

	private Session				session;

	private ChattingWith		chattingWith;

	private ChatStateManager	chatStateManager;

	private XMPPTCPConnection	xmppConnection;

	private ActionBar			mActionBar;

	/**
	 * When the "initializeChatManagers" broadcast arrives, re-binds the connection, the chat
	 * managers and the chat for the current participant.
	 */
	private final BroadcastReceiver	receiver	= new BroadcastReceiver()
												{

													@Override
													public void onReceive(Context context, Intent intent)
													{
														Log.i("ChatActivity", "Broadcast received");
														setupChatManagers();
														setUpChat(participantJid);
													}

												};

	/**
	 * Replaces the connection that onCreate took from the user session with the connection
	 * manager's current one. Runs on every resume and on each broadcast.
	 */
	private void setupChatManagers()
	{
		xmppConnection = KiwiConnectionManager.getInstance().getConnection();
		chatManager = ChatManager.getInstanceFor(xmppConnection);
		chatManager.addChatListener(Chat.this);
		chatStateManager = KiwiConnectionManager.getInstance().getChatStateManager();
	}

	private void registerReceivers()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("initializeChatManagers");
		registerReceiver(receiver, filter);
	}

	@Override
	public void chatCreated(final org.jivesoftware.smack.Chat chat, final boolean createdLocally)
	{
		// Only chats opened by the remote side for the current participant are adopted, because
		// local chats are already bound through setUpChat.
		if ((!createdLocally) && participantJid.equals(chat.getParticipant()))
		{
			setUpChatDelegate(chat);
		}
	}

	@Override
	public void processMessage(final org.jivesoftware.smack.Chat chat, final Message message)
	{
		if (message.getBody() != null)
		{
			addMessage(message);
		}
		// A message may carry a body, a delivery receipt or both, and each case is handled on its
		// own; a receipt only redraws the existing list.
		if (message.getExtension("received", "urn:xmpp:receipts") != null)
		{
			refreshMessageList();
		}
	}

	@Override
	public void onSendMessage(final String message)
	{
		final Message xmppMessage = ChatUtils.getInstance().createXmppMessage(message, participantJid, session.getUserId());
		// Sends or stores the message first, then adds it locally, so the user's message appears
		// in the list in either case.
		sendChatMessage(xmppMessage);
		addMessage(xmppMessage);
	}

	public void sendChatMessage(final Message xmppMessage)
	{
		try
		{
			// When the link is not both authenticated and connected, the message is timestamped
			// and kept in history instead. A null connection or chat ends in the caught
			// NullPointerException, which is only printed.
			if (xmppConnection.isAuthenticated() && xmppConnection.isConnected())
			{
				chat.sendMessage(xmppMessage);
			}
			else
			{
				storeOfflineMessage(ChatUtils.getInstance().addTimestamp(xmppMessage));
			}
		}
		catch (SmackException.NotConnectedException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onIsWriting()
	{
		try
		{
			if (xmppConnection.isConnected() && chatStateManager != null)
			{
				chatStateManager.setCurrentState(ChatState.composing, chat);
			}
		}
		catch (SmackException.NotConnectedException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void stateChanged(org.jivesoftware.smack.Chat chat, final ChatState state)
	{
		final String chatState = getChatStateString(state);

		// When the peer reports active and the label does not already show the active text, this
		// sends a paused state and then an active state on this activity's own chat.
		if (state.equals(ChatState.active) && !chatStateTextView.getText().equals(chatState))
		{
			try
			{
				chatStateManager.setCurrentState(ChatState.paused, this.chat);
				chatStateManager.setCurrentState(ChatState.active, this.chat);
			}
			catch (SmackException.NotConnectedException e)
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}

		// The callback does not run on the UI thread, so the label change is posted. It scales up,
		// swaps the text, then scales down after a 2000 ms delay.
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				animateChatState(false);
				chatStateTextView.setText(chatState);
				animateChatState(true);
			}
		});
	}

	/**
	 * true loads scale_down with a 2000 ms start offset, and false loads scale_up at once.
	 * setFillAfter keeps the final frame, so the label stays in its end state.
	 */
	public void animateChatState(boolean slidedown)
	{
		Animation slide;
		if (slidedown)
		{
			slide = AnimationUtils.loadAnimation(this, R.anim.scale_down);
			slide.setStartOffset(2000);
		}
		else
		{
			slide = AnimationUtils.loadAnimation(this, R.anim.scale_up);
		}
		slide.setFillAfter(true);
		chatStateTextView.startAnimation(slide);
	}

	@Override
	public void onStoppedWriting()
	{
		try
		{
			if (xmppConnection.isConnected() && chatStateManager != null)
			{
				// Whitespace-only input counts as empty: "  " sends active, while "hi" sends
				// paused.
				if (messageBox.getMessage().trim().length() == 0)
				{
					chatStateManager.setCurrentState(ChatState.active, chat);
				}
				else
				{
					chatStateManager.setCurrentState(ChatState.paused, chat);
				}
			}
		}
		catch (SmackException.NotConnectedException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.i("ChatActivity", "OnCreate");

		setContentView(R.layout.activity_chat);
		getWindow().setBackgroundDrawableResource(R.drawable.background);
		setUpActionBar();
		// The adapter starts empty and is filled from history in onResume.
		adapter = new ChatMessageAdapter(this, new ArrayList<Message>(0));

		setupMessageBox();

		chattingWith = new ChattingWith(this);
		// getParticipantJid throws if the peerId extra is absent, so the activity cannot start
		// without it.
		participantJid = getParticipantJid(getIntent());
		xmppConnection = Application.getInstance().getUserSession().getChat();

		performIntentActions(getIntent());

		// The session must exist before setUpFirstmessage below, which reads its user id.
		session = new Session(this);

		// Hide the divider.
		getListView().setDividerHeight(0);

		chatStateTextView = (TextView) findViewById(R.id.chat_state);
		chatStateTextView.setTypeface(Fonts.ROBOTO_LIGHT);
		animateChatState(true);

		setUpFirstmessage();
		setUpActionBarTitle();
		ChatUtils.getInstance().setPartecipantJid(participantJid);
		setListAdapter(adapter);
		KeyboardHelper.showKeyboard(messageBox);
		registerReceivers();
	}

	private void performIntentActions(final Intent peerIntent)
	{
		if (peerIntent.hasExtra("activityId"))
		{
			final String activityId = peerIntent.getStringExtra("activityId");
			if (activityId != null)
			{
				final List<String> notifications = new ArrayList<String>(1);
				notifications.add(activityId);
				new MarkNotificationTask(this, notifications, MarkNotificationTask.MARK_READ).execute();
			}
		}
		// Decrease the unread notification count when asked to by the intent.
		if (peerIntent.hasExtra("decrementNotifCount"))
		{
			if (peerIntent.getBooleanExtra("decrementNotifCount", false))
			{
				final SlidingDrawerCache slidingDrawerCache = new SlidingDrawerCache(this);

				// Subtracts one from the cached unread count, e.g. 3 becomes 2, then refreshes the
				// main activity's counter.
				final int unreadNotifications = slidingDrawerCache.getUnreadNotifications() - 1;
				slidingDrawerCache.setUnreadNotifications(unreadNotifications);

				RealTimeNotificationHandler.setupUnreadNotificationInMainActivity();
			}
		}
	}

	private void setupMessageBox()
	{
		messageBox = (MessageBox) findViewById(R.id.chat_message_box);
		messageBox.setOnSendMessageListener(this);
		messageBox.setOnIsWritingListener(this);
		messageBox.setOnStoppedWritingListener(this);

		if (!messageBox.hasFocus())
		{
			messageBox.requestFocus();
		}
	}

	private void setUpActionBar()
	{
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setLogo(getResources().getDrawable(R.drawable.back));
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_bg_color));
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
	protected void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent comes first so that setUpFirstmessage and setUpActionBarTitle read the new
		// extras.
		setIntent(intent);
		setUpFirstmessage();
		final String newParticipantJid = getParticipantJid(intent);
		// Switches chat, title and list only when the peer actually changes. The same peer keeps
		// the current list.
		if (!StringUtils.equals(participantJid, newParticipantJid))
		{
			participantJid = newParticipantJid;
			setUpChat(newParticipantJid);
			setUpActionBarTitle();
			clearChat();
		}
	}

	private void setUpFirstmessage()
	{
		final String message = getIntent().getStringExtra(EXTRA_MESSAGE_BODY);
		// With no message extra, firstMessage keeps its earlier value, which is null until one
		// arrives.
		if (message != null)
		{
			firstMessage = new Message();
			firstMessage.setFrom(participantJid);
			firstMessage.setTo(XmppUtils.toXmppId(session.getUserId()));
			firstMessage.setBody(message);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurrySessionHelper.startFlurrySession(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		HockeyAppSession.startHockeyAppCrashReport(this);
		FlurrySessionHelper.startFlurryTimedEvent(FlurryEventsId.FLURRY_CHAT_OPEN);

		// Managers must be bound before setUpChat, which uses chatManager, and the chat must exist
		// before the active state is sent.
		setupChatManagers();

		setUpChat(participantJid);
		loadThreadHistory();

		try
		{
			if (xmppConnection.isConnected() && chatStateManager != null)
			{
				chatStateManager.setCurrentState(ChatState.active, chat);
			}
		}
		catch (SmackException.NotConnectedException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		// Records the open conversation. onPause clears it again.
		chattingWith.setOngoingChatWith(participantJid);

		String partecipantImage = getIntent().getStringExtra(EXTRA_PEER_IMAGE);
		ChatUtils.getInstance().setPartecipantImage(partecipantImage);
	}

	@Override
	protected void onPause()
	{
		chattingWith.clear();
		chatStateTextView.setText("");
		KeyboardHelper.hideKeyboard(messageBox);

		try
		{
			if (xmppConnection.isConnected() && chatStateManager != null)
			{
				chatStateManager.setCurrentState(ChatState.inactive, chat);
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (SmackException.NotConnectedException e)
		{
			e.printStackTrace();
		}

		// loadThreadHistory adds every stored message on resume, so the list is emptied here to
		// keep messages from repeating.
		clearChat();
		FlurrySessionHelper.endFlurryTimedEvent(FlurryEventsId.FLURRY_CHAT_OPEN);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Relies on onResume having set chatManager and chat before the activity is destroyed.
		chatManager.removeChatListener(this);
		chat.removeMessageListener(this);
		messageBox.cancelTimer();

		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private static String getParticipantJid(final Intent intent)
	{
		final String kiwiId = Validate.notNull(intent.getStringExtra(EXTRA_PEER_ID));
		return XmppUtils.toXmppId(kiwiId);
	}

	private void clearChat()
	{
		adapter.clear();
		adapter.notifyDataSetInvalidated();
	}

	private void loadThreadHistory()
	{
		try
		{
			// History is keyed by the numeric peer id, so the kiwi id taken from the JID must
			// parse as a long.
			final List<Message> thread = HistoryMessageDataSource.getInstance().getAllHistoryMessageByPeerId(
					Long.parseLong(XmppUtils.toKiwiId(participantJid)));

			if (thread != null)
			{
				for (final Message message : thread)
				{
					if (message.getBody() != null)
					{
						adapter.add(message);
					}
				}
				adapter.notifyDataSetChanged();
			}
			else
			{
				// The opening message is added only when the lookup returns null, not when it
				// returns an empty list.
				adapter.add(firstMessage);
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	private void addMessage(final Message message)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Posted to the UI thread because Smack listener callbacks call this method; the
				// message is timestamped before it is shown.
				adapter.add(ChatUtils.getInstance().addTimestamp(message));
			}
		});
	}

	private void setUpChat(final String participantJid)
	{
		setUpChatDelegate(chatManager.createChat(participantJid, this));
	}

	private void setUpChatDelegate(final org.jivesoftware.smack.Chat chat)
	{
		// Detaches this activity from any earlier chat, so only the current chat delivers messages
		// here.
		if (this.chat != null)
		{
			this.chat.removeMessageListener(this);
		}

		this.chat = chat;
		this.chat.addMessageListener(this);
	}

	private void setUpActionBarTitle()
	{
		// Uses the full-name extra when present. Otherwise it fetches the peer's names in the
		// background and sets the title when that task finishes.
		if (getIntent().hasExtra(EXTRA_FULL_NAME))
		{
			participantName = getIntent().getStringExtra(EXTRA_FULL_NAME);
			mActionBar.setTitle(participantName);
		}
		else
		{
			final String kiwiId = XmppUtils.toKiwiId(participantJid);

			final RetrievePeerFirstLastNameTask task = new RetrievePeerFirstLastNameTask()
			{

				@Override
				protected void onFinish(final JSONObject result)
				{
					super.onFinish(result);
					participantName = NameFormatter.format(result);
					mActionBar.setTitle(participantName);

				}

			};
			task.execute(kiwiId);

		}

	}

	/**
	 * Maps composing, active, inactive and paused to display strings. Any other state keeps its
	 * toString() text.
	 */
	private String getChatStateString(ChatState state)
	{
		String chatState = state.toString();

		if (chatState.equals(ChatState.composing.toString()))
		{
			chatState = getString(R.string.activity_chat_isTyping);
		}
		if (chatState.equals(ChatState.active.toString()))
		{
			chatState = getString(R.string.activity_chat_isActive);
		}
		if (chatState.equals(ChatState.inactive.toString()))
		{
			chatState = getString(R.string.activity_chat_isInactive);
		}
		if (chatState.equals(ChatState.paused.toString()))
		{
			chatState = getString(R.string.activity_chat_isPaused);
		}

		return chatState;
	}

	private static void storeOfflineMessage(final Message offlineMessage)
	{
		HistoryMessageDataSource.getInstance().open();
		// Files the message under its recipient, then checks the connection so a later send can go
		// online.
		HistoryMessageDataSource.getInstance().storeMessage(offlineMessage.getTo(), offlineMessage, false);
		Log.i("Chat", "Store offline message " + offlineMessage.getBody());
		checkXMPPConnection();
	}

	private static void checkXMPPConnection()
	{
		// Creates and initializes the connection manager if none exists. Otherwise it
		// re-initializes only when the link is disconnected or not authenticated.
		if (KiwiConnectionManager.getInstance() == null)
		{
			KiwiConnectionManager.create();
			KiwiConnectionManager.getInstance().initialize();
		}
		else if (!KiwiConnectionManager.getInstance().getConnection().isConnected()
				|| !KiwiConnectionManager.getInstance().getConnection().isAuthenticated())
		{
			KiwiConnectionManager.getInstance().initialize();
		}

	}

	public void refreshMessageList()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurrySessionHelper.stopFlurrySession(this);
	}

	private void openPeerProfilePage()
	{
		if (participantJid != null)
		{
			String peerId = XmppUtils.toKiwiId(participantJid);
			String userId = Application.getInstance().getUserSession().getSession().getUserId();

			Intent peerProfileIntent = new Intent(this, NewPeerProfile.class);

			// The profile path fills Path.USER_PEER_PROFILE_V1 with the signed-in user's id and
			// the peer's kiwi id.
			String profileReference = String.format(Path.USER_PEER_PROFILE_V1, userId, peerId);

			peerProfileIntent.putExtra("profileReference", profileReference);

			startActivity(peerProfileIntent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.chat_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home and profile are handled here and reported as consumed, while other items defer to
		// the superclass.
		boolean consumed = true;

		switch (item.getItemId())
		{

			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menu_profile:
				openPeerProfilePage();
				break;
			default:
				consumed = super.onOptionsItemSelected(item);

		}
		return consumed;

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Applies the slide-up transition after the activity finishes.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

	}

}
