/*
 * Walks the user "vcs" through VCS ordering: meal periods, days, stores, a menu item with a
 * billing code, and the VCS cart tab, checking each result against the server's open VCS carts
 * read with vcs=1. beforeLaunch moves the device zone and both meal periods on the server into one
 * zone before the app starts and keeps the chosen offset in a field, which the day test reuses to
 * move the clock two hours on. The setDeviceZone override also patches VcsInstance's static date
 * formats, since they would otherwise keep the zone they were created in. checkDays taps every
 * listed day and compares its arrow and navigation with the carts the server reports.
 */
package com.pelleza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelleza.android.fragments.MealPeriodFragment;
import com.pelleza.android.fragments.RestaurantFragment;
import com.pelleza.android.fragments.SelectDayFragment;
import com.pelleza.android.fragments.SelectVcsSiteFragment;
import com.pelleza.android.fragments.VcsStoresFragment;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.utils.SessionStore;
import com.tenda.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * VCS jobs for the seeded user "vcs". The device and the VCS site share a zone in which it is now
 * late morning (11:xx), so Lunch (cutoff 10:30) is closed today and Dinner (cutoff 12:30, billing
 * code required) is still open.
 */
public class VcsJobsTest extends JobTestBase {

    /**
     * Instance ids of the Lunch and Dinner meal periods, used both to set their times on the
     * server and to match vcs_instance_id on carts.
     */
    private static final long LUNCH = 11, DINNER = 12;

    /**
     * Offset in hours found in beforeLaunch; the day test adds 2 to it to move the device clock
     * two hours on.
     */
    private int offset;

    @Override
    protected void beforeLaunch() throws Exception {
        // The offset is chosen so the local hour is 11, and setDeviceZone returns the zone string
        // the server then gets for both meal periods, so the app and the server count cutoffs in
        // the same zone.
        offset = offsetWhereItIsNow(11);
        String zone = setDeviceZone(offset);
        // The last two numbers are cutoff and delivery as hhmm; at 11:xx Lunch's 1030 is past and
        // Dinner's 1230 is not.
        server.setVcsTimes(LUNCH, zone, 1030, 1200);
        server.setVcsTimes(DINNER, zone, 1230, 1300);
    }

    /** VcsInstance's static formats keep the zone they were made in, as after a fresh start. */
    @Override
    protected void setDeviceZone(TimeZone zone) throws Exception {
        super.setDeviceZone(zone);
        // The two SimpleDateFormat fields are static, so they were built once in whatever zone was
        // the default then; setting the new zone on them makes times print as after a fresh start,
        // and f.get(null) works because a static field needs no instance.
        for (String name : new String[] {"hourSdf", "hourSourceSdf"}) {
            Field f = VcsInstance.class.getDeclaredField(name);
            f.setAccessible(true);
            ((SimpleDateFormat) f.get(null)).setTimeZone(zone);
        }
    }

    private JsonObject vcsCarts() throws Exception {
        // The vcs=1 list is read with the app's own token; the updated object holds the carts and
        // cartItems arrays the helpers read.
        return api("GET", "carts.json", "vcs=1", appToken()).getAsJsonObject("updated");
    }

    /** Names and billing codes of the items in the user's open VCS carts. */
    private List<String> vcsItems() throws Exception {
        List<String> out = new ArrayList<String>();
        for (JsonElement e : vcsCarts().getAsJsonArray("cartItems")) {
            JsonObject i = e.getAsJsonObject();
            // A null billing code is written as "-", so entries read like "Palak Paneer ENG-200"
            // or "Palak Paneer -".
            out.add(i.get("name").getAsString() + " " + (i.get("billing_code").isJsonNull() ? "-" : i.get("billing_code").getAsString()));
        }
        return out;
    }

    private ListView list() {
        return (ListView) view(R.id.menuListView);
    }

    /** Home > VCS, with the site picked on its own when it is the only one. */
    private void openMealPeriods() {
        logInFromProfileTab("vcs", "vcs123");
        tapTab(R.id.tab_home);
        tap(R.id.homeBtnVCS);
        // The user has one VCS site, so no site picker appears and the meal periods come straight
        // up.
        assertTrue(fragmentInTab(0) instanceof MealPeriodFragment);
    }

    private static boolean open(View dayRow) {
        // A day row counts as open when its arrow is visible; checkDays compares this with whether
        // tapping the day opens the stores.
        return dayRow.findViewById(R.id.menu_item_arrow).getVisibility() == View.VISIBLE;
    }

    @Test
    public void j43StartAVcsOrder() throws Exception {
        openMealPeriods();
        // The labels render the hhmm values set in beforeLaunch in 12-hour form.
        assertTrue(shownText(), shownText().contains("Acme Tower Lunch, 10:30 AM Cutoff for a 12:00 PM Delivery"));
        assertTrue(shownText(), shownText().contains("Acme Tower Dinner, 12:30 PM Cutoff for a 1:00 PM Delivery"));
        tapRow(list(), "Dinner");
        assertTrue(fragmentInTab(0) instanceof SelectDayFragment);
        assertTrue(shownText(), shownText().contains("12:30 PM Cutoff for a 1:00 PM Delivery"));
        ListView days = list();
        // The loop has no upper bound and relies on the Dinner list holding at least one open day;
        // each row is built fresh with getView(position, null, list).
        int first = 0;
        while (!open(days.getAdapter().getView(first, null, days))) {
            first++;
        }
        // The click passes the position as both the position and the id.
        days.performItemClick(days.getAdapter().getView(first, null, days), first, first);
        settle();
        assertTrue(fragmentInTab(0) instanceof VcsStoresFragment);
        assertTrue(shownText(), shownText().contains("Golden Dragon") && shownText().contains("Curry House"));
        tapRow(list(), "Curry House");
        assertTrue(fragmentInTab(0) instanceof RestaurantFragment);
        tapRow((ListView) view(R.id.listView1), "Curries");
        tapRow(list(), "Palak Paneer");
        tap(R.id.menuItemOptionsAddToCartBtn);
        // Adding to a Dinner cart asks for a billing code from a list; picking ENG-200 must send
        // the item with that code.
        tapRow((ListView) view(R.id.cuisines_type), "ENG-200");
        // Checked on the server, since the billing code is not looked for on screen.
        assertTrue(vcsItems().toString(), vcsItems().contains("Palak Paneer ENG-200"));
    }

    @Test
    public void j43NoVcsSitesShowsTheMessageAndClosesTheProgress() throws Exception {
        // Logs "demo" in at the server and stores the session without the UI, then turns on
        // vcs_enabled so the VCS button acts for a user with no VCS sites.
        storeLogIn(logInAtServer("demo", "demo123"));
        SessionStore.setBoolPreferenceValue(activity, "vcs_enabled", true);
        tap(R.id.homeBtnVCS);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message.isShowing());
        assertTrue(shadowOf(message).getMessage().toString().contains("You are not a registered user for any VCS accounts"));
        // Every dialog shown so far must be closed except the message, so any progress dialog
        // opened for the request was dismissed.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(shown + " still shows", shown == message || !shown.isShowing());
        }
    }

    @Test
    public void j44ReviewAndEditVcsCarts() throws Exception {
        logInFromProfileTab("vcs", "vcs123");
        // The VCS tab is visible once the vcs user is logged in.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabVcs).getVisibility());
        JsonObject cart = null;
        for (JsonElement e : vcsCarts().getAsJsonArray("carts")) {
            JsonObject c = e.getAsJsonObject();
            // The cart == null test keeps the first Dinner cart for service 6 in the server's
            // order.
            if (cart == null && c.get("vcs_instance_id").getAsLong() == DINNER && c.get("service_id").getAsLong() == 6) {
                cart = c;
            }
        }
        assertNotNull(cart);
        // Two items are added through the API with billing code MKT-100, so the VCS tab has two
        // lines to show before any tapping.
        for (String item : new String[] {"1052", "1054"}) {
            api("POST", "cart_items.json", "cart_id=" + cart.get("id").getAsLong() + "&menu_item_id=" + item
                    + "&quantity=1&billing_code=MKT-100", appToken());
        }
        tapTab(R.id.tabVcs);
        String shown = shownText();
        assertTrue(shown, shown.contains("Acme Tower") && shown.contains("Dinner - Curry House")
                && shown.contains("Palak Paneer") && shown.contains("Garlic Naan"));
        tap(R.id.actionbar_right_btn);
        assertEquals("Done", text(R.id.actionbar_right_btn));
        // itemRow finds the row bound for Garlic Naan; its two delete taps are then settled
        // together before the server check.
        View naan = itemRow("Garlic Naan");
        naan.findViewById(R.id.addressesBtnDelete).performClick();
        naan.findViewById(R.id.addressBtnDeleteFull).performClick();
        settle();
        // Only the other item remains, with its billing code kept.
        assertEquals("[Palak Paneer MKT-100]", vcsItems().toString());
        assertFalse(shownText().contains("Garlic Naan"));
        // Tapping the cart's header opens its meal period in tab 3; picking Dinner then goes
        // straight to the stores with no day list, unlike the Home path in j43StartAVcsOrder.
        tapRow(list(), "Dinner - Curry House");
        assertTrue(fragmentInTab(3) instanceof MealPeriodFragment);
        tapRow(list(), "Dinner");
        assertTrue(fragmentInTab(3) instanceof VcsStoresFragment);
        tapRow(list(), "Curry House");
        assertTrue(fragmentInTab(3) instanceof RestaurantFragment);
        tapRow((ListView) view(R.id.listView1), "Curries");
        tapRow(list(), "Chana Masala");
        tap(R.id.menuItemOptionsAddToCartBtn);
        tapRow((ListView) view(R.id.cuisines_type), "MKT-100");
        // The new item joins the same cart after the remaining one, with the billing code picked
        // here.
        assertEquals("[Palak Paneer MKT-100, Chana Masala MKT-100]", vcsItems().toString());
    }

    @Test
    public void j44EditWithNoVcsCartsShown() throws Exception {
        storeLogIn(logInAtServer("demo", "demo123"));
        SessionStore.setBoolPreferenceValue(activity, "vcs_enabled", true);
        tapTab(R.id.tabVcs);
        tap(R.id.actionbar_right_btn);
        // With no VCS carts, the right button still reads Edit after the tap instead of switching
        // to Done.
        assertEquals("Edit", text(R.id.actionbar_right_btn));
    }

    @Test
    public void daysOpenOnlyWithACartAndBeforeTheirCutoff() throws Exception {
        openMealPeriods();
        // Lunch is checked with openToday false: its 10:30 cutoff has passed, so today must not
        // open even if it is listed.
        checkDays("Lunch", LUNCH, false);
        checkDays("Dinner", DINNER, true);
        // Two hours later, with the list still on screen, Dinner's 12:30 cutoff has passed too.
        setDeviceZone(offset + 2);
        // checkDays ended with back(), so the meal list is showing and Dinner's days are built
        // again; the server keeps its own clock and zone, so today's Dinner cart can still be
        // listed while the moved device time says its cutoff has passed.
        checkDays("Dinner", DINNER, false);
    }

    /** Taps each day of the meal: only days with a cart that are later than today, or today before its cutoff, open stores. */
    private void checkDays(String meal, long instance, boolean openToday) throws Exception {
        // Collects the days, in the device zone, on which the user has a cart for this meal.
        Set<Integer> cartDays = new HashSet<Integer>();
        for (JsonElement e : vcsCarts().getAsJsonArray("carts")) {
            if (e.getAsJsonObject().get("vcs_instance_id").getAsLong() == instance) {
                Calendar at = Calendar.getInstance();
                // delivery_requested_at is in seconds; multiplying by 1000 gives the milliseconds
                // Calendar takes.
                at.setTimeInMillis(e.getAsJsonObject().get("delivery_requested_at").getAsLong() * 1000L);
                cartDays.add(day(at));
            }
        }
        tapRow(list(), meal);
        Calendar now = Calendar.getInstance();
        ListView days = list();
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            Calendar day = (Calendar) days.getAdapter().getItem(i);
            // A day is expected to open only if it has a cart and is later than now, or is today
            // with openToday set. Example: with openToday false, today's Dinner row is expected
            // closed even when a Dinner cart for today is in cartDays.
            boolean expected = cartDays.contains(day(day)) && (day.after(now) || (day(day) == day(now) && openToday));
            View row = days.getAdapter().getView(i, null, days);
            assertEquals(meal + " " + day.getTime(), expected, open(row));
            // Each day is tapped whatever the expectation, so a closed day that still navigated
            // would fail the check below.
            days.performItemClick(row, i, i);
            settle();
            assertEquals(meal + " " + day.getTime(), expected, fragmentInTab(0) instanceof VcsStoresFragment);
            // After an opened day, back() returns to the day list and list() is read again so the
            // loop continues on the list view now shown.
            if (expected) {
                back();
                days = list();
            }
        }
        // Returns to the meal list so the next call can tap another meal.
        back();
    }

    private static int day(Calendar c) {
        // One number per calendar day: year times 1000 plus day of year, which never collides
        // because the day of year stays below 1000; day 45 of year Y gives Y×1000+45.
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
    }

    /** The row of the VCS list's item with the given name, bound as the list shows it now. */
    private View itemRow(String name) {
        // Each row is built with getView(i, null, list), so it is bound as the adapter would bind
        // it now rather than taken from views on screen.
        ListView l = list();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View row = itemRow(l.getAdapter().getView(i, null, l), name);
            if (row != null) {
                return row;
            }
        }
        // The message includes the screen text to show what the list held.
        throw new AssertionError("no item " + name + " in " + shownText());
    }

    private static View itemRow(View v, String name) {
        // Children are searched before the view itself, so the deepest view holding both the name
        // and the delete button is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View row = itemRow(((ViewGroup) v).getChildAt(i), name);
            if (row != null) {
                return row;
            }
        }
        TextView t = v.findViewById(R.id.menu_item_name);
        // findViewById also matches the view itself, and the name must equal the item text
        // exactly.
        return t != null && v.findViewById(R.id.addressBtnDeleteFull) != null && name.equals(t.getText().toString()) ? v : null;
    }
}
