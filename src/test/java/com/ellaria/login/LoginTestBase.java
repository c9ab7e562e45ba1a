package com.ellaria.login;

import com.ellaria.AppTestBase;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** Signs in and downloads through the app's own WebApi; the server offers no newer version unless a test says so. */
abstract class LoginTestBase extends AppTestBase {
    @Before
    public void noNewerVersion() {
        server().row("version", 1).addProperty("Version", 1);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
