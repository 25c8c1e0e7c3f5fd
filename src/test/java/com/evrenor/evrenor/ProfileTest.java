/*
 * Checks the profile screen against the server: it is opened the way the drawer avatar opens it,
 * and each test edits one item through its dialog, then compares both the screen and the server's
 * JSON. Setup registers a fresh user, clicks the avatar in MenuSettingsActivity, builds
 * ProfileActivity from the recorded intent and waits until mProgressDialog is null, which the
 * tests take as the end of loading. Dialog inputs are found by a depth-first walk over the
 * dialog's views, so an EditText's index in fields follows layout order. Server checks go through
 * StandIn.http, which sends the token stored in preferences.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrenor.evrenor.bases.SBBasePreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen, opened from the drawer avatar, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * E-mail of the user registered in setup; expected values in the tests are built from it.
     */
    private String email;
    private ProfileActivity profile;

    @Before
    public void openFromDrawerAvatar() {
        email = StandIn.signIn();
        Activity host = Robolectric.buildActivity(MenuSettingsActivity.class).setup().get();
        host.findViewById(R.id.imageViewAvatar).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        // Building from the captured intent hands the avatar click's extras to the profile screen.
        profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        StandIn.await(() -> profile.mProgressDialog == null);
    }

    @Test
    public void showsProfileAndChangesEmail() throws Exception {
        // "Test User" is the first and last name given at registration, joined by a space.
        assertEquals("Test User", value(R.id.profileItemName));
        assertEquals(email, subcaption(R.id.profileItemEmail));

        profile.findViewById(R.id.profileItemEmail).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Index 0 is the e-mail input and index 1 the phone, in the order collect finds them.
        fields(dialog).get(0).setText("new." + email);
        fields(dialog).get(1).setText("+100200");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The subcaption changes only after the server reply is handled, so it is polled rather
        // than read straight after the click.
        StandIn.await(() -> ("new." + email).equals(subcaption(R.id.profileItemEmail)));

        assertEquals("+100200", subcaption(R.id.profileItemPhone));
        // Reading the profile back from the server proves the change was sent, not only shown.
        JSONObject server = StandIn.http("GET", "/api/user/profile", null);
        assertEquals("new." + email, server.getString("email"));
        assertEquals("+100200", server.getString("phone"));
    }

    @Test
    public void changesPasswordAndShowsServerErrorForWrongOldOne() throws Exception {
        // Taken before any attempt: a wrong old password must leave the token unchanged, and a
        // successful change must replace it.
        String oldToken = token();
        changePassword("wrong1", "newpass1");
        StandIn.await(() -> profile.mProgressDialog == null);
        // The message is compared exactly, trailing newline included.
        assertEquals("The current password is wrong.\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(oldToken, token());

        // "secret1" is the password signIn registers.
        changePassword("secret1", "newpass1");
        StandIn.await(() -> profile.getString(R.string.activity_profile_password_changed).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(oldToken, token());
        // http fails the test on any reply other than 200, so this GET proves the server accepts
        // the new token.
        StandIn.http("GET", "/api/user/profile", null);
        JSONObject login = new JSONObject();
        login.put("login", email).put("password", "newpass1");
        // Signing in with the new password must return an auth_token.
        assertTrue(StandIn.http("POST", "/api/user/auth", login).has("auth_token"));
    }

    @Test
    public void uploadsPickedAvatarAndDrawerReloadsIt() throws Exception {
        // An 8x8 PNG written to the cache directory plays the picked image.
        File picked = new File(profile.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.profileItemAvatar).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers a RESULT_OK reply carrying the file's URI, as a picker would.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Waits until the stored name starts with "avatar_" and is not a placeholder, which marks
        // the end of the upload.
        StandIn.await(() -> localAvatar().startsWith("avatar_") && !localAvatar().contains("placeholder"));
        String avatar = StandIn.http("GET", "/api/user/avatar", null).getString("avatar");
        // The server's avatar URL must end with the same file name, tying the local copy to the
        // uploaded one; the URL is the failure message.
        assertTrue(avatar, avatar.endsWith("/" + localAvatar()));
        // length() is 0 for a missing file, so this also checks that the file exists in filesDir.
        assertTrue(new File(profile.getFilesDir(), localAvatar()).length() > 0);
    }

    @Test
    public void savesQuestionnaireAnswer() throws Exception {
        profile.findViewById(R.id.profileItemInterview).performClick();
        StandIn.await(() -> profile.mProgressDialog == null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The third input holds the allergy answer, which the server stores as allergy_products.
        fields(dialog).get(2).setText("peanuts");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> profile.mProgressDialog == null);
        assertEquals("peanuts", StandIn.http("GET", "/api/user/interview", null).getString("allergy_products"));
    }

    private void changePassword(String old, String pass) {
        profile.findViewById(R.id.profileItemPassword).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ArrayList<EditText> f = fields(dialog);
        f.get(0).setText(old);
        f.get(1).setText(pass);
        f.get(2).setText(pass);
        // Clearing the recorded dialogs means getLatestAlertDialog afterwards returns only a
        // dialog raised by this submit, such as the error message.
        ShadowAlertDialog.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private String localAvatar() {
        // Reads the key straight from the default preferences; an unset key gives "".
        return PreferenceManager.getDefaultSharedPreferences(profile).getString("SB_AVATAR_FILE_PATH", "");
    }

    private String token() {
        return SBBasePreferences.getUserAuthAuthToken(profile);
    }

    private String value(int item) {
        return ((TextView) profile.findViewById(item).findViewById(R.id.textViewValue)).getText().toString();
    }

    private String subcaption(int item) {
        return ((TextView) profile.findViewById(item).findViewById(R.id.textViewSubcaption)).getText().toString();
    }

    /**
     * Returns every EditText in the dialog in depth-first order, starting from the decor view.
     */
    private static ArrayList<EditText> fields(AlertDialog dialog) {
        ArrayList<EditText> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), found);
        return found;
    }

    /**
     * A view is checked first and then its children, so an EditText that is also a ViewGroup would
     * have its own EditText children listed after it.
     */
    private static void collect(View v, ArrayList<EditText> found) {
        if (v instanceof EditText) found.add((EditText) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), found);
    }
}
