/*
 * Base class for the app's Robolectric tests: before each test it starts a KiwiServer and keeps
 * its Store, so subclasses can seed users and posts and later check what the app sent. Subclasses
 * drive the app through the helpers here. signedIn writes credentials and a session into the app's
 * UserSession, fetches the profile and launches to the nearby screen. waitFor pumps the main
 * looper until a condition holds, and started and next build on it to catch, and then open, the
 * activity the app asked for. Other helpers type, click, answer picture requests with a JPEG
 * registered at a content Uri, and resolve string resources.
 */
package com.valritix.kiwi.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.valritix.kiwi.android.host.AppHost;
import com.valritix.kiwi.android.host.KiwiTestRunner;
import com.valritix.kiwi.android.nearby.NearbyActivity;
import com.valritix.kiwi.android.welcome.core.GetProfileTask;
import com.valritix.kiwi.server.KiwiServer;
import com.valritix.kiwi.server.Store;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/** Runs the app under Robolectric against the stand-in backend, emptied before each test. */
@RunWith(KiwiTestRunner.class)
public abstract class KiwiTest {

    /**
     * Replaced in startBackend before every test, so tests never see each other's users or posts.
     */
    protected Store store;

    @Before
    public void startBackend() throws Exception {
        store = KiwiServer.start().store();
    }

    /** Runs the main looper until the condition holds (background work answers meanwhile). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for at most 10 seconds of wall time. Each round first idles the main
        // looper, so callbacks posted by finished background work run before the condition is
        // checked. A condition that never holds ends the test through fail.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Waits for the activity to start one of the expected class (passing over others), and starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // setup() takes the activity through create, start and resume, and it gets the very intent
        // the app started, so extras the app put there reach it unchanged.
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    /** Waits for the activity to ask for one of the expected class (passing over others): the intent. */
    protected static Intent started(Activity from, Class<? extends Activity> expected) throws Exception {
        // A one-slot array lets the lambda hand the intent out, since a lambda can only capture
        // effectively final locals.
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes each intent from the queue, so intents for other
            // classes are consumed while waiting and a later call will not see them.
            started[0] = shadowOf(from).getNextStartedActivity();
            return started[0] != null && started[0].getComponent() != null
                    && expected.getName().equals(started[0].getComponent().getClassName());
        });
        return started[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted to the main looper before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog with this message to show. */
    protected static void assertDialog(String message) throws Exception {
        waitFor(() -> {
            // Only the latest dialog is checked, so an alert that a newer dialog has replaced does
            // not count.
            final Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        });
    }

    /** Waits for a toast with this text. */
    protected static void assertToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs the user in as a verified sign-in leaves it (session and profile stored), and opens the app. */
    protected NearbyActivity signedIn(Store.User user) throws Exception {
        final UserSession session = Application.getInstance().getUserSession();
        // These are the credentials and verified flag a real sign-in would leave, so the launch
        // takes the signed-in path.
        session.getCredentials().setUserName(user.email);
        session.getCredentials().setPassword(user.password);
        session.getCredentials().setVerifiedUser(true);
        // The server opens a session for this user, and the reference takes the form "user/<id>",
        // for example "user/7" for id 7.
        session.getSession().setSession(store.openSession(user), "user/" + user.id);
        // Run directly rather than queued, so the profile is stored before the launch reads it.
        GetProfileTask.createGetProfileTask(Application.getInstance()).run();
        return (NearbyActivity) AppHost.launch();
    }

    /** Runs a service the app started, as the system would. */
    protected static <T extends Service> T runService(Class<T> type) {
        // Flags 0 and start id 1 stand for a single plain start.
        return Robolectric.buildService(type).create().startCommand(0, 1).get();
    }

    /** Answers the activity's picture request as a gallery would: a JPEG picture at a content Uri. */
    protected static void pickPicture(Activity activity, ShadowActivity.IntentForResult request, String uri) {
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(jpeg(uri)));
    }

    /** A JPEG picture that the device holds at this content Uri. */
    protected static Uri jpeg(String uri) {
        final Uri picture = Uri.parse(uri);
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 640 by 480 bitmap compressed at quality 90 gives real JPEG bytes for the app to
        // decode.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // When the app opens this Uri through its content resolver, it reads these bytes.
        shadowOf(Application.getInstance().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
        return picture;
    }

    protected static String text(int resId, Object... args) {
        // Format arguments fill the resource's placeholders, the same way the app builds its own
        // texts.
        return Application.getInstance().getString(resId, args);
    }
}
