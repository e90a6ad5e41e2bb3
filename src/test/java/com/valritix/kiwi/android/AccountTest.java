package com.valritix.kiwi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.valritix.kiwi.android.activity.Eula;
import com.valritix.kiwi.android.activity.Login;
import com.valritix.kiwi.android.host.AppHost;
import com.valritix.kiwi.android.nearby.NearbyActivity;
import com.valritix.kiwi.android.welcome.view.Welcome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class AccountTest extends KiwiTest {

    /** From the start, through the EULA, to the Login screen. */
    private Login openLogin() throws Exception {
        final Activity welcome = AppHost.launch();
        click(welcome, R.id.login_email);
        final ShadowActivity.IntentForResult eulaRequest = shadowOf(welcome).getNextStartedActivityForResult();
        shadowOf(welcome).getNextStartedActivity();
        final Eula eula = Robolectric.buildActivity(Eula.class, eulaRequest.intent).setup().get();
        shadowOf(eula).clickMenuItem(R.id.accept_eula);
        assertFalse("accepted without the first box", eula.isFinishing());
        ((CheckBox) eula.findViewById(R.id.check1)).setChecked(true);
        shadowOf(eula).clickMenuItem(R.id.accept_eula);
        assertTrue(eula.isFinishing());
        shadowOf(welcome).receiveResult(eulaRequest.intent, shadowOf(eula).getResultCode(), null);
        return next(welcome, Login.class);
    }

    private Activity signIn(Login login, String email, String password) throws Exception {
        type(login, R.id.username_text, email);
        type(login, R.id.password_text, password);
        click(login, R.id.login);
        return login;
    }

    @Test
    public void signInWithEmailOpensNearbyAndStoresTheProfile() throws Exception {
        store.addUser("ann@example.com", "secret1", "Ann", "Smith", true);
        final Login login = openLogin();
        signIn(login, "ann@example.com", "secret1");
        next(login, NearbyActivity.class);
        assertEquals("Ann", Application.getInstance().getUserSession().getSession().getUserFirstName());
    }

    @Test
    public void signInMistakesShowTheirMessages() throws Exception {
        store.addUser("ann@example.com", "secret1", "Ann", "Smith", true);
        final Login login = openLogin();
        signIn(login, "ann@example", "secret1");
        assertEquals(text(R.string.register_error_email), dialogMessage());
        signIn(login, "ann@example.com", "short");
        assertEquals(text(R.string.register_error_password), dialogMessage());
        signIn(login, "ann@example.com", "wrong-password");
        assertEquals(text(R.string.error_unauthorized), toast());
    }
}
