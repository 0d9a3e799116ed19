/*
 * Registers a new user through RegistrationManager, then signs in twice with the same e-mail. A
 * wrong password must leave no session id in preferences, while the right one must store a new
 * session id that differs from the one registration stored.
 */
package com.bridatro.goalus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import com.bridatro.goalus.activity.LandingPageActivity;
import com.bridatro.goalus.manager.RegistrationManager;

import java.util.HashMap;

import org.junit.Test;

/** The stand-in server keeps what the app posts: a registered user signs in with its password only. */
public class ServerAccountTest extends AppTest {

    @Test
    public void registeredUserSignsInWithItsPasswordAndIsRefusedWithAnother() {
        // RegistrationManager is obtained with a launched landing page activity.
        RegistrationManager registration = RegistrationManager.getInstance(launch(LandingPageActivity.class, new Intent()));
        String email = newEmail();
        HashMap<String, String> details = new HashMap<>();
        details.put("firstname", "Ann");
        details.put("lastname", "Lee");
        details.put("dob", "1990-01-02");
        details.put("country", "GB");
        details.put("email", email);
        details.put("password", "secret1");
        registration.nativeRegistration(details);
        // A non-empty sessionid in preferences marks the end of registration.
        waitFor("the registration", () -> !prefs().getString("sessionid", "").isEmpty());
        String registered = prefs().getString("sessionid", "");

        // Clearing preferences removes the registration's session, so an empty value afterwards
        // can only mean that sign-in failed.
        prefs().edit().clear().commit();
        registration.nativeLogin(email, "wrong12");
        // The failed sign-in is detected by a dialog being shown.
        waitFor("the refusal", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertEquals("", prefs().getString("sessionid", ""));

        registration.nativeLogin(email, "secret1");
        waitFor("the sign-in", () -> !prefs().getString("sessionid", "").isEmpty());
        // A successful sign-in stores a different session id from the one registration produced.
        assertNotEquals(registered, prefs().getString("sessionid", ""));
    }
}
