/*
 * Robolectric tests of the login screen cover when the login button is enabled, a wrong password,
 * and an account whose session was replaced by a login elsewhere. waitForHomeData() is also used
 * by GetPasswordTest and RegisterTest to check that a login reached a loaded home screen.
 */
package com.zaldemex.beautician.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.home.MainActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /** Waits until the home screen shows the approved account's commission from Beautician/index. */
    static void waitForHomeData(MainActivity_ home) {
        // 1280.50 is the approved account's commission in the server data, so changing that value
        // breaks every test that uses this wait.
        waitFor(() -> text(home, R.id.mCommissionTv).equals("1280.50"));
    }

    @Test
    public void buttonWaitsForPhoneNumberAndPassword() {
        LoginActivity_ login = launchToLogin();
        View button = login.findViewById(R.id.mLogin);
        assertFalse(button.isEnabled());
        // A ten-digit number keeps the button disabled even with a password filled in; switching
        // to APPROVED enables it, and clearing the password disables it again.
        type(login, R.id.mAccount, "1380000000");
        type(login, R.id.mPassword, PASSWORD);
        assertFalse(button.isEnabled());
        type(login, R.id.mAccount, APPROVED);
        assertTrue(button.isEnabled());
        type(login, R.id.mPassword, "");
        assertFalse(button.isEnabled());
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStays() {
        LoginActivity_ login = launchToLogin();
        type(login, R.id.mAccount, APPROVED);
        // Any password other than PASSWORD is rejected with the message checked below.
        type(login, R.id.mPassword, "654321");
        click(login, R.id.mLogin);
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void expiredKeySendsTheUserToLogin() throws Exception {
        MainActivity_ home = login(APPROVED);
        waitForHomeData(home);
        // Logging in on another phone hands out a new random_key, so this phone's key no longer matches.
        api("/v2/Beautician/login?account=" + APPROVED + "&password=" + PASSWORD + "&unique_id=another");
        // The refresh sends the old key, which the app treats as an expired login: it opens the
        // login screen and shows login_out_of_date.
        home.onRefresh();
        next(home, LoginActivity_.class);
        assertEquals(home.getString(R.string.login_out_of_date), ShadowToast.getTextOfLatestToast());
    }
}
