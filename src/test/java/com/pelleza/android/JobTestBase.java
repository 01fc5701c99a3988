/*
 * Base for Robolectric tests that drive the app end to end. Each test starts the API server with
 * StandIn.start, lets a subclass prepare the device in beforeLaunch, builds and resumes
 * HomeActivity, then runs the main looper in settle until background calls have been answered. UI
 * helpers find views in the current tab's screen or the latest dialog, tap them and settle again,
 * and read texts the way a user sees them. The api, logInAtServer and cart helpers talk HTTP to
 * the same server as a second client, to seed orders, notes and favourites or to check what the
 * app sent. The device zone and location are changed through JVM and shadow state, and the zone is
 * restored after each test.
 */
package com.pelleza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alteria.restapi.multipartpost.HttpMultipartPost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.stubserver.StandIn;
import com.pelleza.stubserver.StandInServer;
import com.tenda.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app as a user does: the API stand-in server, then HomeActivity as the manifest starts
 * it, with helpers to tap views, type and wait for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * Started before the activity in every test; its base URL is where api and the upload helper
     * send their requests.
     */
    protected StandInServer server;
    /**
     * Kept so a test can recreate the activity; after controller.recreate() the activity field
     * must be reassigned from controller.get(), since every helper reads screens through that
     * field.
     */
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity activity;

    /**
     * Sent in the query by api when it gets a null token, so a call can be made without any user's
     * login.
     */
    private static final String CLIENT_CREDENTIALS = "client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";

    /**
     * The zone the JVM had before the first setDeviceZone call of a test; null while the test has
     * not changed it.
     */
    private TimeZone deviceZone;

    @Before
    public void startApp() throws Exception {
        // The server is started first so that any request the activity makes while starting finds
        // it.
        server = StandIn.start(RuntimeEnvironment.getApplication());
        // Hook for subclasses; it runs before setup() so the zone or location it sets is in place
        // when the activity's onCreate and onResume run.
        beforeLaunch();
        // setup() drives the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        // Waits for the first screen's requests to be answered before the test starts tapping.
        settle();
    }

    /** Runs between the server's start and the activity's, e.g. to set a preference. */
    protected void beforeLaunch() throws Exception {
    }

    @After
    public void stopServer() {
        // Stopped after every test so the next test's startApp can start it again.
        StandIn.stop();
    }

    @After
    public void restoreDeviceZone() throws Exception {
        // Only set when the test changed the zone, so the JVM default is put back to what it was
        // before the test.
        if (deviceZone != null)
            setDeviceZone(deviceZone);
    }

    /** Runs the main looper until the background work it waits on has been answered. */
    protected void settle() {
        // Loops until eight passes in a row found nothing to do, or 500 passes; with the 20 ms
        // sleep that is at least 160 ms of quiet and at most about 10 s in all.
        for (int quiet = 0, i = 0; quiet < 8 && i < 500; i++) {
            // A pass counts as busy when the main looper has queued work or an AsyncTask is still
            // running on the pool, since its result will be posted back to the looper.
            boolean ran = !shadowOf(Looper.getMainLooper()).isIdle()
                    || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            // Runs every task due on the main looper, including callbacks from background work
            // that has just finished.
            shadowOf(Looper.getMainLooper()).idle();
            // Any busy pass resets the count, so a slow request that posts late still gets eight
            // quiet passes after it.
            quiet = ran ? 0 : quiet + 1;
            try {
                // Real time for background threads, such as HTTP calls to the server, to make
                // progress between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapped so callers need not declare the checked exception.
                throw new RuntimeException(e);
            }
        }
    }

    /** The screen shown in the selected tab. */
    protected View screen() {
        // The tabs' screens sit in one ViewFlipper; only the child it shows counts as the screen,
        // so views in other tabs are never found.
        return ((ViewFlipper) activity.findViewById(R.id.content_flipper)).getCurrentView();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // Searches the current screen first; a dialog is only searched when the screen has no view
        // with this id.
        View v = screen().findViewById(id);
        if (v == null) {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a dialog still showing is searched, so a dismissed dialog cannot hand back a
            // stale view.
            if (d != null && d.isShowing())
                v = d.findViewById(id);
        }
        // Fails with the id's resource name rather than its number, so the message says which view
        // was missing.
        assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), v);
        // The cast is unchecked: a wrong T at the call site fails with a ClassCastException where
        // the result is used.
        return (T) v;
    }

    protected void tap(int id) {
        View v = view(id);
        v.performClick();
        // Every tap is followed by settle, so requests started by the click have been answered
        // when the next step runs.
        settle();
    }

    protected void tapTab(int id) {
        // Looked up in the whole activity rather than through view(), then settled like any tap.
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * Sets the text directly, with no key events and no settle; callers tap a button afterwards to
     * send it.
     */
    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void back() {
        // Goes through onBackPressed as the hardware key would, then settles.
        activity.onBackPressed();
        settle();
    }

    /** Taps the row of a list whose text holds the given words. */
    protected void tapRow(ListView list, String text) {
        // Checks every adapter position, not only the rows laid out on screen, so a row below the
        // visible area is still found.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a new row for position i; its texts are what
            // the adapter would show there.
            View row = list.getAdapter().getView(i, null, list);
            // Matches on the row's string form, e.g. "[Spring Rolls, Crispy vegetable rolls,
            // $5.50]", so words spanning two texts only match when joined by the ", " separator.
            if (texts(row).toString().contains(text)) {
                // The first matching row is clicked; later rows with the same words are never
                // reached.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        // Lists every text of the list in the failure, so the rows it did have can be seen.
        fail("no row with " + text + " in " + texts(list));
    }

    /** Every text shown under a view, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so none of its texts are
        // collected.
        if (v.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are skipped, so blank labels leave no ", ," gaps in shownText.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        // A ListView is handled before the general ViewGroup case: its rows come from the adapter
        // for every position, so off-screen rows count and its attached children are not read.
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            // A list with no adapter yet contributes nothing.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                collect(list.getAdapter().getView(i, null, list), out);
        } else if (v instanceof ViewGroup) {
            // Other groups are walked child by child, depth first, which gives the order the texts
            // are listed in.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    protected String shownText() {
        // List.toString joins texts as "[a, b, c]"; the tests match on that form, ", " separators
        // included.
        return texts(screen()).toString();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected boolean loggedIn() {
        return AppUtils.isLoggedIn(activity);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The error a text field shows, or null. */
    protected String error(int id) {
        CharSequence e = ((TextView) view(id)).getError();
        // null when the field shows no error, so a test can check that validation passed.
        return e == null ? null : e.toString();
    }

    /** The fragment on top in a tab (0 Home, 1 Profile, 2 Cart, 3 VCS). */
    protected Fragment fragmentInTab(int tab) {
        // Tab fragments are found by the tag "tag" followed by the tab's index, e.g. "tag2" for
        // the Cart tab; the result is null when that tab has no such fragment.
        return activity.getSupportFragmentManager().findFragmentByTag("tag" + tab);
    }

    /** The child of a container whose texts hold the given words. */
    protected View childWith(int container, String words) {
        // Unlike tapRow, only the container's attached children are searched, and the first whose
        // texts match is returned.
        ViewGroup rows = view(container);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).toString().contains(words))
                return rows.getChildAt(i);
        throw new AssertionError("no row with " + words + " in " + texts(rows));
    }

    /** Taps a view of the child of a container whose texts hold the given words. */
    protected void tapInChild(int container, int id, String words) {
        // The id is looked up inside the matching child, so a button repeated in every row acts on
        // that row only.
        childWith(container, words).findViewById(id).performClick();
        settle();
    }

    /** The image view of a row once the image given to it has loaded; the downloads queue behind earlier tests' ones. */
    protected ImageView loadedImage(View row, int id) {
        // Waits on wall-clock time rather than a pass count, since a download may wait for earlier
        // ones; each pass runs settle, and after 60 s the assertion fails.
        ImageView image = (ImageView) row.findViewById(id);
        for (long end = System.currentTimeMillis() + 60000; image.getDrawable() == null && System.currentTimeMillis() < end; )
            settle();
        assertNotNull(image.getDrawable());
        return image;
    }

    /** Types a user and password into the login screen on show and taps Sign In. */
    protected void logInOnLoginScreen(String user, String password) {
        type(R.id.editText1, user);
        type(R.id.editText2, password);
        // The tap settles, so the login's answer has come back when this returns.
        tap(R.id.loginSingInBtn);
    }

    protected void logInFromProfileTab(String user, String password) {
        // The Profile tab must then show the login screen, or type fails to find its fields.
        tapTab(R.id.tab_profile);
        logInOnLoginScreen(user, password);
    }

    /** Later, then the day and time of the given moment, in the device's zone, in the pickers; that moment in the device's zone. */
    protected Calendar pickLater(Calendar when) {
        Calendar at = Calendar.getInstance();
        // Copies the moment into a calendar in the JVM default zone, so the fields read below are
        // the device's local date and time; e.g. 18:00 UTC read with the zone at GMT-09:00 gives
        // 09:00.
        at.setTimeInMillis(when.getTimeInMillis());
        // Later opens a date picker, which is the latest dialog once the tap has settled.
        tap(R.id.deliveryBtnLater);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months run 0 to 11, as DatePicker expects, so MONTH goes in unchanged.
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        // Confirming the date opens the time picker, which replaces the date dialog as the latest
        // one after settle.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour and minute only: seconds are dropped, so calendarAt's whole-minute moments survive
        // the pickers unchanged.
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The returned calendar is in the device zone, for comparing with what the app shows or
        // sends.
        return at;
    }

    /** A time of day, days from today, in a time zone, on the whole minute. */
    protected static Calendar calendarAt(int days, int hour, int minute, TimeZone zone) {
        // Starts from now in the given zone, so today is that zone's date, not the device's.
        Calendar at = Calendar.getInstance(zone);
        // Adding days rolls over months and years, e.g. 30 January plus 2 is 1 February.
        at.add(Calendar.DAY_OF_MONTH, days);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared so the moment equals what the minute-level time
        // picker can enter.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    /** The whole-hour offset from UTC (-12 to +11) of a zone in which it is now the given hour of the day. */
    protected static int offsetWhereItIsNow(int hour) {
        // Hours between UTC now and the wanted hour, taken forward mod 24; e.g. wanting 11 when it
        // is 20:00 UTC gives (11 - 20 + 24) % 24 = 15.
        int offset = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        // Offsets above 11 are taken the other way round, so 15 becomes -9 and the result stays in
        // -12..+11.
        return offset > 11 ? offset - 24 : offset;
    }

    /** Sets the device's zone to a whole-hour offset from UTC; returns the zone's id. */
    protected String setDeviceZone(int offset) throws Exception {
        // "%+03d" always prints a sign and two digits, so -9 gives "GMT-09:00" and 5 gives
        // "GMT+05:00".
        String zone = String.format(Locale.US, "GMT%+03d:00", offset);
        setDeviceZone(TimeZone.getTimeZone(zone));
        return zone;
    }

    /** Sets the device's zone; the zone it had is set back after the test. */
    protected void setDeviceZone(TimeZone zone) throws Exception {
        // Only the first change of a test saves the zone, so several calls still restore the zone
        // the test began with.
        if (deviceZone == null)
            deviceZone = TimeZone.getDefault();
        // TimeZone.setDefault changes the default for the whole JVM, which is why
        // restoreDeviceZone runs after every test.
        TimeZone.setDefault(zone);
    }

    /** Grants the location permission and turns GPS on. */
    protected LocationManager enableLocation() {
        // Both fine and coarse permissions are granted, so either check the app makes passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled in the shadow, so a provider check does not report location as off.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    /** A GPS fix of the device now: its last known place, and sent to any screen that listens. */
    protected void setDeviceLocation(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Stamped with the current time.
        here.setTime(System.currentTimeMillis());
        // enableLocation runs on every call, so a location can be set at any point of a test;
        // simulateLocation both sets the last known location and notifies registered listeners.
        shadowOf(enableLocation()).simulateLocation(here);
    }

    // ---------------------------------------------------------------- the stand-in server, as another client

    /**
     * Calls the server's API: the form goes in the query (GET, DELETE) or the body; a null token sends
     * the app's client credentials instead. The answer must be 200.
     */
    protected JsonObject api(String method, String path, String form, String token) throws Exception {
        // A user's token goes in the query as oauth_token; either form of credentials rides in the
        // query for every method.
        String auth = token == null ? CLIENT_CREDENTIALS : "oauth_token=" + token;
        // Only GET and DELETE put the form in the query; every other method sends it as a
        // url-encoded body.
        boolean inQuery = method.equals("GET") || method.equals("DELETE");
        // With an empty GET form the URL ends in "&", e.g. /api/v1/me?oauth_token=...& for
        // storeLogIn.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/v1/" + path + "?" + auth
                + (inQuery ? "&" + form : "")).openConnection();
        c.setRequestMethod(method);
        if (!inQuery) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            // Written as UTF-8 and sent as given, so the form must already be url-encoded, e.g.
            // "comments=Too+greasy".
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        // read asserts status 200, so a failing call stops the test with the server's body as the
        // message.
        return read(c);
    }

    private static JsonObject read(HttpURLConnection c) throws Exception {
        int code = c.getResponseCode();
        // On other codes the body comes from the error stream, since getInputStream throws for
        // them.
        InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Collects the whole body before decoding, so multi-byte UTF-8 characters are never split.
        for (int b; (b = in.read()) >= 0; ) {
            buf.write(b);
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        // The body is the assertion message, so a non-200 answer shows what the server said.
        assertEquals(body, 200, code);
        // Every answer is taken to be a JSON object; a body that is an array or not JSON fails
        // here.
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** Logs a user in at the server; the access token. */
    protected String logInAtServer(String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/v1/login").openConnection();
        c.setRequestMethod("POST");
        // Credentials go as HTTP Basic auth, user:password in base64, with no form and no client
        // credentials.
        c.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        // The token is read from the access_token field of the answer.
        return read(c).get("access_token").getAsString();
    }

    /** Holds a login in the app the way LoginFragment stores it; returns the user as the server has it (me). */
    protected JsonObject storeLogIn(String token) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The token is checked against the server before anything is stored, so a bad token fails
        // the test with no half-saved login.
        JsonObject me = api("GET", "me", "", token);
        SessionStore.savePreferenceValue(app, "accessToken", token);
        SessionStore.savePreferenceValue(app, "userId", me.get("user_id").getAsString());
        SessionStore.savePreferenceValue(app, "id", me.get("id").getAsString());
        SessionStore.savePreferenceValue(app, "firstName", me.get("first_name").getAsString());
        SessionStore.savePreferenceValue(app, "lastName", me.get("last_name").getAsString());
        SessionStore.savePreferenceValue(app, "username", me.get("username").getAsString());
        SessionStore.savePreferenceValue(app, "email", me.get("email").getAsString());
        SessionStore.savePreferenceValue(app, "userPhone", me.get("phone").getAsString());
        // The balance is stored as a float, through a different setter than the strings above.
        SessionStore.setFloatPreferenceValue(app, "waiterbucksBalance", me.get("waiterbucks_balance").getAsFloat());
        return me;
    }

    /** The access token of the login the app holds. */
    protected String appToken() {
        // Reads the token saved under accessToken, whether storeLogIn or the app's own login put
        // it there.
        return SessionStore.getPreferenceValue(RuntimeEnvironment.getApplication(), "accessToken");
    }

    /** Makes a cart ("service_id=..[&address1=..&postal_code=..]") with items "menuItemId:choiceIds:quantity[:comments]"; its id. */
    protected long newCart(String token, String cartForm, String... items) throws Exception {
        // The cart's id comes back as the results field of the create call.
        long cart = api("POST", "carts", cartForm, token).get("results").getAsLong();
        for (String item : items) {
            // Splits on ":", so comments must hold no colon; e.g. "1003:3006:2:Extra+spicy" gives
            // item 1003, choices 3006, quantity 2 and comments Extra+spicy.
            String[] p = item.split(":");
            // Each item is its own POST to cart_items, in the order given.
            api("POST", "cart_items", "cart_id=" + cart + "&menu_item_id=" + p[0] + "&menu_item_option_choice_ids=" + p[1]
                    + "&quantity=" + p[2] + (p.length > 3 ? "&comments=" + p[3] : ""), token);
        }
        return cart;
    }

    /** A past order: a cart as newCart makes it, checked out paid in cash; its id. */
    protected long placeOrder(String token, String cartForm, String... items) throws Exception {
        long cart = newCart(token, cartForm, items);
        // Checkout is a PUT on the cart with the payment type in the body; the cart's id is
        // returned as the order's.
        api("PUT", "carts/" + cart + "/checkout", "payment_type=Cash", token);
        return cart;
    }

    protected JsonObject menuItem(String menuId, String itemId, String token) throws Exception {
        // Walks every section's items of the menu; the first item with this id wins.
        for (JsonElement section : api("GET", "menus/" + menuId, "", token).getAsJsonArray("sections"))
            for (JsonElement item : section.getAsJsonObject().getAsJsonArray("items"))
                if (item.getAsJsonObject().get("id").getAsString().equals(itemId))
                    return item.getAsJsonObject();
        // AssertionError, so a missing item fails the test rather than returning null.
        throw new AssertionError("no item " + itemId);
    }

    /** Adds a note with a photo to a menu item, a multipart upload as the app's note screen sends it; fields as name, value. */
    protected void postNoteWithPhoto(String itemId, String token, byte[] photo, String... fields) throws Exception {
        HttpMultipartPost post = new HttpMultipartPost(server.getBaseUrl() + "/api/v1/menu_items/" + itemId + "/note");
        post.addParameter("oauth_token", token);
        // Fields come as name, value pairs; an odd count reads past the array's end.
        for (int i = 0; i < fields.length; i += 2)
            post.addParameter(fields[i], fields[i + 1]);
        // The photo goes as a file part named photo, with the file name photo.png whatever the
        // bytes are.
        post.addByteParameter("photo", "photo.png", photo);
        post.send();
        // Unlike api, only the status is checked; the body is not read.
        assertEquals(200, post.getStatusCode());
    }
}
