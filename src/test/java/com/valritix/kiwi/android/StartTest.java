package com.valritix.kiwi.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.valritix.kiwi.android.activity.Dispatcher;
import com.valritix.kiwi.android.nearby.NearbyActivity;
import com.valritix.kiwi.android.welcome.view.Welcome;

import com.valritix.kiwi.android.host.KiwiTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(KiwiTestRunner.class)
public class StartTest {

    private Intent startDispatcher() {
        ActivityController<Dispatcher> dispatcher = Robolectric.buildActivity(Dispatcher.class).setup();
        return Shadows.shadowOf(dispatcher.get()).getNextStartedActivity();
    }

    @Test
    public void withNoAccountDispatcherOpensWelcome() {
        assertEquals(Welcome.class.getName(), startDispatcher().getComponent().getClassName());
    }

    @Test
    public void withAVerifiedSessionDispatcherOpensNearby() {
        Application app = Application.getInstance();
        app.getUserSession().getCredentials().setUserName("ann@example.com");
        app.getUserSession().getCredentials().setPassword("secret1");
        app.getUserSession().getCredentials().setVerifiedUser(true);
        app.getUserSession().getSession().setSession("token", "/user/1");
        assertEquals(NearbyActivity.class.getName(), startDispatcher().getComponent().getClassName());
    }
}
