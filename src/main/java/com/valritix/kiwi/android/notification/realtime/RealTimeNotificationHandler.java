package com.valritix.kiwi.android.notification.realtime;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.Chat;
import com.valritix.kiwi.android.activity.Dispatcher;
import com.valritix.kiwi.android.activity.Friends;
import com.valritix.kiwi.android.chat.XmppUtils;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.ChattingWith;
import com.valritix.kiwi.android.data.SlidingDrawerCache;
import com.valritix.kiwi.android.nearby.NearbyActivity;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.newuserprofile.NewUserProfile;
import com.valritix.kiwi.android.notification.realtime.base.AbstractLandingPageParser;
import com.valritix.kiwi.android.notification.realtime.base.IconParser;
import com.valritix.kiwi.android.notification.realtime.base.LandingPageParser;
import com.valritix.kiwi.android.notification.realtime.base.SimpleIconParser;
import com.valritix.kiwi.android.notification.realtime.base.SimpleLandingPageParser;
import com.valritix.kiwi.android.wallcomments.view.WallComments;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galberix.lib.android.app.ApplicationUtils;

/**
 * Turns an incoming push Intent into a system notification. The data.landingPage extra picks the
 * icon and the activity opened on tap, and the collapse key becomes the notification tag.
 */
public class RealTimeNotificationHandler {
	private static final String LANDING_PAGE_FIELD = "data.landingPage";
    private static final String MESSAGE_FIELD = "data.message";
    public static final String EXTRA_FRAGMENT_PAGE = "fragmentPage";
    public static final String EXTRA_DECREMENT_NOTIF_COUNT = "decrementNotifCount";
    public static final String EXTRA_ACTIVITY_ID = "activityId";
    private static final String FROM_NOTIFICATION_EXTRA = "fromNotification";
    private static final NotificationManager NOTIFICATION_MANAGER;
    private static final int IC_DEFAULT = R.drawable.ic_launcher;
    /**
     * Light on and off time in milliseconds for setLights, so the light blinks on a 5000 ms cycle.
     */
    private static final int HALF_CYCLE = 2500;

    static {
        // Fetched once when the class loads, so Application.getInstance() must already exist
        // before this class is first used.
        NOTIFICATION_MANAGER = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private final Context context;
    private final SlidingDrawerCache slidingDrawerCache;
    private static final String DATA_GCM_COLLAPSE_KEY = "data.gcm.collapse_key";
    private static final String DATA_PEER_IMAGE_URL = "data.peerProfileImageUrl";
    private final List<LandingPageParser> landingPageParsers;
    private final List<IconParser> iconPageParsers;

    public RealTimeNotificationHandler(Context context) {
        this.context = context;
        this.slidingDrawerCache = new SlidingDrawerCache(context);

        this.landingPageParsers = initLandingPageParsers();
        this.iconPageParsers = initIconParsers();
    }

    private static final Pattern PEOPLE_NEARBY_PATTERN = Pattern.compile("^peoplenearby");
    private static final Pattern LOCAL_WALL_PATTERN = Pattern.compile("^localwall");
    private static final Pattern PROFILE_PATTERN = Pattern.compile("^profile");
    private static final Pattern FRIENDS_PATTERN = Pattern.compile("^friends");
    /**
     * Any text this matches also starts with "friends". It is added after FRIENDS_PATTERN so the
     * reversed scan tries it first and opens Friends page 1 instead of page 0.
     */
    private static final Pattern FRIENDS_REQUEST_PATTERN = Pattern.compile("^friends/requests");
    private static final Pattern PEER_PATTERN = Pattern.compile("^peer/([^/]+)");
    private static final Pattern PEER_CHAT_PATTERN = Pattern.compile("/peer/([^/]+)/chat");
    private static final Pattern MESSAGE_PATTERN = Pattern.compile("^peer/([^/]+)/wall/([^/]+)");
    private static final Pattern MESSAGE_COMMENT_PATTERN = Pattern.compile("^peer/([^/]+)/wall/([^/]+)/comment/([^/]+)");

    private static List<IconParser> initIconParsers() {

        // Every entry currently maps to ic_launcher, the same drawable as IC_DEFAULT.
        ImmutableList.Builder<IconParser> builder = ImmutableList.builder();
        // order is important because most complex patterns must be at the end

        builder.add(new SimpleIconParser(PEOPLE_NEARBY_PATTERN, R.drawable.ic_launcher));
        builder.add(new SimpleIconParser(LOCAL_WALL_PATTERN, R.drawable.ic_launcher));
        builder.add(new SimpleIconParser(PROFILE_PATTERN, R.drawable.ic_launcher));
        builder.add(new SimpleIconParser(FRIENDS_PATTERN, R.drawable.ic_launcher));
        builder.add(new SimpleIconParser(FRIENDS_REQUEST_PATTERN, R.drawable.ic_launcher));
        builder.add(new SimpleIconParser(PEER_PATTERN, R.drawable.ic_launcher));
        builder.add(new SimpleIconParser(PEER_CHAT_PATTERN, R.drawable.ic_launcher));
        builder.add(new SimpleIconParser(MESSAGE_PATTERN, R.drawable.ic_launcher));

        return builder.build();
    }

    private static List<LandingPageParser> initLandingPageParsers() {


        ImmutableList.Builder<LandingPageParser> builder = ImmutableList.builder();
        // order is important because most complex patterns must be at the end
        // People Nearby
        builder.add(new SimpleLandingPageParser(PEOPLE_NEARBY_PATTERN, createExtraPagerIntent(NearbyActivity.class, 0)));

        // Local Wall
        builder.add(new SimpleLandingPageParser(LOCAL_WALL_PATTERN, createExtraPagerIntent(NearbyActivity.class, 0)));

        // own Profile
        builder.add(new SimpleLandingPageParser(PROFILE_PATTERN, createExtraIntent(NewUserProfile.class, null, null)));

        // All friends
        builder.add(new SimpleLandingPageParser(FRIENDS_PATTERN, createExtraPagerIntent(Friends.class, Friends.FRAGMENT_FRIENDS)));

        // All requests
        builder.add(new SimpleLandingPageParser(FRIENDS_REQUEST_PATTERN, createExtraPagerIntent(Friends.class, Friends.FRAGMENT_INCOMING)));

        // Peer Info. open peer Profile
        builder.add(new AbstractLandingPageParser(PEER_PATTERN) {
            @Override
            protected Intent getActionIntent(Matcher matcher) {
                // Read when a notification is parsed, not when the parser is built, so the
                // reference uses the session user current at that moment.
                String userId = getUserId();
                String peerId = matcher.group(1);
                // For example, user "u1" and peer "p2" give "/user/u1/peer/p2/info".
                String profileReference = String.format("/user/%s/peer/%s/info", userId, peerId);
                return createExtraIntent(NewPeerProfile.class, "profileReference", profileReference);
            }
        });

        // Peer Chat. open chat
        builder.add(new AbstractLandingPageParser(PEER_CHAT_PATTERN) {
            @Override
            protected Intent getActionIntent(Matcher matcher) {
                String peerId = matcher.group(1);
                return createExtraIntent(Chat.class, "peerId", peerId);
            }
        });

        // Message. open comments
        builder.add(new AbstractLandingPageParser(MESSAGE_PATTERN) {
            @Override
            protected Intent getActionIntent(Matcher matcher) {
                String userId = getUserId();
                String peerId = matcher.group(1);
                String messageId = matcher.group(2);
                String messageReference = String.format(Path.USER_PEER_WALL_MESSAGE, userId, peerId, messageId);
                return createExtraIntent(WallComments.class, "wallMessageReference", messageReference);
            }
        });

        // Message Comment. open profile of the comment owner
        builder.add(new AbstractLandingPageParser(MESSAGE_COMMENT_PATTERN) {
            @Override
            protected Intent getActionIntent(Matcher matcher) {
                String userId = getUserId();
                String peerId = matcher.group(1);
                String messageId = matcher.group(2);
                String commentId = matcher.group(3);
                // For example, "peer/p2/wall/m3/comment/c4" with user "u1" gives
                // "/user/u1/peer/p2/wall/m3/comment/c4".
                String commentReference = String.format("/user/%s/peer/%s/wall/%s/comment/%s", userId, peerId, messageId, commentId);
                return createExtraIntent(NewPeerProfile.class, "profileReference", commentReference);
            }
        });

        return builder.build();
    }

    public void handleNotification(Intent intent) {
        // Never null here, because a missing extra becomes an empty string, so the contains calls
        // below are safe.
        String landingPage = extractLandingPage(intent);
        String fullName;
        String senderId = intent.getStringExtra("data.senderId");

        // Chat landing pages are titled with the sender's name. Every other notification is titled
        // with the app name.
        if (landingPage.contains("chat")) {
            fullName = extractChatSenderName(intent);
        } else {
            fullName = context.getString(R.string.app_name);
        }

        Locale locale = Locale.getDefault();
        String deviceLanguage = locale.getLanguage();
        String message = extractMessageText(intent, deviceLanguage);
        String activityId = intent.getStringExtra("data.activityId");
        Intent actionIntent = getActionIntent(landingPage);
        String peerImageUrl = extractPeerImageUrl(intent);

        Integer icon = getNotificationIcon(landingPage);

        // Without a collapse key, notifId stays empty. The unread count and the chat handling
        // below are then skipped, and the notification still shows.
        String notifId = "";
        if (intent.hasExtra(DATA_GCM_COLLAPSE_KEY)) {
            notifId = intent.getStringExtra(DATA_GCM_COLLAPSE_KEY);
        }

        // Only ids containing "/" raise the unread count. This happens before the chat check, so
        // the count also rises for a chat notification that is then suppressed.
        if (notifId.contains("/")) {
            int count = slidingDrawerCache.getUnreadNotifications() + 1;
            slidingDrawerCache.setUnreadNotifications(count);
            // In the foreground, a non-chat notification updates the badge at once. It also tells
            // the opened activity to decrement the count and which activity id the notification
            // was for.
            if (ApplicationUtils.isForeground(context) && !notifId.contains("chat")) {
                setupUnreadNotificationInMainActivity();
                actionIntent.putExtra(EXTRA_DECREMENT_NOTIF_COUNT, true);
                actionIntent.putExtra(EXTRA_ACTIVITY_ID, activityId);
            }
        }

        if (notifId.contains("chat")) {
            ChattingWith chattingWith = new ChattingWith(context);
            String chatMate = chattingWith.getChattingWith();

            // The sender id is converted with XmppUtils.toXmppId before it is compared with the
            // stored chat partner.
            if (chatMate != null && chatMate.equals(XmppUtils.toXmppId(senderId))) {
                return; // NOT SHOW NOTIFICATION when user is chatting with the user.
            }
            actionIntent.putExtra("fullName", extractChatSenderName(intent));
            actionIntent.putExtra("image", peerImageUrl);
            actionIntent.putExtra("message", message);
        }

        boolean isCorporate = intent.getBooleanExtra("isCorporate", false);
        actionIntent.putExtra("corporate", isCorporate);

        showNotification(actionIntent, icon, fullName, peerImageUrl, message, notifId);
    }

    private static String extractChatSenderName(Intent intent) {
        String fullName;
        if (intent.hasExtra("data.senderName")) {
            fullName = intent.getStringExtra("data.senderName");
        } else {
            fullName = "Chat";
        }
        return fullName;
    }

    public static void setupUnreadNotificationInMainActivity() {
        // The broadcast carries no extras. Only the action signals that the unread count changed.
        Intent intent = new Intent("updateNotifCount");
        intent.setAction("updateNotifCount");
        Application.getInstance().sendBroadcast(intent);
    }

    private Integer getNotificationIcon(String landingPage) {
        Integer icon = null;
        // The scan runs in reverse, so the last-added and most specific parser wins. If nothing
        // matches, the icon falls back to IC_DEFAULT.
        for (IconParser parser : Lists.reverse(iconPageParsers)) {
            icon = parser.parseLandingPageIcon(landingPage);
            if (icon != null) {
                break;
            }
        }
        if (icon == null) {
            icon = IC_DEFAULT;

        }
        return icon;
    }

    private Intent getActionIntent(String landingPage) {
        Intent actionIntent = null;
        // The scan runs in reverse, as for icons. An unmatched or empty landing page opens
        // Dispatcher.
        for (LandingPageParser parser : Lists.reverse(landingPageParsers)) {
            actionIntent = parser.parseLandingPage(landingPage);
            if (actionIntent != null) {
                break;
            }
        }
        if (actionIntent == null) {
            actionIntent = createExtraIntent(Dispatcher.class, null, null);

        }
        return actionIntent;
    }

    private static String getUserId() {
        return Application.getInstance().getUserSession().getSession().getUserId();
    }

    /**
     * Called with a null extra and a null value where the target activity needs no extra.
     */
    protected static Intent createExtraIntent(Class<?> classType, String extra, String extraValue) {
        Intent intent = new Intent(Application.getInstance(), classType);
        intent.putExtra(extra, extraValue);
        return intent;
    }

    protected static Intent createExtraPagerIntent(Class<?> classType, int extraValue) {
        Intent intent = new Intent(Application.getInstance(), classType);
        intent.putExtra(EXTRA_FRAGMENT_PAGE, extraValue);
        return intent;
    }

    protected static String extractLandingPage(Intent intent) {
        String landingPage;
        if (intent.hasExtra(LANDING_PAGE_FIELD)) {
            landingPage = intent.getStringExtra(LANDING_PAGE_FIELD);
        } else {
            landingPage = "";
        }
        return landingPage;
    }

    protected static String extractMessageText(Intent intent, String deviceLanguage) {
        String message;
        // For example, device language "de" tries "data.message_de", then "data.message", then an
        // empty message.
        String messageField = MESSAGE_FIELD + "_" + deviceLanguage;

        if (intent.hasExtra(messageField)) {
            message = intent.getStringExtra(messageField);
        } else if (intent.hasExtra(MESSAGE_FIELD)) {
            message = intent.getStringExtra(MESSAGE_FIELD);
        } else {
            message = "";
        }
        return message;
    }

    protected static String extractPeerImageUrl(Intent intent) {
        String imageUrl;
        if (intent.hasExtra(DATA_PEER_IMAGE_URL)) {
            imageUrl = intent.getStringExtra(DATA_PEER_IMAGE_URL);
        } else {
            imageUrl = "";
        }
        return imageUrl;
    }

    protected static void showNotification(Intent notificationIntent, int icon, String fullName, String image, String message, String notifId) {

        Application app = Application.getInstance();
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(app);
        Resources res = app.getResources();
        Bitmap bmp;
        // With no image URL, the notification's own icon drawable is used as the large icon.
        if (image.length() == 0) {
            bmp = BitmapFactory.decodeResource(Application.getInstance().getResources(), icon);
        } else {
            bmp = UrlImageViewHelper.getCachedBitmap(image);
            if (bmp == null) {
                // This may still be null if the download or the decoding fails.
                bmp = getBitmapFromURL(image);
            }
        }

        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.drawable.ic_statusbar);
        builder.setLargeIcon(bmp);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        // When a notification with the same tag and id is replaced, it updates silently instead of
        // alerting again.
        builder.setOnlyAlertOnce(true);
        builder.setLights(res.getColor(R.color.kiwi_actionbar_bg_start), HALF_CYCLE, HALF_CYCLE);
        builder.setContentTitle(fullName);
        builder.setContentText(message);

        setAsFromNotification(notificationIntent);

        PendingIntent pIntent = getAppropriatePendingIntent(app, notificationIntent, message);

        builder.setContentIntent(pIntent);
        // The tag is the collapse key and the id is always 0. A later push with the same key
        // replaces the earlier notification.
        NOTIFICATION_MANAGER.notify(notifId, 0, builder.build());
    }

    /**
     * Blocks on network I/O, so it must run off the main thread. It returns null on IOException or
     * on undecodable data.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return myBitmap;
        }
    }

    public static PendingIntent getAppropriatePendingIntent(Context context,
                                                            Intent notificationIntent, String message) {
        // The request code is the hash of the message and the whole intent, extras included, so
        // notifications for different peers or texts get separate PendingIntents.
        return PendingIntent.getActivity(context, (message + notificationIntent.toUri(0)).hashCode(),
                notificationIntent, 0);
    }

    public static void setAsFromNotification(Intent notificationIntent) {
        // Marks the intent so the opened activity can tell it was started from a notification.
        Bundle b = new Bundle();
        b.putBoolean(FROM_NOTIFICATION_EXTRA, true);
        notificationIntent.putExtras(b);
    }
}
