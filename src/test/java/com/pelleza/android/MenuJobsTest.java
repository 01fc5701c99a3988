/*
 * Robolectric tests of the menu flows, each driving HomeActivity through the helpers of
 * JobTestBase and then checking both the text on screen and what the server holds. Tests that need
 * a history log in at the server first, seed orders, favourites or notes with the api helpers, and
 * hand the token to the app with storeLogIn; others start logged out. Every test reaches a menu
 * the same way, through delivery, current location and a restaurant row, and moves on with section
 * and item, which tap rows in successive lists. beforeLaunch sets the device's zone and place
 * before the activity starts, so every test begins from the same ones.
 */
package com.pelleza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelleza.android.fragments.LoginFragment;
import com.pelleza.android.utils.SessionStore;
import com.tenda.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Menu: J24 open a restaurant's menu, J25 add an item with options, J26 change or remove it, J27 flag, J28 favourite item. */
public class MenuJobsTest extends JobTestBase {

    /** Golden Dragon, delivering to 100 Van Ness Ave. */
    private static final String CART_AT_VAN_NESS = "service_id=1&address1=100+Van+Ness+Ave&postal_code=94102";

    /**
     * The device stands a few blocks from the San Francisco restaurants of the seed, in a zone where it
     * is now late morning, so that their next delivery is today.
     */
    @Override
    protected void beforeLaunch() throws Exception {
        // offsetWhereItIsNow(11) picks a whole-hour zone whose local time is now 11 o'clock,
        // whatever UTC time the test runs at.
        setDeviceZone(offsetWhereItIsNow(11));
        // Set before the activity is built, so it is already the last known location when
        // HomeActivity first asks for one.
        setDeviceLocation(37.7749, -122.4194);
    }

    @Test
    public void opensARestaurantMenuWithItsSections() throws Exception {
        // Seeds history at the server as the demo user: one past order of item 1003 and a
        // favourite, so the user's own sections have rows.
        String token = logInAtServer("demo", "demo123");
        placeOrder(token, CART_AT_VAN_NESS, "1003:3006:2");
        api("POST", "menu_items/1006/favorite", "", token);
        // The app takes over the server's login without using the login screen.
        storeLogIn(token);
        openRestaurant("Golden Dragon");
        // The user's own sections come first, ahead of the menu's.
        assertTrue(shownText(), shownText().contains("My Favorite Items, Previous Items, Popular Items, Appetizers, Entrees, Drinks"));
        section("Previous Items");
        // Exact match: Previous Items holds only the item ordered earlier, with its description
        // and price.
        assertEquals("[Previous Items, Kung Pao Chicken, Chicken, peanuts, chili, $12.95]", shownText());
        back();
        section("My Favorite Items");
        assertEquals("[My Favorite Items, Jasmine Tea, Pot of hot tea, $2.50]", shownText());
        back();
        section("Appetizers");
        assertTrue(shownText(), shownText().contains("Spring Rolls, Crispy vegetable rolls, $5.50, Pot Stickers"));
        // shownRow reads the attached row, whose ImageView is the one the image is loaded into; a
        // fresh adapter row would never receive it.
        ImageView photo = (ImageView) shownRow("Spring Rolls").findViewById(R.id.menu_item_image);
        // Up to 50 settles for the photo's download; the assertion after it fails if none arrived.
        for (int i = 0; i < 50 && photo.getDrawable() == null; i++)
            settle();
        assertNotNull("the item's photo from the server", photo.getDrawable());
        back();
        // The action bar's right button asks to call the restaurant; the confirm dialog holds its
        // phone number.
        tap(R.id.actionbar_right_custom_btn);
        confirm(" 1-555-010-0100?");
        // Robolectric records the started intent instead of dialling; the call goes out as
        // ACTION_CALL on a tel: URI.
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
        // Quantity 2 sets the seek bar to 1; the price shown is for both, $30.40, so one item with
        // these choices is $15.20.
        quantity(2);
        tap(R.id.menuItemSpecialInstructions);
        type(R.id.specialInstructionsEditText, "No onions");
        // Back closes the instructions screen keeping the text typed, which then shows under
        // Special Instructions.
        back();
        assertTrue(shownText(), shownText().contains("Spice Level, Hot, Add-ons, Extra Peanuts, Steamed Rice, Quantity: , 2, $30.40, Special Instructions, No onions"));
        tap(R.id.menuItemOptionsAddToCartBtn);
        // Adding returns to the section list, whose title is the section's name.
        assertEquals("Entrees", text(R.id.actionbar_title));
        // The app keeps the cart it created under cartId; the server is asked for it with client
        // credentials, as no user is logged in.
        long cartId = SessionStore.getLongPreferenceValue(activity, "cartId");
        JsonObject item = api("GET", "carts/" + cartId, "", null).getAsJsonObject("updated").getAsJsonArray("cartItems").get(0).getAsJsonObject();
        // The server's description lists the add-ons first, then the spice level.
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
        // tapText opens the cart item again in the item screen, with its stored choices.
        tapText("Kung Pao Chicken");
        // A new item starts at Mild, no add-ons, quantity 1 and the base price $12.95.
        assertTrue(shownText(), shownText().contains("Spice Level, Mild, Add-ons, Quantity: , 1, $12.95"));
        quantity(3);
        choose("Spice Level", "Hot");
        tap(R.id.menuItemOptionsUpdateBtn);
        // $38.85 is 3 × $12.95, so choosing Hot leaves the unit price unchanged.
        assertTrue(shownText(), shownText().contains("Golden Dragon, 3, Kung Pao Chicken , (Hot), $38.85, Subtotal, $38.85"));
        tapText("Kung Pao Chicken");
        tap(R.id.menuItemOptionsDeleteBtn);
        assertTrue(shownText(), shownText().contains("Your cart is empty"));
        // The server agrees: the cart still exists but holds no items.
        assertEquals(0, api("GET", "carts/" + SessionStore.getLongPreferenceValue(activity, "cartId"), "", null)
                .getAsJsonObject("updated").getAsJsonArray("cartItems").size());
    }

    @Test
    public void flagsAnotherUsersNoteAndPhoto() throws Exception {
        // A second user writes a note and a photo on item 1001, so the demo user sees someone
        // else's content.
        String other = logInAtServer("vcs", "vcs123");
        api("POST", "menu_items/1001/note", "rating=1&comments=Too+greasy", other);
        postNoteWithPhoto("1001", other, new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        String token = logInAtServer("demo", "demo123");
        storeLogIn(token);
        openRestaurant("Golden Dragon");
        section("Appetizers");
        item("Spring Rolls");
        tap(R.id.container);
        // The screen now shows the other user's note with its comment.
        assertTrue(shownText(), shownText().contains("Val O., Too greasy"));
        ImageView noteFlag = view(R.id.flag_image_user);
        noteFlag.performClick();
        confirm("Are you sure you want to flag this note as offensive/prohibited?");
        ImageView photoFlag = view(R.id.flag_image);
        photoFlag.performClick();
        confirm("Are you sure you want to flag this photo as offensive/prohibited?");
        // Both flag icons switch to the red drawable; the shadow tells which resource a drawable
        // was made from.
        assertEquals(R.drawable.flag_red_background, shadowOf(noteFlag.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.flag_red_background, shadowOf(photoFlag.getDrawable()).getCreatedFromResId());
        // Menu 101 is read back as the demo user; the flagged fields show the flags reached the
        // server.
        JsonObject spring = menuItem("101", "1001", token);
        assertTrue(spring.getAsJsonArray("notes").get(0).getAsJsonObject().get("flagged").getAsBoolean());
        assertTrue(spring.getAsJsonArray("photos").get(0).getAsJsonObject().get("flagged").getAsBoolean());
    }

    /** A note on a menu item, with the note screen and then the app recreated (as by a rotation) before it is saved. */
    @Test
    public void aNoteOnAMenuItemSurvivesRecreatedScreens() throws Exception {
        storeLogIn(logInAtServer("demo", "demo123"));
        openRestaurant("Golden Dragon");
        section("Appetizers");
        item("Spring Rolls");
        tap(R.id.thumbsUp_btn);
        // Thumbs-up starts CommentsActivity for a result; Robolectric records the request but does
        // not launch it, so the test builds it from the same intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<CommentsActivity> notes = Robolectric.buildActivity(CommentsActivity.class, request.intent).setup();
        // The note screen is recreated before anything is typed; its container must still hold one
        // child.
        notes.recreate();
        settle();
        CommentsActivity comments = notes.get();
        assertEquals(1, ((ViewGroup) comments.findViewById(R.id.container)).getChildCount());
        controller.recreate();
        // controller.get() now returns a new instance, so the field is reassigned for the helpers.
        activity = controller.get();
        settle();
        ((TextView) comments.findViewById(R.id.write_comment_editText)).setText("Crispy");
        comments.findViewById(R.id.save_btn).performClick();
        settle();
        // Saving finishes the note screen.
        assertTrue(comments.isFinishing());
        // The note screen's result is handed to the recreated activity as the system would on
        // return.
        shadowOf(activity).receiveResult(request.intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        settle();
        // The comment typed after both recreations is what the server stored.
        assertEquals("Crispy", menuItem("101", "1001", appToken()).getAsJsonArray("notes").get(0).getAsJsonObject().get("comments").getAsString());
    }

    @Test
    public void marksAMenuItemFavourite() throws Exception {
        openRestaurant("Golden Dragon");
        section("Appetizers");
        // The star is in the attached row, so its selected state is the one drawn.
        View star = shownRow("Pot Stickers").findViewById(R.id.menu_item_favorite);
        assertFalse(star.isSelected());
        star.performClick();
        settle();
        // Starting logged out, the tap leads to the login screen; logging in there completes the
        // favourite.
        logInOnLoginScreen("demo", "demo123");
        assertTrue(shownRow("Pot Stickers").findViewById(R.id.menu_item_favorite).isSelected());
        // Item 1002 is read back with the app's own token, stored by the login just done.
        assertTrue(menuItem("101", "1002", appToken()).get("favorite").getAsBoolean());
        back();
        section("My Favorite Items");
        assertTrue(shownText(), shownText().contains("Pot Stickers"));
    }

    @Test
    public void openingARestaurantChecksItsTimeAndOffersTheSavedCart() throws Exception {
        // The device is moved for this first search; setDeviceLocation can be called after launch.
        setDeviceLocation(37.3230, -122.0322);
        openRestaurant("Hilltop Catering");
        // Opening a restaurant that cannot deliver today shows this alert and leaves the
        // restaurant list on screen.
        assertEquals("Please search for another restaurant if you would like delivery today, or pick another day that you would like delivery from this restaurant",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNotNull(view(R.id.restos_list));
        back();
        // Back at the launch location for the rest of the test.
        setDeviceLocation(37.7749, -122.4194);
        openRestaurant("Golden Dragon");
        section("Drinks");
        item("Soda");
        tap(R.id.menuItemOptionsAddToCartBtn);
        // A Long, so the later equals compares values.
        Long first = SessionStore.getLongPreferenceValue(activity, "cartId");
        back();
        // Two backs lead from the section's items to the restaurant list.
        back();
        tapRow((ListView) view(R.id.restos_list), "Golden Dragon");
        // With a cart already held for this restaurant, opening it again asks whether to resume.
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to start a new cart or resume a previous cart from Golden Dragon", shadowOf(resume).getMessage().toString());
        // The negative button resumes: the next item goes into the same cart, which then holds two
        // items.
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
        // The positive button starts over: the next item lands in a cart with a new id.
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
        // Margherita starts Small, with no toppings, at $11.00.
        assertTrue(shownText(), shownText().contains("Size, Small, Toppings, Quantity: , 1, $11.00"));
        choose("Toppings", "Mushrooms", "Extra Cheese");
        // Two toppings add $2.25 on the Small.
        assertTrue(shownText(), shownText().contains("$13.25"));
        choose("Size", "Large");
        assertTrue(shownText(), shownText().contains("Size, Large, Toppings, Mushrooms, Extra Cheese, Quantity: , 1, $21.50"));
        quantity(3);
        // $64.50 is 3 × $21.50.
        assertTrue(shownText(), shownText().contains("Quantity: , 3, $64.50"));
        // Tapping a ticked topping again unticks it.
        choose("Toppings", "Extra Cheese");
        // $57.00 is 3 × $19.00, so Extra Cheese is $2.50 on the Large.
        assertTrue(shownText(), shownText().contains("Quantity: , 3, $57.00"));
        tap(R.id.menuItemOptionsAddToCartBtn);
        tapTab(R.id.tab_cart);
        // The cart's description lists toppings before the size.
        assertTrue(shownText(), shownText().contains("3, Margherita , (Mushrooms, Large), $57.00, Subtotal, $57.00"));
    }

    @Test
    public void anExclusiveOptionTakesOneChoice() throws Exception {
        openRestaurant("Golden Dragon");
        section("Entrees");
        item("Kung Pao Chicken");
        assertTrue(shownText(), shownText().contains("Spice Level, Mild, Add-ons, Quantity"));
        // Opens the chooser; the one choice ticked is the default.
        tapText("Spice Level");
        assertEquals("[Mild]", ticked().toString());
        tapText("Hot");
        assertEquals("[Hot]", ticked().toString());
        tapText("Medium");
        assertEquals("[Medium]", ticked().toString());
        // Tapping the ticked choice again leaves none ticked.
        tapText("Medium");
        assertEquals("[]", ticked().toString());
        back();
        // After back the item shows Mild again, so the exclusive option is not left empty.
        assertTrue(shownText(), shownText().contains("Spice Level, Mild, Add-ons, Quantity"));
        choose("Add-ons", "Extra Peanuts", "Steamed Rice");
        assertTrue(shownText(), shownText().contains("Spice Level, Mild, Add-ons, Extra Peanuts, Steamed Rice, Quantity"));
    }

    @Test
    public void aPreviouslyOrderedItemStartsFromTheLastOrderAndKeepsTheUsersChanges() throws Exception {
        String token = logInAtServer("demo", "demo123");
        // The past order carries the url-encoded comment Extra+spicy, which the app shows as
        // "Extra spicy".
        placeOrder(token, CART_AT_VAN_NESS, "1003:3006:2:Extra+spicy");
        storeLogIn(token);
        openRestaurant("Golden Dragon");
        section("Previous Items");
        item("Kung Pao Chicken");
        // The item opened from Previous Items starts from that order's spice choice and
        // instructions, with quantity back at 1.
        assertTrue(shownText(), shownText().contains("Spice Level, Medium, Add-ons, Quantity: , 1, $12.95, Special Instructions, Extra spicy"));
        choose("Spice Level", "Hot");
        tap(R.id.menuItemSpecialInstructions);
        type(R.id.specialInstructionsEditText, "No onions");
        back();
        assertTrue(shownText(), shownText().contains("Spice Level, Hot, Add-ons, Quantity: , 1, $12.95, Special Instructions, No onions"));
        tap(R.id.menuItemOptionsAddToCartBtn);
        tapTab(R.id.tab_cart);
        tapText("Kung Pao Chicken");
        // Reopened from the cart, the user's changes are kept, not the earlier order's.
        assertTrue(shownText(), shownText().contains("Spice Level, Hot, Add-ons, Quantity: , 1, $12.95, Special Instructions, No onions"));
        quantity(2);
        tap(R.id.menuItemOptionsUpdateBtn);
        JsonObject item = api("GET", "carts/" + SessionStore.getLongPreferenceValue(activity, "cartId"), "", token)
                .getAsJsonObject("updated").getAsJsonArray("cartItems").get(0).getAsJsonObject();
        // Only Hot is in the description, since no add-on was chosen.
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
        // Add More Items goes back to the menu from inside the Cart tab.
        tap(R.id.cartBtnAddMoreItems);
        section("My Favorite Items");
        // Asking for the user's own section while logged out puts the login screen in tab 2, the
        // Cart tab in use.
        assertTrue(fragmentInTab(2) instanceof LoginFragment);
        logInOnLoginScreen("demo", "demo123");
        assertTrue(loggedIn());
        section("Previous Items");
        // Logged in now, Previous Items is empty for a user with no order from this menu.
        assertTrue(shownText(), shownText().contains("You haven't ordered from this menu before"));
    }

    // ---------------------------------------------------------------- the app's screens

    private void openRestaurant(String name) {
        // Delivery, then current location, then the restaurant's row in the list that appears;
        // each tap settles.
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
        // Unlike tapRow, only rows attached to the list are searched, so a row off screen is not
        // found; the name must equal one whole text of the row.
        ListView list = view(R.id.menuListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + texts(list));
    }

    /** Opens an option of the item on screen, taps the given choices and comes back. */
    private void choose(String option, String... choices) {
        // Each choice tap toggles that choice, and back returns to the item screen.
        tapText(option);
        for (String c : choices)
            tapText(c);
        back();
    }

    /** The ticked choices of the option chooser on screen. */
    private List<String> ticked() {
        List<String> out = new ArrayList<String>();
        ViewGroup panel = view(R.id.menuItemOptionsContainer);
        // A choice counts as ticked when its row's arrow view is visible.
        for (int i = 0; i < panel.getChildCount(); i++)
            if (panel.getChildAt(i).findViewById(R.id.menu_item_arrow).getVisibility() == View.VISIBLE)
                out.add(((TextView) panel.getChildAt(i).findViewById(R.id.menu_item_name)).getText().toString());
        return out;
    }

    /**
     * Quantity n is progress n - 1, e.g. quantity(3) sets 2; no settle follows.
     */
    private void quantity(int n) {
        ((SeekBar) view(R.id.seekBar1)).setProgress(n - 1);
    }

    private void confirm(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the exact message of the latest alert before accepting it, so a different dialog
        // fails the test.
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps the clickable view that holds a text starting with the given words, on screen or in the latest dialog. */
    private void tapText(String text) {
        // The screen is searched first, and the latest dialog's window only when the screen has no
        // match.
        View v = find(screen(), text);
        if (v == null && ShadowDialog.getLatestDialog() != null)
            v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no " + text, v);
        // Climbs from the text to the nearest clickable ancestor, since the matched text may be a
        // label inside a clickable row.
        while (!v.isClickable())
            v = (View) v.getParent();
        v.performClick();
        settle();
    }

    private static View find(View v, String text) {
        // Invisible branches are pruned, so hidden texts are never tapped.
        if (v.getVisibility() != View.VISIBLE)
            return null;
        // Prefix match, depth first: the first visible text in tree order that starts with the
        // words wins.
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
}
