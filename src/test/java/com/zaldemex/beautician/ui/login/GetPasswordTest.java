/*
 * Two Robolectric tests cover recovering the approved account's password from the login screen.
 * openGetPassword() reaches the recovery screen, and RegisterTest.sendCode() fills in the mobile,
 * requests a code and returns the code the server holds. A correct code leads to the new-password
 * screen, and logging in with the new password must reach home data. A wrong code must show an
 * error and start no screen.
 */
package com.zaldemex.beautician.ui.login;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.home.MainActivity_;
import com.zaldemex.beautician.ui.login.get_password.GetPasswordActivity_;
import com.zaldemex.beautician.ui.login.get_password.SetNewPasswordActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GetPasswordTest extends AppTest {

    private static GetPasswordActivity_ openGetPassword() {
        LoginActivity_ login = launchToLogin();
        click(login, R.id.mRetrievePassword);
        return next(login, GetPasswordActivity_.class);
    }

    @Test
    public void newPasswordSetWithCodeLogsIn() throws Exception {
        GetPasswordActivity_ getPassword = openGetPassword();
        type(getPassword, R.id.mMobileCode, RegisterTest.sendCode(getPassword, APPROVED));
        click(getPassword, R.id.mNextBtn);
        SetNewPasswordActivity_ setNew = next(getPassword, SetNewPasswordActivity_.class);
        type(setNew, R.id.mLoginPassword, "abc123");
        type(setNew, R.id.mLoginPasswordAgain, "abc123");
        click(setNew, R.id.mToHome);
        LoginActivity_ login = next(setNew, LoginActivity_.class);
        type(login, R.id.mAccount, APPROVED);
        type(login, R.id.mPassword, "abc123");
        click(login, R.id.mLogin);
        // Reaching home data with abc123 shows the new password was stored.
        LoginTest.waitForHomeData(next(login, MainActivity_.class));
    }

    @Test
    public void wrongCodeShowsTheMessage() throws Exception {
        GetPasswordActivity_ getPassword = openGetPassword();
        // Appending a digit makes the entered code differ from the one sent.
        type(getPassword, R.id.mMobileCode, RegisterTest.sendCode(getPassword, APPROVED) + "0");
        click(getPassword, R.id.mNextBtn);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(getPassword).getNextStartedActivity());
    }
}
