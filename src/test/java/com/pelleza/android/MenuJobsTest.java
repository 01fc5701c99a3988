package com.pelleza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelleza.android.fragments.LoginFragment;
import com.pelleza.android.utils.SessionStore;
import com.tenda.android.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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

/** Menu: J24 open a restaurant's menu, J25 add an item with options, J26 change or remove it, J27 flag, J28 favourite item. */
public class MenuJobsTest extends JobTestBase {

    private static final String CLIENT = "client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";

    private final TimeZone deviceZone = TimeZone.getDefault();

    /**
     * The device stands a few blocks from the San Francisco restaurants of the seed, in a zone where it
     * is now late morning, so that their next delivery is today.
     */
    @Override
    protected void beforeLaunch() {
        int offset = (11 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset > 11 ? offset - 24 : offset)));
        standAt(37.7749, -122.4194);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void opensARestaurantMenuWithItsSections() throws Exception {
        String token = logIn("demo", "demo123");
        order(token, "1003:3006:2");
        api("POST", "menu_items/1006/favorite", "", token);
        appLogIn(token);
        openRestaurant("Golden Dragon");
        assertTrue(shownText(), shownText().contains("My Favorite Items, Previous Items, Popular Items, Appetizers, Entrees, Drinks"));
        section("Previous Items");
        assertEquals("[Previous Items, Kung Pao Chicken, Chicken, peanuts, chili, $12.95]", shownText());
        back();
        section("My Favorite Items");
        assertEquals("[My Favorite Items, Jasmine Tea, Pot of hot tea, $2.50]", shownText());
        back();
        section("Appetizers");
        assertTrue(shownText(), shownText().contains("Spring Rolls, Crispy vegetable rolls, $5.50, Pot Stickers"));
        ImageView photo = (ImageView) shownRow("Spring Rolls").findViewById(R.id.menu_item_image);
        for (int i = 0; i < 50 && photo.getDrawable() == null; i++)
            settle();
        assertNotNull("the item's photo from the server", photo.getDrawable());
        back();
        tap(R.id.actionbar_right_custom_btn);
        confirm(" 1-555-010-0100?");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
    }

    @Test
    public void addsAnItemWithItsOptionsQuantityAndInstructions() throws Exception {
        openRestaurant("Golden Dragon");
        section("Entrees");
        item("Kung Pao Chicken");
        choose("Spice Level", "Hot");
        choose("Add-ons", "Extra Peanuts", "Steamed Rice");
        quantity(2);
        tap(R.id.menuItemSpecialInstructions);
        type(R.id.specialInstructionsEditText, "No onions");
        back();
        assertTrue(shownText(), shownText().contains("Spice Level, Hot, Add-ons, Extra Peanuts, Steamed Rice, Quantity: , 2, $30.40, Special Instructions, No onions"));
        tap(R.id.menuItemOptionsAddToCartBtn);
        assertEquals("Entrees", ((TextView) view(R.id.actionbar_title)).getText().toString());
        long cartId = SessionStore.getLongPreferenceValue(activity, "cartId");
        JsonObject item = api("GET", "carts/" + cartId, "", null).getAsJsonObject("updated").getAsJsonArray("cartItems").get(0).getAsJsonObject();
        assertEquals("Kung Pao Chicken (Extra Peanuts, Steamed Rice, Hot)", item.get("description").getAsString());
        assertEquals(2, item.get("quantity").getAsInt());
        assertEquals("No onions", item.get("comments").getAsString());
        tapTab(R.id.tab_cart);
        assertTrue(shownText(), shownText().contains("Golden Dragon, 2, Kung Pao Chicken , (Extra Peanuts, Steamed Rice, Hot), $30.40, Subtotal, $30.40"));
    }

    @Test
    public void changesAndRemovesACartItem() throws Exception {
        openRestaurant("Golden Dragon");
        section("Entrees");
        item("Kung Pao Chicken");
        tap(R.id.menuItemOptionsAddToCartBtn);
        tapTab(R.id.tab_cart);
        tapText("Kung Pao Chicken");
        assertTrue(shownText(), shownText().contains("Spice Level, Mild, Add-ons, Quantity: , 1, $12.95"));
        quantity(3);
        choose("Spice Level", "Hot");
        tap(R.id.menuItemOptionsUpdateBtn);
        assertTrue(shownText(), shownText().contains("Golden Dragon, 3, Kung Pao Chicken , (Hot), $38.85, Subtotal, $38.85"));
        tapText("Kung Pao Chicken");
        tap(R.id.menuItemOptionsDeleteBtn);
        assertTrue(shownText(), shownText().contains("Your cart is empty"));
        assertEquals(0, api("GET", "carts/" + SessionStore.getLongPreferenceValue(activity, "cartId"), "", null)
                .getAsJsonObject("updated").getAsJsonArray("cartItems").size());
    }

    @Test
    public void flagsAnotherUsersNoteAndPhoto() throws Exception {
        String other = logIn("vcs", "vcs123");
        api("POST", "menu_items/1001/note", "rating=1&comments=Too+greasy", other);
        photo("1001", other);
        String token = logIn("demo", "demo123");
        appLogIn(token);
        openRestaurant("Golden Dragon");
        section("Appetizers");
        item("Spring Rolls");
        tap(R.id.container);
        assertTrue(shownText(), shownText().contains("Val O., Too greasy"));
        ImageView noteFlag = view(R.id.flag_image_user);
        noteFlag.performClick();
        confirm("Are you sure you want to flag this note as offensive/prohibited?");
        ImageView photoFlag = view(R.id.flag_image);
        photoFlag.performClick();
        confirm("Are you sure you want to flag this photo as offensive/prohibited?");
        assertEquals(R.drawable.flag_red_background, shadowOf(noteFlag.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.flag_red_background, shadowOf(photoFlag.getDrawable()).getCreatedFromResId());
        JsonObject spring = menuItem(token, "1001");
        assertTrue(spring.getAsJsonArray("notes").get(0).getAsJsonObject().get("flagged").getAsBoolean());
        assertTrue(spring.getAsJsonArray("photos").get(0).getAsJsonObject().get("flagged").getAsBoolean());
    }

    @Test
    public void marksAMenuItemFavourite() throws Exception {
        openRestaurant("Golden Dragon");
        section("Appetizers");
        View star = shownRow("Pot Stickers").findViewById(R.id.menu_item_favorite);
        assertFalse(star.isSelected());
        star.performClick();
        settle();
        type(R.id.editText1, "demo");
        type(R.id.editText2, "demo123");
        tap(R.id.loginSingInBtn);
        assertTrue(shownRow("Pot Stickers").findViewById(R.id.menu_item_favorite).isSelected());
        assertTrue(menuItem(SessionStore.getPreferenceValue(activity, "accessToken"), "1002").get("favorite").getAsBoolean());
        back();
        section("My Favorite Items");
        assertTrue(shownText(), shownText().contains("Pot Stickers"));
    }

    @Test
    public void openingARestaurantChecksItsTimeAndOffersTheSavedCart() throws Exception {
        standAt(37.3230, -122.0322);
        openRestaurant("Hilltop Catering");
        assertEquals("Please search for another restaurant if you would like delivery today, or pick another day that you would like delivery from this restaurant",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNotNull(view(R.id.restos_list));
        back();
        standAt(37.7749, -122.4194);
        openRestaurant("Golden Dragon");
        section("Drinks");
        item("Soda");
        tap(R.id.menuItemOptionsAddToCartBtn);
        Long first = SessionStore.getLongPreferenceValue(activity, "cartId");
        back();
        back();
        tapRow((ListView) view(R.id.restos_list), "Golden Dragon");
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to start a new cart or resume a previous cart from Golden Dragon", shadowOf(resume).getMessage().toString());
        resume.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        section("Drinks");
        item("Jasmine Tea");
        tap(R.id.menuItemOptionsAddToCartBtn);
        assertEquals(first, SessionStore.getLongPreferenceValue(activity, "cartId"));
        assertEquals(2, api("GET", "carts/" + first, "", null).getAsJsonObject("updated").getAsJsonArray("cartItems").size());
        back();
        back();
        tapRow((ListView) view(R.id.restos_list), "Golden Dragon");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        section("Drinks");
        item("Soda");
        tap(R.id.menuItemOptionsAddToCartBtn);
        assertFalse(first.equals(SessionStore.getLongPreferenceValue(activity, "cartId")));
    }

    @Test
    public void thePriceFollowsTheOptionsAndTheQuantity() throws Exception {
        openRestaurant("Bella Napoli");
        section("Pizzas");
        item("Margherita");
        assertTrue(shownText(), shownText().contains("Size, Small, Toppings, Quantity: , 1, $11.00"));
        choose("Toppings", "Mushrooms", "Extra Cheese");
        assertTrue(shownText(), shownText().contains("$13.25"));
        choose("Size", "Large");
        assertTrue(shownText(), shownText().contains("Size, Large, Toppings, Mushrooms, Extra Cheese, Quantity: , 1, $21.50"));
        quantity(3);
        assertTrue(shownText(), shownText().contains("Quantity: , 3, $64.50"));
        choose("Toppings", "Extra Cheese");
        assertTrue(shownText(), shownText().contains("Quantity: , 3, $57.00"));
        tap(R.id.menuItemOptionsAddToCartBtn);
        tapTab(R.id.tab_cart);
        assertTrue(shownText(), shownText().contains("3, Margherita , (Mushrooms, Large), $57.00, Subtotal, $57.00"));
    }

    @Test
    public void anExclusiveOptionTakesOneChoice() throws Exception {
        openRestaurant("Golden Dragon");
        section("Entrees");
        item("Kung Pao Chicken");
        assertTrue(shownText(), shownText().contains("Spice Level, Mild, Add-ons, Quantity"));
        tapText("Spice Level");
        assertEquals("[Mild]", ticked().toString());
        tapText("Hot");
        assertEquals("[Hot]", ticked().toString());
        tapText("Medium");
        assertEquals("[Medium]", ticked().toString());
        tapText("Medium");
        assertEquals("[]", ticked().toString());
        back();
        assertTrue(shownText(), shownText().contains("Spice Level, Mild, Add-ons, Quantity"));
        choose("Add-ons", "Extra Peanuts", "Steamed Rice");
        assertTrue(shownText(), shownText().contains("Spice Level, Mild, Add-ons, Extra Peanuts, Steamed Rice, Quantity"));
    }

    @Test
    public void aPreviouslyOrderedItemStartsFromTheLastOrderAndKeepsTheUsersChanges() throws Exception {
        String token = logIn("demo", "demo123");
        order(token, "1003:3006:2:Extra+spicy");
        appLogIn(token);
        openRestaurant("Golden Dragon");
        section("Previous Items");
        item("Kung Pao Chicken");
        assertTrue(shownText(), shownText().contains("Spice Level, Medium, Add-ons, Quantity: , 1, $12.95, Special Instructions, Extra spicy"));
        choose("Spice Level", "Hot");
        tap(R.id.menuItemSpecialInstructions);
        type(R.id.specialInstructionsEditText, "No onions");
        back();
        assertTrue(shownText(), shownText().contains("Spice Level, Hot, Add-ons, Quantity: , 1, $12.95, Special Instructions, No onions"));
        tap(R.id.menuItemOptionsAddToCartBtn);
        tapTab(R.id.tab_cart);
        tapText("Kung Pao Chicken");
        assertTrue(shownText(), shownText().contains("Spice Level, Hot, Add-ons, Quantity: , 1, $12.95, Special Instructions, No onions"));
        quantity(2);
        tap(R.id.menuItemOptionsUpdateBtn);
        JsonObject item = api("GET", "carts/" + SessionStore.getLongPreferenceValue(activity, "cartId"), "", token)
                .getAsJsonObject("updated").getAsJsonArray("cartItems").get(0).getAsJsonObject();
        assertEquals("Kung Pao Chicken (Hot)", item.get("description").getAsString());
        assertEquals(2, item.get("quantity").getAsInt());
        assertEquals("No onions", item.get("comments").getAsString());
    }

    @Test
    public void theUsersOwnSectionsAskForALoginInTheTabInUse() throws Exception {
        openRestaurant("Golden Dragon");
        section("Drinks");
        item("Soda");
        tap(R.id.menuItemOptionsAddToCartBtn);
        tapTab(R.id.tab_cart);
        tap(R.id.cartBtnAddMoreItems);
        section("My Favorite Items");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag2") instanceof LoginFragment);
        type(R.id.editText1, "demo");
        type(R.id.editText2, "demo123");
        tap(R.id.loginSingInBtn);
        assertTrue(loggedIn());
        section("Previous Items");
        assertTrue(shownText(), shownText().contains("You haven't ordered from this menu before"));
    }

    // ---------------------------------------------------------------- the app's screens

    private void standAt(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    private void openRestaurant(String name) {
        tap(R.id.homeBtnDelivery);
        tap(R.id.deliveryBtnCurrentLocation);
        tapRow((ListView) view(R.id.restos_list), name);
    }

    private void section(String name) {
        tapRow((ListView) view(R.id.listView1), name);
    }

    private void item(String name) {
        tapRow((ListView) view(R.id.menuListView), name);
    }

    /** The row of a section's list as the list shows it. */
    private View shownRow(String name) {
        ListView list = view(R.id.menuListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + texts(list));
    }

    /** Opens an option of the item on screen, taps the given choices and comes back. */
    private void choose(String option, String... choices) {
        tapText(option);
        for (String c : choices)
            tapText(c);
        back();
    }

    /** The ticked choices of the option chooser on screen. */
    private List<String> ticked() {
        List<String> out = new ArrayList<String>();
        ViewGroup panel = view(R.id.menuItemOptionsContainer);
        for (int i = 0; i < panel.getChildCount(); i++)
            if (panel.getChildAt(i).findViewById(R.id.menu_item_arrow).getVisibility() == View.VISIBLE)
                out.add(((TextView) panel.getChildAt(i).findViewById(R.id.menu_item_name)).getText().toString());
        return out;
    }

    private void quantity(int n) {
        ((SeekBar) view(R.id.seekBar1)).setProgress(n - 1);
    }

    private void confirm(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps the clickable view that holds a text starting with the given words, on screen or in the latest dialog. */
    private void tapText(String text) {
        View v = find(screen(), text);
        if (v == null && ShadowDialog.getLatestDialog() != null)
            v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no " + text, v);
        while (!v.isClickable())
            v = (View) v.getParent();
        v.performClick();
        settle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    // ---------------------------------------------------------------- the server, as another client

    /** Logs in at the server and returns the token. */
    private String logIn(String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/v1/login").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        return read(c).get("access_token").getAsString();
    }

    /** Holds the login in the app the way LoginFragment stores it. */
    private void appLogIn(String token) throws Exception {
        JsonObject me = api("GET", "me", "", token);
        SessionStore.savePreferenceValue(activity, "accessToken", token);
        SessionStore.savePreferenceValue(activity, "userId", me.get("user_id").getAsString());
        SessionStore.savePreferenceValue(activity, "id", me.get("id").getAsString());
        SessionStore.savePreferenceValue(activity, "firstName", me.get("first_name").getAsString());
    }

    /** Places a past order at Golden Dragon of items "menuItemId:choiceIds:quantity[:comments]". */
    private void order(String token, String... items) throws Exception {
        long cart = api("POST", "carts", "service_id=1&address1=100+Van+Ness+Ave&postal_code=94102", token).get("results").getAsLong();
        for (String item : items) {
            String[] p = item.split(":");
            api("POST", "cart_items", "cart_id=" + cart + "&menu_item_id=" + p[0] + "&menu_item_option_choice_ids=" + p[1] + "&quantity=" + p[2]
                    + (p.length > 3 ? "&comments=" + p[3] : ""), token);
        }
        api("PUT", "carts/" + cart + "/checkout", "payment_type=Cash", token);
    }

    private JsonObject menuItem(String token, String id) throws Exception {
        for (com.google.gson.JsonElement section : api("GET", "menus/101", "", token).getAsJsonArray("sections"))
            for (com.google.gson.JsonElement item : section.getAsJsonObject().getAsJsonArray("items"))
                if (item.getAsJsonObject().get("id").getAsString().equals(id))
                    return item.getAsJsonObject();
        throw new AssertionError("no item " + id);
    }

    private JsonObject api(String method, String path, String form, String token) throws Exception {
        String auth = token == null ? CLIENT : "oauth_token=" + token;
        boolean query = method.equals("GET") || method.equals("DELETE");
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/v1/" + path + "?" + auth
                + (query ? "&" + form : "")).openConnection();
        c.setRequestMethod(method);
        if (!query) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        return read(c);
    }

    /** Adds a photo of an item as the token's user, a multipart upload as the app's note screen sends it. */
    private void photo(String itemId, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/v1/menu_items/" + itemId
                + "/note?oauth_token=" + token).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        OutputStream out = c.getOutputStream();
        out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"p.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
        out.close();
        read(c);
    }

    private static JsonObject read(HttpURLConnection c) throws Exception {
        int code = c.getResponseCode();
        InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            buf.write(b);
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        assertEquals(body, 200, code);
        return JsonParser.parseString(body).getAsJsonObject();
    }
}
