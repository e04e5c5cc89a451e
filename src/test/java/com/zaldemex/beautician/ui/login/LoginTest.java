package com.zaldemex.beautician.ui.login;

import static org.junit.Assert.assertNotNull;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.ui.home.MainActivity_;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void rightPasswordOpensHome() {
        MainActivity_ home = login(APPROVED);
        assertNotNull(home);
    }
}
