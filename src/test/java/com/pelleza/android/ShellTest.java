package com.pelleza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelleza.android.fragments.HomeFragment;
import com.pelleza.android.fragments.LoginFragment;
import com.tenda.android.R;

import org.junit.Test;

public class ShellTest extends JobTestBase {

    @Test
    public void startsOnHomeAndTheTabsSwitch() {
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag0") instanceof HomeFragment);
        System.out.println("HOME: " + shownText());
        assertEquals(View.GONE, activity.findViewById(R.id.tabVcs).getVisibility());
        tapTab(R.id.tab_profile);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag1") instanceof LoginFragment);
        System.out.println("PROFILE: " + shownText());
        tapTab(R.id.tab_cart);
        System.out.println("CART: " + shownText());
    }
}
