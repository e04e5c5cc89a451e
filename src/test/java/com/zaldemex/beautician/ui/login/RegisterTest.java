/*
 * Robolectric tests of registration by verify code, starting from the login screen. A mobile with
 * no account goes through the agreement check and a set-password screen to a home screen offering
 * to apply, and the new password is then checked by calling the login API directly. A mobile that
 * already has an account skips the password step and goes straight to loaded home data. The
 * agreement link is followed through its clickable span to a web page whose path must serve the
 * agreement text. sendCode() is shared with GetPasswordTest.
 */
package com.zaldemex.beautician.ui.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.WebViewActivity_;
import com.zaldemex.beautician.ui.home.MainActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

public class RegisterTest extends AppTest {
    /**
     * This mobile must have no account in the server data; a registered mobile goes straight home,
     * as registeredMobileLogsStraightIn shows.
     */
    private static final String NEW_MOBILE = "13900000009";

    private static RegisterActivity_ openRegister() {
        LoginActivity_ login = launchToLogin();
        click(login, R.id.mRegister);
        return next(login, RegisterActivity_.class);
    }

    /** Types the mobile, asks for a code and answers the code the stand-in sent it. */
    static String sendCode(Activity screen, String mobile) throws Exception {
        type(screen, R.id.mMobileNumber, mobile);
        click(screen, R.id.mTimeBtn);
        // Waiting for the send-success toast means the app's code request has been answered before
        // /__sms is asked for the code.
        waitFor(() -> screen.getString(R.string.register_verify_send_success).equals(ShadowToast.getTextOfLatestToast()));
        return api("/__sms?mobile=" + mobile);
    }

    @Test
    public void newMobileSetsPasswordAndOpensHome() throws Exception {
        RegisterActivity_ register = openRegister();
        type(register, R.id.mMobileCode, sendCode(register, NEW_MOBILE));
        CheckBox agreement = (CheckBox) register.findViewById(R.id.mBoxStation);
        // Unchecking the agreement disables the button even with a valid code typed, so it must be
        // checked again before the click.
        agreement.setChecked(false);
        assertFalse(register.findViewById(R.id.mLogin).isEnabled());
        agreement.setChecked(true);
        click(register, R.id.mLogin);
        SetPasswordActivity_ setPassword = next(register, SetPasswordActivity_.class);
        type(setPassword, R.id.mLoginPassword, "abc123");
        type(setPassword, R.id.mLoginPasswordAgain, "abc123");
        click(setPassword, R.id.mToHome);
        MainActivity_ home = next(setPassword, MainActivity_.class);
        // A new account has not applied yet: the home screen offers to apply.
        waitFor(() -> home.findViewById(R.id.mImmediatelyApplyBtn).getVisibility() == View.VISIBLE);
        // Logging in through the API with abc123 and getting "error":0 shows the password was
        // saved on the new account.
        assertTrue(api("/v2/Beautician/login?account=" + NEW_MOBILE + "&password=abc123").contains("\"error\":0"));
    }

    @Test
    public void agreementLinkOpensItsPage() throws Exception {
        RegisterActivity_ register = openRegister();
        TextView link = (TextView) register.findViewById(R.id.mUserArgument);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        WebViewActivity_ page = next(register, WebViewActivity_.class);
        // This is the last URL the page's WebView loaded; only its path is passed to api(), which
        // fetches it from the same server.
        String url = shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertTrue(api(new URL(url).getPath()).contains("用户服务协议"));
    }

    @Test
    public void registeredMobileLogsStraightIn() throws Exception {
        RegisterActivity_ register = openRegister();
        type(register, R.id.mMobileCode, sendCode(register, APPROVED));
        click(register, R.id.mLogin);
        // No set-password screen comes in between: the code alone logs in and home data loads.
        LoginTest.waitForHomeData(next(register, MainActivity_.class));
    }
}
