package com.pelleza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelleza.android.fragments.LoginFragment;
import com.pelleza.android.fragments.NoInternetFragment;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.stubserver.StandInServer;
import com.tenda.android.R;

import org.junit.Test;

import java.net.ServerSocket;

public class ShellJobsTest extends JobTestBase {

    /** J2: Settings shows the server in use and the version; saving another server makes the app call it. */
    @Test
    public void settingsShowAndChangeTheServer() throws Exception {
        tap(R.id.homeBtnSettings);
        assertEquals(server.getBaseUrl(), ((TextView) view(R.id.settingsServerUrl)).getText().toString());
        assertEquals("1.0", ((TextView) view(R.id.settingsVersionName)).getText().toString());
        assertEquals("1", ((TextView) view(R.id.settingsVersionNumber)).getText().toString());

        StandInServer other = StandInServer.start(0);
        try {
            type(R.id.settingsServerUrl, other.getBaseUrl());
            tap(R.id.actionbar_right_btn);
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag0") instanceof com.pelleza.android.fragments.HomeFragment);
            server.stop();
            tapTab(R.id.tab_profile);
            type(R.id.editText1, "demo");
            type(R.id.editText2, "demo123");
            tap(R.id.loginSingInBtn);
            assertTrue(AppUtils.isLoggedIn(activity));
        } finally {
            other.stop();
        }
    }

    /** J3: with the server unreachable, a call in the Profile tab shows the no-internet screen there; Back leaves it. */
    @Test
    public void unreachableServerShowsNoInternetInTheTabInUse() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int closedPort = s.getLocalPort();
        s.close();
        tap(R.id.homeBtnSettings);
        type(R.id.settingsServerUrl, "http://127.0.0.1:" + closedPort);
        tap(R.id.actionbar_right_btn);

        tapTab(R.id.tab_profile);
        tap(R.id.loginBtnForgotPassword);
        type(R.id.forgotPassEmail, "demo@example.com");
        tap(R.id.actionbar_right_btn);
        assertTrue(lastToast(), activity.getSupportFragmentManager().findFragmentByTag("tag1") instanceof NoInternetFragment);
        assertTrue(shownText(), screen().findViewById(R.id.noInternetBtnBack) != null);

        back();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag1") instanceof LoginFragment);

        type(R.id.editText1, "demo");
        type(R.id.editText2, "demo123");
        tap(R.id.loginSingInBtn);
        assertTrue(lastToast(), activity.getSupportFragmentManager().findFragmentByTag("tag1") instanceof NoInternetFragment);
    }
}
