/*
 * Checks which first screen the launch opens: Welcome with its Facebook option when no account is
 * stored, and the nearby screen after a verified session.
 */
package com.valritix.kiwi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valritix.kiwi.android.host.AppHost;
import com.valritix.kiwi.android.nearby.NearbyActivity;
import com.valritix.kiwi.android.welcome.view.Welcome;

import org.junit.Test;

public class StartTest extends KiwiTest {

    @Test
    public void withNoAccountTheAppOpensWelcome() throws Exception {
        final Activity front = AppHost.launch();
        assertEquals(Welcome.class, front.getClass());
        // visibleTexts gathers the texts on screen into the builder, and the Welcome screen must
        // include the bracketed Facebook entry.
        assertTrue(AppHost.visibleTexts(front.getWindow().getDecorView(), new StringBuilder()).toString()
                .contains("[Facebook]"));
    }

    @Test
    public void withAVerifiedSessionTheAppOpensNearby() throws Exception {
        assertEquals(NearbyActivity.class, signedIn(store.addUser("ann@example.com", "secret1", "Ann", "Smith", true)).getClass());
    }
}
