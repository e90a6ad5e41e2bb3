package com.valritix.kiwi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;

import com.android.camera.CropImage;

import com.valritix.kiwi.android.activity.Eula;
import com.valritix.kiwi.android.activity.Login;
import com.valritix.kiwi.android.activity.Register;
import com.valritix.kiwi.android.host.AppHost;
import com.valritix.kiwi.android.nearby.NearbyActivity;
import com.valritix.kiwi.android.welcome.view.Welcome;

import com.valritix.kiwi.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class AccountTest extends KiwiTest {

    /** From the start, through the EULA, to the Login screen. */
    private Login openLogin() throws Exception {
        final Activity welcome = AppHost.launch();
        click(welcome, R.id.login_email);
        final ShadowActivity.IntentForResult eulaRequest = shadowOf(welcome).getNextStartedActivityForResult();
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

    private Register openRegister() throws Exception {
        final Login login = openLogin();
        click(login, R.id.register);
        return next(login, Register.class);
    }

    private void fillRegistration(Register register, String firstName, String email) throws Exception {
        type(register, R.id.activity_register_firstName, firstName);
        type(register, R.id.activity_register_lastName, "Brown");
        type(register, R.id.activity_register_email, email);
        type(register, R.id.activity_register_password, "secret1");
        type(register, R.id.activity_register_confirm_password, "secret1");
        click(register, R.id.activity_register_birthday);
        final DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthday.updateDate(1990, 4, 21);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(register, R.id.sex_female);
    }

    @Test
    public void registerWithEmailAndPictureSignsTheNewAccountIn() throws Exception {
        final Register register = openRegister();
        fillRegistration(register, "Bea", "bea@example.com");
        click(register, R.id.activity_register_picture);
        final ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        final Uri picked = Uri.parse("content://media/internal/images/media/7");
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(register.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(register).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        final ShadowActivity.IntentForResult crop = shadowOf(register).getNextStartedActivityForResult();
        final CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        shadowOf(register).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
        assertTrue(Config.FILE_TEMP_PICTURE.length() > 0);

        click(register, R.id.activity_register_join);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(register, NearbyActivity.class);
        final Store.User bea = store.userByEmail("bea@example.com");
        assertEquals("FEMALE", bea.info.getString("sex"));
        assertEquals("1990-05-21", bea.info.getString("bornDate"));
        assertTrue(bea.image.length > 0);
    }

    @Test
    public void registrationMistakesShowTheirMessages() throws Exception {
        store.addUser("ann@example.com", "secret1", "Ann", "Smith", true);
        final Register register = openRegister();
        fillRegistration(register, "Al", "cy@example.com");
        click(register, R.id.activity_register_join);
        assertEquals(text(R.string.register_error_firstName), dialogMessage());
        fillRegistration(register, "Cyd", "ann@example.com");
        click(register, R.id.activity_register_join);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(text(R.string.register_error_conflict), toast());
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
