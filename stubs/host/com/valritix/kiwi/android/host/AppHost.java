/*
 * The host: starts the stand-in backend and the app from its launcher activity under Robolectric,
 * follows each activity it starts, and prints the screen in front (its class and visible texts).
 * Run by the README's start command.
 */
package com.valritix.kiwi.android.host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valritix.kiwi.android.activity.Dispatcher;
import com.valritix.kiwi.server.KiwiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(KiwiTestRunner.class)
public class AppHost {

    /** Starts the launcher and follows the activities it starts; returns the one in front. */
    public static Activity launch() throws Exception {
        AndroidHttp.install();
        Activity front = Robolectric.buildActivity(Dispatcher.class).setup().get();
        // Unlike a device, only ten started activities are followed, and each activity left behind
        // is never paused or stopped. An intent with no component is not resolved, so the chain
        // stops there.
        for (int hops = 0; hops < 10; hops++) {
            ShadowLooper.idleMainLooper();
            final Intent next = Shadows.shadowOf(front).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            final Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(type, next).setup().get();
        }
        ShadowLooper.idleMainLooper();
        return front;
    }

    /** The texts the screen shows: of text views, and the descriptions of images that have one. */
    public static StringBuilder visibleTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view.getContentDescription() != null) {
            out.append('[').append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void start() throws Exception {
        KiwiServer.start();
        final Activity front = launch();
        System.out.println("In front: " + front.getClass().getName());
        System.out.print(visibleTexts(front.getWindow().getDecorView(), new StringBuilder()));
    }
}
