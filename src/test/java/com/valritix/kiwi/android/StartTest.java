package com.valritix.kiwi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valritix.kiwi.android.host.AppHost;
import com.valritix.kiwi.android.host.KiwiTestRunner;

import com.valritix.kiwi.android.nearby.NearbyActivity;
import com.valritix.kiwi.android.welcome.view.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(KiwiTestRunner.class)
public class StartTest {

    @Test
    public void withNoAccountTheAppOpensWelcome() throws Exception {
        final Activity front = AppHost.launch();
        assertEquals(Welcome.class, front.getClass());
        assertTrue(AppHost.visibleTexts(front.getWindow().getDecorView(), new StringBuilder()).toString()
                .contains("[Facebook]"));
    }

    @Test
    public void withAVerifiedSessionTheAppOpensNearby() throws Exception {
        final UserSession user = Application.getInstance().getUserSession();
        user.getCredentials().setUserName("ann@example.com");
        user.getCredentials().setPassword("secret1");
        user.getCredentials().setVerifiedUser(true);
        user.getSession().setSession("token", "/user/1");
        assertEquals(NearbyActivity.class, AppHost.launch().getClass());
    }
}
