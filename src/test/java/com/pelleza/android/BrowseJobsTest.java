/*
 * Runs the browse scenarios through the results screen: searches by location or address for
 * delivery or take-out, search by name, the quick sorts and the extra sorts, the filter dialog and
 * its saved default, favourites, the rules for a later delivery time, and RestaurantsAdapter's own
 * filter. The list helpers build a fresh row from the adapter for each position, so rows off
 * screen count as well. The dialog helpers search the newest showing dialog first, because the
 * filter dialog opens others over itself. scrollARow scrolls a dialog's list by one row and
 * reports what each attached row shows, so recycled rows can be checked. The adapter tests build
 * restaurants directly with resto and run the filter with a JSON spec from filter.
 */
package com.pelleza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.utils.bitmaps.ImageFetcher;
import com.pelleza.android.adapters.RestaurantsAdapter;
import com.pelleza.android.db.OptionFiltersController;
import com.pelleza.android.db.OptionFiltersEntity;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service;
import com.tenda.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Browse jobs J16-J23: find restaurants, search, sort, filter, switch type and favourites. */
public class BrowseJobsTest extends JobTestBase {

    /** Postal code 94102 in San Francisco: the four delivery restaurants deliver there. */
    private static final double SF_LAT = 37.7793, SF_LON = -122.4193;

    /**
     * Day offset 1 from calendarAt, where 0 is today, in the device's default zone.
     */
    private static Calendar tomorrowAt(int hour, int minute) {
        return calendarAt(1, hour, minute, TimeZone.getDefault());
    }

    private ListView list() {
        return view(R.id.restos_list);
    }

    /** The names shown in the results list, top to bottom. */
    private List<String> names() {
        List<String> out = new ArrayList<String>();
        ListView list = list();
        // A hidden list, as when nothing matches, gives an empty list instead of rows left over
        // from before.
        if (list.getVisibility() != View.VISIBLE)
            return out;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.resto_item_name);
            // Rows without a name view are skipped.
            if (name != null)
                out.add(name.getText().toString());
        }
        return out;
    }

    private View row(String name) {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = (TextView) row.findViewById(R.id.resto_item_name);
            if (t != null && t.getText().toString().equals(name))
                return row;
        }
        // The message lists the names on show, to tell a missing row from a wrong list.
        throw new AssertionError("no row " + name + " in " + names());
    }

    private String rowText(String name, int id) {
        return ((TextView) row(name).findViewById(id)).getText().toString();
    }

    /** A view of the newest showing dialog that has it (a dialog may be open over another). */
    private <T extends View> T inDialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, skipping dialogs that are recorded but no longer
        // showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (v != null)
                return (T) v;
        }
        // The view is named by its resource entry name in the message.
        throw new AssertionError("no showing dialog with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    private void tapInDialog(int id) {
        inDialog(id).performClick();
        settle();
    }

    /** Ticks or unticks the check box of the row of a dialog's list that shows the text. */
    private void toggleRow(int listId, String text) {
        ListView list = inDialog(listId);
        // Only attached children are searched, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).toString().contains(text)) {
                // The check box is clicked itself, not the row, so the box's own click handling
                // runs.
                findCheckBox(row).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /**
     * Depth-first; returns the first CompoundButton found, a check box or a radio button, or null
     * when there is none.
     */
    private static View findCheckBox(View v) {
        if (v instanceof CompoundButton)
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = findCheckBox(((ViewGroup) v).getChildAt(i));
                if (c != null)
                    return c;
            }
        return null;
    }

    /** Scrolls a dialog's list down by a row and gives the rows it shows, a check or radio that is on as "*". */
    private List<String> scrollARow(int listId) {
        ListView list = inDialog(listId);
        // The gap between the first two rows' tops is one row's height; one pixel more moves the
        // top row fully out of view, so its view is recycled. Rows at 0 and 48 give a scroll of
        // 49. The list needs at least two attached rows.
        list.scrollListBy(list.getChildAt(1).getTop() - list.getChildAt(0).getTop() + 1);
        settle();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View check = findCheckBox(list.getChildAt(i));
            // Each row is its texts, with "*" added when its check or radio is on.
            rows.add(texts(list.getChildAt(i)) + (check != null && ((CompoundButton) check).isChecked() ? "*" : ""));
        }
        return rows;
    }

    private void tapDialogRow(int listId, String text) {
        tapRow((ListView) inDialog(listId), text);
    }

    private void tapDialogRowAt(int listId, int position) {
        ListView list = inDialog(listId);
        // The position is passed as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** Sends the search key of the name search box, as the keyboard does. */
    private void searchByName(String text) {
        // The tap focuses the box before text is typed.
        tap(R.id.restosSearch);
        type(R.id.restosSearch, text);
        ((TextView) view(R.id.restosSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    private static String sorted(List<String> names) {
        // The copy is sorted, so the caller's list keeps its order; used where the order is not
        // under test.
        List<String> copy = new ArrayList<String>(names);
        Collections.sort(copy);
        return copy.toString();
    }

    private String total() {
        return text(R.id.totalOfRestaurants);
    }

    private void searchHereFor(int homeButton) {
        // Opens the delivery or take-out screen and searches at the device location.
        tap(homeButton);
        tap(R.id.deliveryBtnCurrentLocation);
    }

    // ------------------------------------------------------------------ J16

    @Test
    public void j16_laterDeliveryTimeReachesTheSearch() {
        setDeviceLocation(SF_LAT, SF_LON);
        tap(R.id.homeBtnDelivery);
        Calendar when = tomorrowAt(14, 0);
        // 14:02 is picked but the row shows 14:00, because the app rounds a picked time (see
        // deliveryTimeRules).
        pickLater(tomorrowAt(14, 2));
        // A valid pick leaves the Later button selected.
        assertTrue(view(R.id.deliveryBtnLater).isSelected());
        tap(R.id.deliveryBtnCurrentLocation);

        assertEquals(shownAt(when), rowText("Golden Dragon", R.id.resto_item_est_arrival));

        // The search after a switch to take-out asks for the same time.
        tap(R.id.filter_btn);
        tapInDialog(R.id.takeoutBtn);
        tapInDialog(R.id.doneBnt);
        assertEquals(shownAt(when), rowText("Taqueria El Sol", R.id.resto_item_est_arrival));
    }

    /** How a row shows a time at a restaurant that is open then (the seeded ones are in California). */
    private static String shownAt(Calendar when) {
        // Weekday, month, day and 12-hour time in the US locale, in the restaurants' zone rather
        // than the device's, so the expected text does not depend on the device zone.
        SimpleDateFormat f = new SimpleDateFormat("EEE, MMM d h:mm a", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        return f.format(when.getTime());
    }

    @Test
    public void j16_asapAfterLaterSearchesForNow() {
        setDeviceLocation(SF_LAT, SF_LON);
        tap(R.id.homeBtnDelivery);
        pickLater(tomorrowAt(14, 0));
        // ASAP after a later pick clears the Later selection.
        tap(R.id.deliveryBtnASAP);
        assertFalse(view(R.id.deliveryBtnLater).isSelected());
        tap(R.id.deliveryBtnCurrentLocation);
        // With ASAP the row shows an estimate starting "Est. " instead of a fixed time; the actual
        // text is the failure message.
        assertTrue(rowText("Golden Dragon", R.id.resto_item_est_arrival), rowText("Golden Dragon", R.id.resto_item_est_arrival).startsWith("Est. "));
    }

    @Test
    public void j16_takeoutRadiusReachesTheSearch() {
        // From Oakland the takeout places are about 10 (Sakura Sushi) and 12 miles (Taqueria El Sol) away.
        setDeviceLocation(37.827, -122.215);
        tap(R.id.homeBtnTakeOut);
        // 11 miles lies between the two distances: 10 is within it and 12 is not, so only the
        // nearer place is listed.
        type(R.id.takeoutRadius, "11");
        tap(R.id.deliveryBtnCurrentLocation);
        assertEquals("[Sakura Sushi]", names().toString());
    }

    // ------------------------------------------------------------------ J17

    @Test
    public void j17_restaurantsAroundTheCurrentLocationLoggedOut() {
        setDeviceLocation(SF_LAT, SF_LON);
        searchHereFor(R.id.homeBtnDelivery);
        // Sorted, because this test checks which restaurants appear, not their order.
        assertEquals("[Bella Napoli, Curry House, Golden Dragon, Green Bowl]", sorted(names()));
        assertTrue(total(), total().startsWith("4 restaurants found near"));
    }

    @Test
    public void j17_loggedInWaitsForTheFirstFix() throws Exception {
        // Location is on but has no fix yet when the search starts.
        enableLocation();
        // The login is stored from a server answer directly, without the login screen.
        storeLogIn(logInAtServer("demo", "demo123"));
        searchHereFor(R.id.homeBtnTakeOut);
        // The fix arrives only after the search was started, and the waiting search then uses it.
        setDeviceLocation(SF_LAT, SF_LON);
        settle();
        assertEquals("[Sakura Sushi, Taqueria El Sol]", sorted(names()));
    }

    @Test
    public void j17_theFirstFixIsAwaitedOnlyWhileTheScreenIsShown() {
        LocationManager lm = enableLocation();
        tap(R.id.homeBtnDelivery);
        tap(R.id.deliveryBtnAddAddress);
        // While the add-address screen is on top, no location listener is registered.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        back();
        // Back on the delivery screen, the search registers again and runs when the fix comes.
        tap(R.id.deliveryBtnCurrentLocation);
        setDeviceLocation(SF_LAT, SF_LON);
        settle();
        assertEquals(4, names().size());
    }

    /** A recycled row of the results shows only its own restaurant: no logo or review page of the row before. */
    @Test
    public void j17_recycledRowsShowOnlyTheirOwnRestaurant() {
        // Seconds since the epoch, the unit next_available uses here.
        long now = System.currentTimeMillis() / 1000L;
        Restaurant rated = resto("Alpha Thai", 0.4f, 1, false, now + 30 * 60, null, 4.5f, 10, "Thai");
        // Only the first restaurant gets a logo, a rating image and a review URL; the second has
        // none.
        rated.logo_url = server.getBaseUrl() + "/images/logos/golden-dragon.png";
        rated.yelp_rating_image_url = server.getBaseUrl() + "/images/ratings/4.5.png";
        rated.yelp_url = server.getBaseUrl() + "/reviews/alpha-thai";
        List<Restaurant> restos = Arrays.asList(rated, resto("Beta Pizza", 1.5f, 2, false, now + 100 * 60, 0f, 3.5f, 20, "Pizza"));
        // Built with an image fetcher of 60 by 60 so the logo is actually loaded.
        RestaurantsAdapter adapter = new RestaurantsAdapter(activity, restos, new ImageFetcher(activity, 60, 60), null, null);
        adapter.setServiceType(Service.ServiceType.delivery);
        ListView parent = new ListView(activity);
        View row = adapter.getView(0, null, parent);
        ImageView logo = loadedImage(row, R.id.resto_item_img);
        row.findViewById(R.id.resto_item_reviews).performClick();
        // The review button opens the restaurant's review URL.
        assertEquals(rated.yelp_url, shadowOf(activity).getNextStartedActivity().getDataString());
        // The same row view is passed back for the second restaurant, as a ListView recycles it.
        adapter.getView(1, row, parent);
        // The first restaurant's logo must be cleared from the recycled row.
        assertNull(logo.getDrawable());
        row.findViewById(R.id.resto_item_reviews).performClick();
        // The second restaurant has no review URL, so the click starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ J18

    @Test
    public void j18_savedAddressLoggedIn() throws Exception {
        storeLogIn(logInAtServer("demo", "demo123"));
        // The address is saved through the API with a form-encoded body, so it is in the saved
        // list when the screen opens.
        api("POST", "addresses", "alias=Office&address1=1%20Market%20St&postal_code=94103", appToken());
        tap(R.id.homeBtnDelivery);
        Calendar when = tomorrowAt(14, 0);
        pickLater(when);
        tap(R.id.deliveryBtnSavedAddress);
        // Tapping the saved address starts the search there with the later time picked above.
        tap(R.id.lstEditAddressItem);
        assertEquals(4, names().size());
        assertEquals(shownAt(when), rowText("Golden Dragon", R.id.resto_item_est_arrival));
        assertEquals("4 restaurants found near  1 Market St, San Francisco, CA 94103", total());
    }

    @Test
    public void j18_newAddressAndItsEmptyFields() {
        tap(R.id.homeBtnDelivery);
        tap(R.id.deliveryBtnAddAddress);
        // Fields are checked one at a time: with all empty only the address is reported.
        tap(R.id.actionbar_right_btn);
        assertEquals("Please enter your address", error(R.id.registerAddress));
        type(R.id.registerAddress, "500 Mission St");
        tap(R.id.actionbar_right_btn);
        // With an address given the zip code is reported next.
        assertEquals("Please enter the zip code", error(R.id.registerZipCode));
        type(R.id.registerZipCode, "94110");
        tap(R.id.actionbar_right_btn);
        assertEquals(4, names().size());
        // The summary names the address as typed.
        assertEquals("4 restaurants found near 500 Mission St", total());
    }

    // ------------------------------------------------------------------ J19

    @Test
    public void j19_searchTheResultsByName() throws Exception {
        setDeviceZone(offsetWhereItIsNow(11)); // late morning: Golden Dragon delivers today
        setDeviceLocation(SF_LAT, SF_LON);
        searchHereFor(R.id.homeBtnDelivery);
        // Upper case matches, so the name search ignores case.
        searchByName("BELLA");
        assertEquals("[Bella Napoli]", names().toString());
        searchByName("nothing like it");
        // When nothing matches, the list is hidden and a message shown instead.
        assertEquals(View.VISIBLE, view(R.id.noMatchRestaurants).getVisibility());
        assertEquals("No matching restaurants", text(R.id.noMatchRestaurants));
        // Cancel brings back all four results and empties the search box.
        tap(R.id.restosCancelSearchBtn);
        assertEquals(4, names().size());
        assertEquals("", text(R.id.restosSearch));

        // Done on the filters clears the search too, also after a visit to a restaurant.
        searchByName("bella");
        tap(R.id.filter_btn);
        tapInDialog(R.id.doneBnt);
        assertEquals(4, names().size());
        // A visit to a restaurant and back keeps the full list.
        tapRow(list(), "Golden Dragon");
        back();
        assertEquals(4, names().size());
    }

    // ------------------------------------------------------------------ J20

    @Test
    public void j20_sortByTheQuickSortsAndMore() {
        setDeviceLocation(SF_LAT, SF_LON);
        searchHereFor(R.id.homeBtnDelivery);
        // Each quick sort reorders the same four results.
        tap(R.id.minimum_btn);
        assertEquals("[Green Bowl, Golden Dragon, Bella Napoli, Curry House]", names().toString());
        tap(R.id.distance_btn);
        assertEquals("[Golden Dragon, Curry House, Bella Napoli, Green Bowl]", names().toString());
        tap(R.id.yelp_icon_btn);
        assertEquals("[Bella Napoli, Golden Dragon, Curry House, Green Bowl]", names().toString());
        tap(R.id.more_btn);
        tapDialogRow(R.id.sorts_type, "Alphabetical");
        assertEquals("[Bella Napoli, Curry House, Golden Dragon, Green Bowl]", names().toString());
        // A sort chosen under More selects the More button and clears the quick sort that was on
        // before.
        assertTrue(view(R.id.more_btn).isSelected());
        assertFalse(view(R.id.yelp_icon_btn).isSelected());
    }

    @Test
    public void theMoreSortsRowsShowTheirOwnSortWhenScrolled() {
        setDeviceLocation(SF_LAT, SF_LON);
        searchHereFor(R.id.homeBtnDelivery);
        tap(R.id.more_btn);
        // The dialog shows 8 of the 9 sorts: the scroll gives the top row's view to the last sort.
        assertEquals("[[Newest], [Delivery Fee], [Alphabetical], [Delivery Estimate], [Recent Orders], [Popular], [Favorites], "
                + "[Cuisine Type]]", scrollARow(R.id.sorts_type).toString());
    }

    // ------------------------------------------------------------------ J21

    @Test
    public void j21_filterByCuisineAndKeepItAsDefault() {
        setDeviceLocation(SF_LAT, SF_LON);
        searchHereFor(R.id.homeBtnDelivery);
        tap(R.id.filter_btn);
        // Tapping Cuisine turns the dialog's list into the cuisine options, each with its count of
        // results.
        tapDialogRow(R.id.filter_type, "Cuisine");
        assertTrue(texts(inDialog(R.id.filter_type)).toString(), texts(inDialog(R.id.filter_type)).containsAll(
                Arrays.asList("My Favorite Restaurants", "Chinese (1)", "Italian (1)", "Pizza (1)", "Indian (1)")));
        toggleRow(R.id.filter_type, "Italian");
        // The first Done closes the cuisine options; the second, after the save-as-default box,
        // applies them.
        tapInDialog(R.id.doneBnt);
        tapInDialog(R.id.checkBox_saveAsDefault);
        tapInDialog(R.id.doneBnt);
        assertEquals("[Bella Napoli]", names().toString());
        // Four results, one of which passes the filter.
        assertEquals("1 of 4 restaurants meet your filters", total());

        back();
        // A new search uses the saved default without opening the dialog.
        searchHereFor(R.id.homeBtnDelivery);
        assertEquals("[Bella Napoli]", names().toString());

        tap(R.id.filter_btn);
        tapDialogRow(R.id.filter_type, "Cuisine");
        toggleRow(R.id.filter_type, "Italian");
        // Unticking Italian and applying shows all four again.
        tapInDialog(R.id.doneBnt);
        tapInDialog(R.id.doneBnt);
        assertEquals(4, names().size());

        // The stored filters are changed and saved directly, then read back.
        OptionFiltersController db = new OptionFiltersController();
        OptionFiltersEntity later = db.getOptionFilters();
        later.setOpenNow(true);
        db.saveFilters(later);
        assertTrue("a later save is read back", db.getOptionFilters().isOpenNow());
    }

    @Test
    public void theFilterRowsShowTheirOwnStateWhenScrolled() {
        setDeviceLocation(SF_LAT, SF_LON);
        searchHereFor(R.id.homeBtnDelivery);
        tap(R.id.filter_btn);
        // 4 of the 8 rows show; Estimated Delivery (enabled for ASAP) takes the view Distance leaves, grey for delivery.
        for (int i = 0; i < 3; i++)
            scrollARow(R.id.filter_type);
        assertEquals("[Estimated Delivery, Any]", scrollARow(R.id.filter_type).get(3));
        ListView list = inDialog(R.id.filter_type);
        // Black title text is the enabled look, checked on the view the row reused.
        assertEquals(Color.BLACK, ((TextView) list.getChildAt(3).findViewById(R.id.Filter_type)).getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "+land")
    public void theDistanceRowsShowTheirOwnOptionWhenScrolled() {
        setDeviceLocation(SF_LAT, SF_LON);
        searchHereFor(R.id.homeBtnDelivery);
        tap(R.id.filter_btn);
        // Take-out first, since the distance filter applies only there.
        tapInDialog(R.id.takeoutBtn);
        tapDialogRow(R.id.filter_type, "Distance");
        tapDialogRow(R.id.Filter_options, "2 miles");
        // Reopening Distance shows its options with the current choice ticked.
        tapDialogRow(R.id.filter_type, "Distance");
        // In landscape 5 of the 6 distances show: the scroll gives Any's view to 10 miles.
        assertEquals("[[0.5 miles], [1 mile], [2 miles]*, [5 miles], [10 miles]]", scrollARow(R.id.Filter_options).toString());
    }

    // ------------------------------------------------------------------ J22

    @Test
    public void j22_switchToTakeoutOnTheResultsAndKeepIt() {
        setDeviceLocation(SF_LAT, SF_LON);
        searchHereFor(R.id.homeBtnDelivery);
        tap(R.id.filter_btn);
        tapInDialog(R.id.takeoutBtn);
        tapInDialog(R.id.doneBnt);
        // Only the take-out places are listed after the switch.
        assertEquals("[Sakura Sushi, Taqueria El Sol]", sorted(names()));
        tapRow(list(), "Taqueria El Sol");
        // Tapping a row opens that restaurant, named in the action bar.
        assertEquals("Taqueria El Sol", text(R.id.actionbar_title));
        back();
        // Back from the restaurant, the list stays on take-out.
        assertEquals("[Sakura Sushi, Taqueria El Sol]", sorted(names()));
        tap(R.id.filter_btn);
        assertTrue(inDialog(R.id.takeoutBtn).isSelected());
        tapDialogRow(R.id.filter_type, "Cuisine");
        // The cuisine options list only the cuisines of the take-out results.
        assertEquals("[My Favorite Restaurants, Japanese (1), Mexican (1), Sushi (1)]", texts(inDialog(R.id.filter_type)).toString());
    }

    // ------------------------------------------------------------------ J23

    @Test
    public void j23_markAndUnmarkAFavourite() {
        setDeviceLocation(SF_LAT, SF_LON);
        searchHereFor(R.id.homeBtnDelivery);
        tap(R.id.yelp_icon_btn);
        // The mark is tapped while logged out; a login on the login screen follows.
        row("Curry House").findViewById(R.id.resto_item_favorite).performClick();
        settle();
        logInOnLoginScreen("demo", "demo123");
        // After the login the tapped restaurant is marked and the others are not.
        assertTrue(row("Curry House").findViewById(R.id.resto_item_favorite).isSelected());
        assertFalse(row("Green Bowl").findViewById(R.id.resto_item_favorite).isSelected());

        back();
        searchHereFor(R.id.homeBtnDelivery);
        assertTrue(row("Curry House").findViewById(R.id.resto_item_favorite).isSelected());
        tap(R.id.filter_btn);
        tapDialogRow(R.id.filter_type, "Cuisine");
        // This option keeps only the marked restaurants.
        toggleRow(R.id.filter_type, "My Favorite Restaurants");
        tapInDialog(R.id.doneBnt);
        tapInDialog(R.id.doneBnt);
        assertEquals("[Curry House]", names().toString());

        // Tapping the mark again removes it.
        row("Curry House").findViewById(R.id.resto_item_favorite).performClick();
        settle();
        assertFalse(row("Curry House").findViewById(R.id.resto_item_favorite).isSelected());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void deliveryTimeRules() {
        tap(R.id.homeBtnDelivery);
        // Midnight today has passed at any time of day.
        pickLater(calendarAt(0, 0, 0, TimeZone.getDefault()));
        // A time in the past is refused with a toast, and ASAP stays selected.
        assertEquals("You can't select a time in the past", lastToast());
        assertTrue(view(R.id.deliveryBtnASAP).isSelected());
        assertFalse(view(R.id.deliveryBtnLater).isSelected());
        // 1:48 rounds to 1:50, inside the night gap; 5:58 rounds to 6:00, the first time allowed.
        pickLater(tomorrowAt(1, 48));
        // 1:50 falls in the night gap, so an alert states the allowed range and ASAP stays
        // selected.
        assertEquals("Limit the range of times to 6:00AM thru 1:45AM", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(view(R.id.deliveryBtnASAP).isSelected());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        pickLater(tomorrowAt(5, 58));
        assertTrue(view(R.id.deliveryBtnLater).isSelected());

        // Cancelling either picker goes back to ASAP; a later pick still counts.
        tap(R.id.deliveryBtnASAP);
        tap(R.id.deliveryBtnLater);
        // Cancelling the date picker goes back to ASAP.
        ShadowDialog.getLatestDialog().cancel();
        settle();
        assertTrue(view(R.id.deliveryBtnASAP).isSelected());
        tap(R.id.deliveryBtnLater);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming the date opens the time picker.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(view(R.id.deliveryBtnASAP).isSelected());
        assertFalse(view(R.id.deliveryBtnLater).isSelected());
        pickLater(tomorrowAt(14, 0));
        assertTrue(view(R.id.deliveryBtnLater).isSelected());
        assertFalse(view(R.id.deliveryBtnASAP).isSelected());
    }

    @Test
    public void theMoreSortsOrderTheList() {
        setDeviceLocation(SF_LAT, SF_LON);
        searchHereFor(R.id.homeBtnDelivery);
        // Pairs of a sort's name under More and the order it must give.
        String[][] sorts = {
                {"Newest", "[Green Bowl, Curry House, Bella Napoli, Golden Dragon]"},
                {"Delivery Fee", "[Bella Napoli, Green Bowl, Golden Dragon, Curry House]"},
                {"Popular", "[Bella Napoli, Golden Dragon, Curry House, Green Bowl]"},
                {"Cuisine Type", "[Golden Dragon, Curry House, Bella Napoli, Green Bowl]"},
                {"Recent Orders", "[Golden Dragon, Bella Napoli, Green Bowl, Curry House]"}};
        for (String[] sort : sorts) {
            tap(R.id.more_btn);
            tapDialogRow(R.id.sorts_type, sort[0]);
            // The sort's name is the failure message, telling which sort failed.
            assertEquals(sort[0], sort[1], names().toString());
        }
        // By estimate: the three that are always open come in the order of their lead times.
        tap(R.id.more_btn);
        tapDialogRow(R.id.sorts_type, "Delivery Estimate");
        List<String> names = names();
        // The restaurant that is not among those three is removed before the comparison.
        names.remove("Curry House");
        assertEquals("[Green Bowl, Bella Napoli, Golden Dragon]", names.toString());
    }

    @Test
    public void aSortFromMoreIsKeptByTheSearchAfterASwitch() throws Exception {
        storeLogIn(logInAtServer("demo", "demo123"));
        // Marks a restaurant as favourite through the API before the search.
        api("POST", "services/4/favorite", "", appToken());
        setDeviceLocation(SF_LAT, SF_LON);
        searchHereFor(R.id.homeBtnDelivery);
        // The server's own order puts Taqueria El Sol first; Sakura Sushi is the favourite and the newer one.
        for (String sort : new String[] {"Favorites", "Newest"}) {
            tap(R.id.more_btn);
            tapDialogRow(R.id.sorts_type, sort);
            tap(R.id.filter_btn);
            tapInDialog(R.id.takeoutBtn);
            tapInDialog(R.id.doneBnt);
            // After each switch to take-out, the sort picked under More still orders the list.
            assertEquals(sort, "[Sakura Sushi, Taqueria El Sol]", names().toString());
            tap(R.id.filter_btn);
            // The switch back to delivery makes the next round start as this one did.
            tapInDialog(R.id.deliveryBtn);
            tapInDialog(R.id.doneBnt);
        }
    }

    @Test
    public void eachFilterOfTheDialogNarrowsTheList() {
        setDeviceLocation(SF_LAT, SF_LON);
        searchHereFor(R.id.homeBtnDelivery);

        tap(R.id.filter_btn);
        // The Free Delivery row is ticked directly on the main filter list.
        toggleRow(R.id.filter_type, "Free Delivery");
        tapInDialog(R.id.doneBnt);
        assertEquals("[Bella Napoli]", names().toString());

        tap(R.id.filter_btn);
        // This button clears the dialog's filters, so each step narrows the full list by one
        // filter.
        tapInDialog(R.id.actionbar_right_btn);
        tapDialogRow(R.id.filter_type, "Delivery Minimum");
        tapDialogRow(R.id.Filter_options, "$15 or less");
        tapInDialog(R.id.doneBnt);
        assertEquals("[Golden Dragon, Green Bowl]", names().toString());
        assertEquals("2 of 4 restaurants meet your filters", total());

        tap(R.id.filter_btn);
        tapInDialog(R.id.actionbar_right_btn);
        tapDialogRow(R.id.filter_type, "Rating");
        // The second rating option, picked by its position.
        tapDialogRowAt(R.id.Filter_options, 1);
        tapInDialog(R.id.doneBnt);
        assertEquals("[Golden Dragon, Bella Napoli, Curry House]", names().toString());

        tap(R.id.filter_btn);
        // No clear here, so the rating filter stays on; with the price added no restaurant is
        // left.
        tapDialogRow(R.id.filter_type, "Prices");
        toggleRow(R.id.price_filter, "$$$");
        // The price choices have their own dialog and Done button before the main Done.
        tapInDialog(R.id.doneBtn);
        tapInDialog(R.id.doneBnt);
        assertEquals(View.VISIBLE, view(R.id.noMatchRestaurants).getVisibility());

        tap(R.id.filter_btn);
        tapInDialog(R.id.actionbar_right_btn);
        tapInDialog(R.id.doneBnt);
        assertEquals(4, names().size());
        // 25 characters: the count, the text and the trailing space before the location.
        assertEquals("4 restaurants found near ", total().substring(0, 25));

        // Distance applies to take-out: both places are 1.5 and 2.0 miles away.
        tap(R.id.filter_btn);
        tapInDialog(R.id.takeoutBtn);
        tapDialogRow(R.id.filter_type, "Distance");
        // Both places are within 2 miles.
        tapDialogRow(R.id.Filter_options, "2 miles");
        tapInDialog(R.id.doneBnt);
        assertEquals("[Sakura Sushi, Taqueria El Sol]", sorted(names()));
        tap(R.id.filter_btn);
        tapDialogRow(R.id.filter_type, "Distance");
        // Neither place is within 1 mile, so the no-match message shows.
        tapDialogRow(R.id.Filter_options, "1 mile");
        tapInDialog(R.id.doneBnt);
        assertEquals(View.VISIBLE, view(R.id.noMatchRestaurants).getVisibility());
    }

    @Test
    public void theAdapterFilters() {
        long now = System.currentTimeMillis() / 1000L;
        List<Restaurant> restos = new ArrayList<Restaurant>();
        // Three restaurants differing in each field the filters use; only the first is a
        // favourite.
        restos.add(resto("Alpha Thai", 0.4f, 1, true, now + 30 * 60, null, 4.5f, 10, "Thai"));
        restos.add(resto("Beta Pizza", 1.5f, 2, false, now + 100 * 60, 0f, 3.5f, 20, "Italian", "Pizza"));
        restos.add(resto("Gamma Sushi", 4f, 3, false, now + 180 * 60, 2.5f, 4f, 30, "Japanese", "Sushi"));
        RestaurantsAdapter adapter = new RestaurantsAdapter(activity, restos, null, null, null);

        // A name match ignores case and matches part of the name.
        assertEquals("[Beta Pizza]", filter(adapter, "name", "BETA"));
        // Distances 0.4 and 1.5 are within 2; 4 is not. With -1 all three pass.
        assertEquals("[Alpha Thai, Beta Pizza]", filter(adapter, "distance", 2));
        assertEquals("[Alpha Thai, Beta Pizza, Gamma Sushi]", filter(adapter, "distance", -1));
        // Price levels 1 and 3 are kept; level 2 is not.
        assertEquals("[Alpha Thai, Gamma Sushi]", filter(adapter, "prices", new JSONArray().put(1).put(3)));
        // A restaurant passes when any one of its cuisines is chosen.
        assertEquals("[Beta Pizza]", filter(adapter, "cuisines", new JSONArray().put("Pizza").put("Italian")));
        assertEquals("[Alpha Thai, Gamma Sushi]", filter(adapter, "cuisines", new JSONArray().put("Sushi").put("Thai")));
        // This cuisine option picks the restaurants with favorite set.
        assertEquals("[Alpha Thai]", filter(adapter, "cuisines", new JSONArray().put("My Favorite Restaurants")));
        // The one whose next_available is three hours away is left out.
        assertEquals("[Alpha Thai, Beta Pizza]", filter(adapter, "open_now", true));
        // No fee at all and a fixed fee of 0 both count as free; 2.5 does not.
        assertEquals("[Alpha Thai, Beta Pizza]", filter(adapter, "free_delivery", true));
        // Ratings 4.5 and 4 reach 4; 3.5 does not.
        assertEquals("[Alpha Thai, Gamma Sushi]", filter(adapter, "rating", 4));
        // Minimums 10 and 20 are within 20; 30 is not.
        assertEquals("[Alpha Thai, Beta Pizza]", filter(adapter, "delivery_minimum", 20));
        // Only the one available in 30 minutes is within 45 minutes; -1 keeps all.
        assertEquals("[Alpha Thai]", filter(adapter, "estimated_delivery", 45));
        assertEquals("[Alpha Thai, Beta Pizza, Gamma Sushi]", filter(adapter, "estimated_delivery", -1));
        assertEquals("[]", filter(adapter, "name", "delta"));
    }

    private static Restaurant resto(String name, float distance, int price, boolean favorite, long nextAvailable,
            Float fee, float rating, float minimum, String... cuisines) {
        Restaurant r = new Restaurant();
        // The id comes from the name, so the same name always gives the same id.
        r.id = name.hashCode();
        r.name = name;
        r.distance = distance;
        r.price_level = price;
        r.favorite = favorite;
        r.next_available = nextAvailable;
        r.time_zone = "America/Los_Angeles";
        // A null fee leaves the restaurant with no fee object at all.
        if (fee != null) {
            // DeliveryFee is an inner class, so it is made through the restaurant.
            r.delivery_fee = r.new DeliveryFee();
            r.delivery_fee.fixed = fee;
        }
        r.yelp_rating = rating;
        r.minimum_order = minimum;
        // The cuisines are added to the list the new restaurant holds.
        r.cuisine_types.addAll(Arrays.asList(cuisines));
        return r;
    }

    /** Runs the adapter's filter with one value set beside the defaults the results screen sends. */
    private String filter(RestaurantsAdapter adapter, String key, Object value) {
        try {
            // Every key the results screen sends, with empty or false values; one key is then
            // replaced.
            JSONObject f = new JSONObject("{\"name\":\"\",\"distance\":\"\",\"cuisines\":[],\"prices\":[],\"open_now\":false,"
                    + "\"free_delivery\":false,\"rating\":\"\",\"delivery_minimum\":\"\",\"estimated_delivery\":\"\"}");
            f.put(key, value);
            // An array, so the listener can write the count; -1 means not finished yet.
            final int[] count = {-1};
            adapter.getFilter().filter(f.toString(), new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int c) {
                    count[0] = c;
                }
            });
            // At most 100 rounds of settling while the filter has not reported.
            for (int i = 0; i < 100 && count[0] < 0; i++)
                settle();
            List<String> names = new ArrayList<String>();
            // The filtered restaurants are read from the adapter's static list.
            for (Restaurant r : RestaurantsAdapter.nAuxRestoList)
                names.add(r.name);
            // The reported count must match the list that was read.
            assertEquals(count[0], names.size());
            return names.toString();
        } catch (JSONException e) {
            // A malformed spec fails the test as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
