package com.pelleza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelleza.android.fragments.CartFragment;
import com.pelleza.android.fragments.HomeFragment;
import com.pelleza.android.fragments.LoginFragment;
import com.pelleza.android.fragments.NoInternetFragment;
import com.pelleza.stubserver.StandInServer;
import com.tenda.android.R;

import org.junit.Test;

import java.net.ServerSocket;

public class ShellJobsTest extends JobTestBase {

    /** J1: the app starts on Home and the tabs switch. */
    @Test
    public void startsOnHomeAndTheTabsSwitch() {
        assertTrue(fragmentInTab(0) instanceof HomeFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.tabVcs).getVisibility());
        tapTab(R.id.tab_profile);
        assertTrue(fragmentInTab(1) instanceof LoginFragment);
        tapTab(R.id.tab_cart);
        assertTrue(fragmentInTab(2) instanceof CartFragment);
        assertTrue(shownText(), shownText().contains("Your cart is empty"));
    }

    /** J1 after a recreation (as by a rotation) on a screen of the Home tab: the tabs start again at their roots and Back keeps the app. */
    @Test
    public void aRecreatedAppStartsTheTabsAtTheirRoots() {
        tap(R.id.homeBtnSettings);
        controller.recreate();
        activity = controller.get();
        settle();
        assertTrue(fragmentInTab(0) instanceof HomeFragment);
        tap(R.id.homeBtnSettings);
        back();
        assertFalse(activity.isFinishing());
        assertTrue(fragmentInTab(0) instanceof HomeFragment);
    }

    /** J2: Settings shows the server in use and the version; saving another server makes the app call it. */
    @Test
    public void settingsShowAndChangeTheServer() throws Exception {
        tap(R.id.homeBtnSettings);
        assertEquals(server.getBaseUrl(), text(R.id.settingsServerUrl));
        assertEquals("1.0", text(R.id.settingsVersionName));
        assertEquals("1", text(R.id.settingsVersionNumber));

        StandInServer other = StandInServer.start(0);
        try {
            type(R.id.settingsServerUrl, other.getBaseUrl());
            tap(R.id.actionbar_right_btn);
            assertTrue(fragmentInTab(0) instanceof HomeFragment);
            server.stop();
            logInFromProfileTab("demo", "demo123");
            assertTrue(loggedIn());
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
        assertTrue(lastToast(), fragmentInTab(1) instanceof NoInternetFragment);
        assertTrue(shownText(), screen().findViewById(R.id.noInternetBtnBack) != null);

        back();
        assertTrue(fragmentInTab(1) instanceof LoginFragment);

        logInOnLoginScreen("demo", "demo123");
        assertTrue(lastToast(), fragmentInTab(1) instanceof NoInternetFragment);
    }
}
