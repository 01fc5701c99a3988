/*
 * Drives the app's order screens end to end under Robolectric against a test server: replaying a
 * past order, browsing the order history and a receipt, rating a receipt item with a note and a
 * photo, and deleting that note. beforeLaunch logs in at the server and places past orders, so
 * every test starts with a stored login and a history to browse. Tests reach the note screen
 * through rate, which keeps the request HomeActivity made. finishNote later hands
 * CommentsActivity's result back through that same request, so rate must run before finishNote.
 * Outcomes are checked on screen and also by reading the server back through api and menuItem.
 */
package com.pelleza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.utils.bitmaps.ImageFetcher;
import com.commonsware.cwac.cam2.CameraActivity;
import com.google.gson.JsonObject;
import com.pelleza.android.adapters.OrderReceiptReviewAdapter;
import com.pelleza.android.adapters.OrdersAdapter;
import com.pelleza.android.fragments.CartFragment;
import com.pelleza.android.fragments.LoginFragment;
import com.pelleza.android.fragments.OrderReceiptReviewsFragment;
import com.pelleza.android.fragments.OrdersFragment;
import com.pelleza.android.fragments.PhotoEditionFragment;
import com.pelleza.android.fragments.ReplayOrderFragment;
import com.pelleza.android.fragments.ReviewsFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.utils.SessionStore;
import com.tenda.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/** Orders: J39 replay a past order, J40 history and receipt, J41 rate an item, J42 delete my note. */
public class OrdersJobsTest extends JobTestBase {

    /**
     * Access token from the server login; every direct api, placeOrder, menuItem and
     * postNoteWithPhoto call passes it, so server reads see the same user as the app.
     */
    protected String token;
    /**
     * Order id that placeOrder returned for the Golden Dragon order; the receipt must show it as
     * the order number, and a reorder must leave a stored cart id different from it.
     */
    protected long goldenDragon;
    /**
     * Request HomeActivity started for the comments screen; rate writes it and finishNote reads it
     * to route the result back, and each rate call overwrites it.
     */
    protected ShadowActivity.IntentForResult noteRequest;

    /** Past orders of the seeded user, placed as another client would; the app holds the login as LoginFragment stores it. */
    @Override
    protected void beforeLaunch() throws Exception {
        token = logInAtServer("demo", "demo123");
        storeLogIn(token);
        // Two past orders give the replay list something to sort, filter and search; only the
        // second order's id is kept, for the receipt tests.
        placeOrder(token, "service_id=3", "1021:3022:2");
        goldenDragon = placeOrder(token, "service_id=1&address1=100+Van+Ness+Ave&postal_code=94102", "1003:3006:1", "1001:3001:1");
    }

    /** Home > Reviews > the Golden Dragon order's receipt. */
    protected void openReceipt() {
        tap(R.id.homeBtnReviews);
        tapRow((ListView) view(R.id.previous_restos_list), "Golden Dragon");
    }

    /** The receipt row of an item, as the list draws it now. */
    protected View itemRow(String name) {
        ListView list = view(R.id.listView_previous_orders);
        // Each row is built with no recycled view, so it reflects the adapter's current data, for
        // instance after a note changes which rating icon is shown.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(name)) {
                return row;
            }
        }
        // The failure message lists every text in the list, so it shows what was there instead.
        throw new AssertionError("no item " + name + " in " + texts(list));
    }

    /** Taps a control of an item's receipt row; runs the CommentsActivity that HomeActivity starts for it. */
    protected CommentsActivity rate(String name, int control) {
        // The click must make HomeActivity start CommentsActivity for a result; the class check
        // fails if it started anything else.
        itemRow(name).findViewById(control).performClick();
        noteRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommentsActivity.class.getName(), noteRequest.intent.getComponent().getClassName());
        // The comments screen is built from the captured intent, so it gets whatever extras the
        // receipt row put there, and setup takes it to the resumed state.
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, noteRequest.intent).setup().get();
        settle();
        return comments;
    }

    /** Runs the activity the comments screen started (e.g. the camera) and hands its result back. */
    protected void runStarted(CommentsActivity comments, Class<? extends Activity> type) {
        // Takes the next activity the comments screen started for a result and checks its class
        // before running it.
        ShadowActivity.IntentForResult started = shadowOf(comments).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The started activity runs its own create-to-resume cycle; the result code and intent it
        // has set by then are passed back to the comments screen, as the system would deliver
        // them.
        Activity a = Robolectric.buildActivity(type, started.intent).setup().get();
        shadowOf(comments).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        settle();
    }

    /** The comments screen's result, handed back to HomeActivity as the system does. */
    protected void finishNote(CommentsActivity comments) {
        // The failure message carries the last toast, which holds the error text when a save or
        // delete is refused, as noteRefusalsAndFailures shows.
        assertTrue("not finished; toast: " + lastToast(), comments.isFinishing());
        // Delivered through the request captured in rate, so HomeActivity receives it as the
        // answer to its own call; receipt rows read afterwards show the new rating state.
        shadowOf(activity).receiveResult(noteRequest.intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        settle();
    }

    /** Replay screen: Later, then a day (days from today) and a whole hour of the device's zone in the pickers. */
    protected Calendar pickLater(int days, int hour) {
        // For example pickLater(1, 12) asks for noon tomorrow, minute 0, on the device clock; the
        // returned Calendar is what the cart's delivery time is later compared against.
        return pickLater(calendarAt(days, hour, 0, TimeZone.getDefault()));
    }

    /**
     * Texts of the replay list's rows; callers join them into one string and test order and
     * presence by substring.
     */
    protected List<String> rows() {
        return texts(view(R.id.restos_list));
    }

    @Test
    public void j39ReplayAPastOrder() throws Exception {
        tap(R.id.homeBtnReplay);
        assertTrue(fragmentInTab(0) instanceof OrdersFragment);
        String all = rows().toString();
        assertTrue(all, all.contains("Golden Dragon") && all.contains("Taqueria El Sol"));

        // After A-Z sorting, the first name's index in the joined text must come before the
        // second's; this holds only while both are present, as checked just above.
        tap(R.id.actionbar_orderaz);
        all = rows().toString();
        assertTrue(all, all.indexOf("Golden Dragon") < all.indexOf("Taqueria El Sol"));

        // The query is submitted by firing the keyboard's search action on the field, as a user
        // pressing search would.
        type(R.id.restosSearch, "taco");
        ((EditText) view(R.id.restosSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        all = rows().toString();
        assertTrue(all, all.contains("Taqueria El Sol") && !all.contains("Golden Dragon"));
        // The search is cancelled before the star test on the list's first row.
        tap(R.id.restosCancelSearchBtn);

        ListView list = view(R.id.restos_list);
        // A freshly built row is read after the click, so the check reflects the adapter's data
        // and not only the clicked view.
        View star = list.getAdapter().getView(0, null, list).findViewById(R.id.resto_item_favorite);
        assertFalse(star.isSelected());
        star.performClick();
        settle();
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.resto_item_favorite).isSelected());

        // With the favorites filter on, only the starred restaurant remains.
        tap(R.id.actionbar_favorites);
        all = rows().toString();
        assertTrue(all, all.contains("Golden Dragon") && !all.contains("Taqueria El Sol"));

        tapRow((ListView) view(R.id.restos_list), "Golden Dragon");
        Calendar at = pickLater(1, 12);
        tap(R.id.replayBtnReplay);
        // Replaying switches to the third tab, whose container is content_2, and shows the new
        // cart there.
        assertEquals(R.id.content_2, screen().getId());
        assertTrue(fragmentInTab(2) instanceof CartFragment);
        String cart = shownText();
        assertTrue(cart, cart.contains("Golden Dragon") && cart.contains("Kung Pao Chicken"));
        // The server keeps the requested time in whole seconds, so the picked millis are divided
        // by 1000: 86400000 ms would have to read back as 86400.
        JsonObject copy = api("GET", "carts/" + SessionStore.getLongPreferenceValue(activity, "cartId"), "", token)
                .getAsJsonObject("updated").getAsJsonArray("carts").get(0).getAsJsonObject();
        assertEquals(at.getTimeInMillis() / 1000, copy.get("delivery_requested_at").getAsLong());
        assertEquals("open", copy.get("status").getAsString());

        // Back from the cart returns to the replay screen in the first tab, and a second back
        // returns to the order list; the activity must not finish on either step.
        back();
        assertTrue(fragmentInTab(0) instanceof ReplayOrderFragment);
        view(R.id.replayBtnReplay);
        back();
        assertFalse(activity.isFinishing());
        assertTrue(fragmentInTab(0) instanceof OrdersFragment);
        view(R.id.restos_list);
    }

    /** A recycled row of past orders shows only its own cart: no logo of the row before, and a cart without its restaurant is drawn. */
    @Test
    public void j39RecycledRowsShowOnlyTheirOwnCart() {
        // Three carts are built: one whose restaurant has a logo and is starred, one with an empty
        // restaurant, and one with no restaurant at all.
        Restaurant withLogo = new Restaurant();
        withLogo.name = "Golden Dragon";
        withLogo.favorite = true;
        withLogo.logo_url = server.getBaseUrl() + "/images/logos/golden-dragon.png";
        List<Cart> carts = new ArrayList<Cart>();
        for (Restaurant r : new Restaurant[] {withLogo, new Restaurant(), null}) {
            carts.add(new Cart());
            carts.get(carts.size() - 1).setResto(r);
        }
        OrdersAdapter adapter = new OrdersAdapter(activity, carts, new ImageFetcher(activity, 80, 80), null);
        ListView parent = new ListView(activity);
        View row = adapter.getView(0, null, parent);
        // One row view is reused for every position, as a ListView recycles it.
        ImageView logo = loadedImage(row, R.id.resto_item_img);
        // Reusing the row for a restaurant with no logo must clear the image loaded for the first
        // cart.
        adapter.getView(1, row, parent);
        assertNull(logo.getDrawable());
        // Drawing row 0 again sets the name and the star, so drawing the null restaurant next must
        // reset them to an empty name and an unselected star.
        adapter.getView(0, row, parent);
        adapter.getView(2, row, parent);
        assertEquals("", ((TextView) row.findViewById(R.id.resto_item_name)).getText().toString());
        assertFalse(row.findViewById(R.id.resto_item_favorite).isSelected());
    }

    @Test
    public void j40HistoryReceiptAndReorder() throws Exception {
        // A third order, for Bella Napoli, whose receipt subtotal is checked before the Golden
        // Dragon receipt is opened.
        placeOrder(token, "service_id=2&address1=100+Van+Ness+Ave&postal_code=94102", "1015::4");
        tap(R.id.homeBtnReviews);
        assertTrue(fragmentInTab(0) instanceof ReviewsFragment);
        // The subtotal is the food alone, without Bella Napoli's $0.50 fuel surcharge.
        tapRow((ListView) view(R.id.previous_restos_list), "Bella Napoli");
        assertEquals("$26.00", text(R.id.subtotal_dynamic_textView));
        back();
        tapRow((ListView) view(R.id.previous_restos_list), "Golden Dragon");
        assertTrue(fragmentInTab(0) instanceof OrderReceiptReviewsFragment);
        String receipt = shownText();
        // The receipt must show the order id kept in beforeLaunch, both item names and both money
        // amounts.
        assertTrue(receipt, receipt.contains("Order # " + goldenDragon) && receipt.contains("Kung Pao Chicken")
                && receipt.contains("Spring Rolls") && receipt.contains("$18.45") && receipt.contains("$25.55"));

        // Reorder opens the replay screen for this order; confirming it lands on the cart in the
        // third tab.
        tap(R.id.reorder_btn);
        tap(R.id.replayBtnReplay);
        assertTrue(fragmentInTab(2) instanceof CartFragment);
        String cart = shownText();
        assertTrue(cart, cart.contains("Golden Dragon") && cart.contains("Spring Rolls"));
        // The reorder builds a new cart, so the stored cart id differs from the past order's id.
        assertTrue(SessionStore.getLongPreferenceValue(activity, "cartId") != goldenDragon);
    }

    /** A receipt row that showed an item no longer on the menu, recycled for an item still on it, shows its image and no removed label. */
    @Test
    public void j41RecycledReceiptRowShowsTheItemAgain() {
        // The item with menu_item_id 0 is drawn with the removed label and the one with 1003
        // without it, as the assertions below trace.
        List<CartItem> items = new ArrayList<CartItem>();
        for (long id : new long[] {0, 1003}) {
            CartItem item = new CartItem();
            item.menu_item_id = id;
            item.name = "Item " + id;
            items.add(item);
        }
        OrderReceiptReviewAdapter adapter = new OrderReceiptReviewAdapter(activity, items, null, null);
        ListView parent = new ListView(activity);
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_removed).getVisibility());
        // The same row view is reused for the second item, so the removed label must be hidden
        // again and the image shown.
        adapter.getView(1, row, parent);
        assertEquals(View.GONE, row.findViewById(R.id.item_removed).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.resto_item_img).getVisibility());
    }

    @Test
    public void j41RateAnItemWithACommentAndACameraPhoto() throws Exception {
        // Without this feature the camera choice shows an unavailable-camera alert instead of
        // starting an activity, as noteRefusalsAndFailures shows.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        openReceipt();
        CommentsActivity comments = rate("Kung Pao Chicken", R.id.thumbsUp_btn);
        // A new note shows the Add a Note title; an existing one shows Edit a Note instead.
        assertTrue(texts(comments.findViewById(R.id.container)).toString().contains("Add a Note"));
        ((EditText) comments.findViewById(R.id.write_comment_editText)).setText("Great and spicy");
        comments.findViewById(R.id.add_photo_img).performClick();
        // Item 0 of the add-photo dialog is the camera; item 1 is the photo library.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The camera activity runs and its result goes back to the comments screen, which then
        // offers the editor's rotate and use buttons.
        runStarted(comments, CameraActivity.class);
        // The picture is rotated and accepted, then the note is saved in that order; saving must
        // finish the screen for finishNote to pass.
        comments.findViewById(R.id.rotate_btn).performClick();
        comments.findViewById(R.id.use_btn).performClick();
        settle();
        comments.findViewById(R.id.save_btn).performClick();
        settle();
        finishNote(comments);

        // menuItem reads the rated item back from the server with its notes and photos.
        JsonObject item = menuItem("101", "1003", token);
        JsonObject note = item.getAsJsonArray("notes").get(0).getAsJsonObject();
        assertEquals("Great and spicy", note.get("comments").getAsString());
        // A thumbs-up is stored as rating 1, where the thumbs-down test expects -1, and the photo
        // is uploaded along with the note.
        assertEquals(1, note.get("rating").getAsInt());
        assertEquals(1, item.getAsJsonArray("photos").size());
        View row = itemRow("Kung Pao Chicken");
        // Once the result reaches HomeActivity, the row shows the rated icon and hides the
        // thumbs-up button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.thumbsUpRate).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.thumbsUp_btn).getVisibility());
    }

    /** The note's add-photo button, Photo Library, and the gallery's answer with a file. */
    private void pickFromGallery(CommentsActivity comments, File file) {
        comments.findViewById(R.id.add_photo_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(comments).getNextStartedActivityForResult();
        // The library is asked for with a GET_CONTENT intent, and the answer is RESULT_OK with the
        // file's URI as its data.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(comments).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
    }

    @Test
    public void j41RateAnItemWithAGalleryPhoto() throws Exception {
        openReceipt();
        CommentsActivity comments = rate("Spring Rolls", R.id.thumbsDown_btn);
        // a picked file that is no picture opens the editor without one
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(comments.getCacheDir(), "picked.txt");
        Files.write(text.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        pickFromGallery(comments, text);
        comments.findViewById(R.id.cancel_btn).performClick();
        settle();
        // A real 640x480 PNG is then picked, accepted and saved with the note.
        File picture = new File(comments.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);
        pickFromGallery(comments, picture);
        comments.findViewById(R.id.use_btn).performClick();
        settle();
        comments.findViewById(R.id.save_btn).performClick();
        settle();
        finishNote(comments);

        JsonObject item = menuItem("101", "1001", token);
        // A thumbs-down is stored as rating -1.
        assertEquals(-1, item.getAsJsonArray("notes").get(0).getAsJsonObject().get("rating").getAsInt());
        assertEquals(1, item.getAsJsonArray("photos").size());
        // The stored large photo is fetched from the server; its width must equal its height even
        // though the picked picture was 640x480.
        BufferedImage stored = ImageIO.read(new URL(server.getBaseUrl()
                + item.getAsJsonArray("photos").get(0).getAsJsonObject().get("large_photo_url").getAsString()));
        assertEquals(stored.getWidth(), stored.getHeight());
        assertEquals(View.VISIBLE, itemRow("Spring Rolls").findViewById(R.id.thumbsDownRate).getVisibility());
    }

    @Test
    public void j41TheEditorKeepsItsPictureAndItsShape() throws Exception {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        openReceipt();
        CommentsActivity comments = rate("Kung Pao Chicken", R.id.thumbsUp_btn);
        comments.findViewById(R.id.add_photo_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        runStarted(comments, CameraActivity.class);
        // The editor fragment is found under tag0, and getImage gives its current bitmap.
        PhotoEditionFragment editor = (PhotoEditionFragment) comments.getSupportFragmentManager().findFragmentByTag("tag0");
        Bitmap taken = editor.getImage();
        // Backing out of the gallery keeps it.
        comments.findViewById(R.id.retake_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(comments).receiveResult(shadowOf(comments).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        settle();
        assertSame(taken, editor.getImage());
        // A 4500x3600 camera picture, read at a third, is capped at 1024 wide and keeps its 5:4 shape.
        comments.findViewById(R.id.retake_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The camera intent names its output file in EXTRA_OUTPUT; the test writes the picture
        // there itself and answers RESULT_OK with no data, so the app must read the picture from
        // that file.
        ShadowActivity.IntentForResult shot = shadowOf(comments).getNextStartedActivityForResult();
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(4500, 3600, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        shadowOf(comments).receiveResult(shot.intent, Activity.RESULT_OK, null);
        settle();
        // Read at a third, 4500x3600 becomes 1500x1200; scaled to 1024 wide, the height is 1200 *
        // 1024 / 1500 = 819.2, kept as 819.
        assertEquals(1024, editor.getImage().getWidth());
        assertEquals(819, editor.getImage().getHeight());
        comments.findViewById(R.id.use_btn).performClick();
        settle();
        // Using the picture returns to the note form.
        assertTrue(texts(comments.findViewById(R.id.container)).toString().contains("Add a Note"));
    }

    @Test
    public void j42DeleteMyNote() throws Exception {
        // The note is made at the server before the receipt opens, so the row shows the rated
        // icon, and tapping that icon opens the note for editing.
        api("POST", "menu_items/1003/note", "rating=1&comments=Tasty", token);
        openReceipt();
        CommentsActivity comments = rate("Kung Pao Chicken", R.id.thumbsUpRate);
        String shown = texts(comments.findViewById(R.id.container)).toString();
        assertTrue(shown, shown.contains("Edit a Note") && shown.contains("Tasty"));
        // On an existing note Cancel asks whether to delete it, and the positive button confirms.
        comments.findViewById(R.id.cancel_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        finishNote(comments);

        // The server has no notes left for the item, and the row offers the thumbs-up button
        // again.
        assertEquals(0, menuItem("101", "1003", token).getAsJsonArray("notes").size());
        View row = itemRow("Kung Pao Chicken");
        assertEquals(View.INVISIBLE, row.findViewById(R.id.thumbsUpRate).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.thumbsUp_btn).getVisibility());
    }

    @Test
    public void replayAsksForALoginFirst() {
        // Removing the stored access token leaves the app with no login.
        RuntimeEnvironment.getApplication().getSharedPreferences(SessionStore.SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE)
                .edit().remove("accessToken").commit();
        tap(R.id.homeBtnReplay);
        assertTrue(fragmentInTab(0) instanceof LoginFragment);
        // After logging in on the login screen, the first tab moves on to the order list with no
        // further tap.
        logInOnLoginScreen("demo", "demo123");
        assertTrue(fragmentInTab(0) instanceof OrdersFragment);
        assertTrue(rows().toString().contains("Golden Dragon"));
    }

    @Test
    public void replayListUnstarAndNoResults() throws Exception {
        tap(R.id.homeBtnReplay);
        ListView list = view(R.id.restos_list);
        // Two clicks on the first row's star toggle it on and then off; the server must then count
        // no favorite carts.
        list.getAdapter().getView(0, null, list).findViewById(R.id.resto_item_favorite).performClick();
        settle();
        list.getAdapter().getView(0, null, list).findViewById(R.id.resto_item_favorite).performClick();
        settle();
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.resto_item_favorite).isSelected());
        assertEquals(0, api("GET", "carts.json", "favorites=1", token).get("num_records").getAsInt());
        // The favorites filter, with nothing starred, shows the no-results view.
        tap(R.id.actionbar_favorites);
        assertEquals(View.VISIBLE, view(R.id.ordersNoResults).getVisibility());

        // The cuisine view brings the list back, and a search that matches no order shows the
        // no-results view again.
        tap(R.id.actionbar_cuisine);
        assertEquals(View.VISIBLE, view(R.id.restos_list).getVisibility());
        type(R.id.restosSearch, "lasagna");
        ((EditText) view(R.id.restosSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(View.VISIBLE, view(R.id.ordersNoResults).getVisibility());
    }

    @Test
    public void replayTimeRules() throws Exception {
        placeOrder(token, "service_id=6&address1=1400+Folsom+St&postal_code=94103", "1051:3052:2");
        tap(R.id.homeBtnReplay);
        tapRow((ListView) view(R.id.restos_list), "Curry House");

        // The picked instants are fixed in the restaurant's own zone, so they are the same
        // whatever the device zone is.
        TimeZone restaurant = TimeZone.getTimeZone("America/Los_Angeles");
        // Tomorrow at 16:00 restaurant time is expected to be refused.
        Calendar closed = calendarAt(1, 16, 0, restaurant);
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(closed.getTimeInMillis());
        // When that instant falls between 01:00 and 06:59 on the device clock, tomorrow at 09:00
        // restaurant time is picked instead; either way the replay must be refused.
        pickLater(local.get(Calendar.HOUR_OF_DAY) >= 1 && local.get(Calendar.HOUR_OF_DAY) < 7 ? calendarAt(1, 9, 0, restaurant) : closed);
        tap(R.id.replayBtnReplay);
        assertEquals("Sorry!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the refusal is dismissed, no cart id may be stored.
        assertFalse(SessionStore.isPreferenceSet(activity, "cartId"));

        // ASAP is accepted instead, and the new cart's requested time reads back from the server
        // as 0.
        tap(R.id.deliveryBtnASAP);
        tap(R.id.replayBtnReplay);
        assertTrue(fragmentInTab(2) instanceof CartFragment);
        assertEquals(0, api("GET", "carts/" + SessionStore.getLongPreferenceValue(activity, "cartId"), "", token)
                .getAsJsonObject("updated").getAsJsonArray("carts").get(0).getAsJsonObject().get("delivery_requested_at").getAsLong());
    }

    @Test
    public void noteRefusalsAndFailures() throws Exception {
        // An existing note with rating 0, opened by tapping the item's image rather than a thumbs
        // button.
        api("POST", "menu_items/1003/note", "rating=0&comments=Fine", token);
        openReceipt();
        CommentsActivity comments = rate("Kung Pao Chicken", R.id.resto_item_img);
        // The camera feature is not declared here, so choosing the camera shows an alert instead
        // of starting an activity.
        comments.findViewById(R.id.add_photo_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertEquals("The camera isn't available in your device.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((EditText) comments.findViewById(R.id.write_comment_editText)).setText("");
        // Saving with an empty comment is refused with a toast, and the screen stays open.
        comments.findViewById(R.id.save_btn).performClick();
        settle();
        assertEquals("The note has NOT been added. Please try again later.", lastToast());
        assertFalse(comments.isFinishing());

        // The note is deleted at the server first, so the app's own delete then fails with a toast
        // and the screen stays open.
        api("DELETE", "menu_items/1003/note", "", token);
        comments.findViewById(R.id.cancel_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Fail to delete note", lastToast());
        assertFalse(comments.isFinishing());
    }

    @Test
    public void editingANoteWhosePhotoIsGoneStillSavesIt() throws Exception {
        // A 200x200 PNG is uploaded with the note through postNoteWithPhoto.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        postNoteWithPhoto("1003", token, png.toByteArray(), "rating", "1", "comments", "Tasty");
        openReceipt();
        CommentsActivity comments = rate("Kung Pao Chicken", R.id.thumbsUpRate);
        // The note is deleted at the server while the comments screen still shows it.
        api("DELETE", "menu_items/1003/note", "", token);
        ((EditText) comments.findViewById(R.id.write_comment_editText)).setText("Still tasty");
        // Saving the edit must store a note again, with the new comment and no photo.
        comments.findViewById(R.id.save_btn).performClick();
        settle();
        finishNote(comments);
        JsonObject item = menuItem("101", "1003", token);
        assertEquals("Still tasty", item.getAsJsonArray("notes").get(0).getAsJsonObject().get("comments").getAsString());
        assertEquals(0, item.getAsJsonArray("photos").size());
    }
}
