package com.pelleza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alteria.restapi.multipartpost.HttpMultipartPost;
import com.commonsware.cwac.cam2.CameraActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelleza.android.fragments.CartFragment;
import com.pelleza.android.fragments.LoginFragment;
import com.pelleza.android.fragments.OrderReceiptReviewsFragment;
import com.pelleza.android.fragments.OrdersFragment;
import com.pelleza.android.fragments.ReviewsFragment;
import com.pelleza.android.utils.SessionStore;
import com.tenda.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/** Orders: J39 replay a past order, J40 history and receipt, J41 rate an item, J42 delete my note. */
public class OrdersJobsTest extends JobTestBase {

    protected String token;
    protected long goldenDragon;
    protected ShadowActivity.IntentForResult noteRequest;

    /** Past orders of the seeded user, placed as another client would; the app holds the login as LoginFragment stores it. */
    @Override
    protected void beforeLaunch() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/v1/login").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString("demo:demo123".getBytes(StandardCharsets.UTF_8)));
        token = read(c).get("access_token").getAsString();
        JsonObject me = call("GET", "me.json", "");
        Context ctx = RuntimeEnvironment.getApplication();
        SessionStore.savePreferenceValue(ctx, "accessToken", token);
        SessionStore.savePreferenceValue(ctx, "userId", me.get("user_id").getAsString());
        SessionStore.savePreferenceValue(ctx, "id", me.get("id").getAsString());
        SessionStore.savePreferenceValue(ctx, "firstName", me.get("first_name").getAsString());
        order("3", "", "1021:3022:2");
        goldenDragon = order("1", "&address1=100+Van+Ness+Ave&postal_code=94102", "1003:3006:1", "1001:3001:1");
    }

    /** Places an order at a restaurant with items "menuItemId:choiceId:quantity"; returns the cart id. */
    protected long order(String serviceId, String address, String... items) throws Exception {
        long cart = call("POST", "carts", "service_id=" + serviceId + address).get("results").getAsLong();
        for (String item : items) {
            String[] p = item.split(":");
            call("POST", "cart_items", "cart_id=" + cart + "&menu_item_id=" + p[0]
                    + "&menu_item_option_choice_ids=" + p[1] + "&quantity=" + p[2]);
        }
        call("PUT", "carts/" + cart + "/checkout", "payment_type=Cash");
        return cart;
    }

    protected JsonObject call(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/v1/" + path + "?oauth_token=" + token
                + (method.equals("GET") || method.equals("DELETE") ? "&" + form : "")).openConnection();
        c.setRequestMethod(method);
        if (!method.equals("GET") && !method.equals("DELETE")) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        return read(c);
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

    /** Home > Reviews > the Golden Dragon order's receipt. */
    protected void openReceipt() {
        tap(R.id.homeBtnReviews);
        tapRow((ListView) view(R.id.previous_restos_list), "Golden Dragon");
    }

    /** The receipt row of an item, as the list draws it now. */
    protected View itemRow(String name) {
        ListView list = view(R.id.listView_previous_orders);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(name)) {
                return row;
            }
        }
        throw new AssertionError("no item " + name + " in " + texts(list));
    }

    /** Taps a control of an item's receipt row; runs the CommentsActivity that HomeActivity starts for it. */
    protected CommentsActivity rate(String name, int control) {
        itemRow(name).findViewById(control).performClick();
        noteRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommentsActivity.class.getName(), noteRequest.intent.getComponent().getClassName());
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, noteRequest.intent).setup().get();
        settle();
        return comments;
    }

    /** Runs the activity the comments screen started (e.g. the camera) and hands its result back. */
    protected void runStarted(CommentsActivity comments, Class<? extends Activity> type) {
        ShadowActivity.IntentForResult started = shadowOf(comments).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(type, started.intent).setup().get();
        shadowOf(comments).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        settle();
    }

    /** The comments screen's result, handed back to HomeActivity as the system does. */
    protected void finishNote(CommentsActivity comments) {
        assertTrue("not finished; toast: " + lastToast(), comments.isFinishing());
        shadowOf(activity).receiveResult(noteRequest.intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        settle();
    }

    /** The server's menu item as any client reads it. */
    protected JsonObject menuItem(String menuId, String itemId) throws Exception {
        for (JsonElement section : call("GET", "menus/" + menuId, "").getAsJsonArray("sections")) {
            for (JsonElement item : section.getAsJsonObject().getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("id").getAsString().equals(itemId)) {
                    return item.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    /** A whole hour, days from today, in a time zone. */
    protected static Calendar hour(int days, int hour, TimeZone zone) {
        Calendar at = Calendar.getInstance(zone);
        at.add(Calendar.DAY_OF_MONTH, days);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    /** Replay screen: Later, then a day (days from today) and a whole hour of the device's zone in the pickers. */
    protected Calendar pickLater(int days, int hour) {
        return pickLater(hour(days, hour, TimeZone.getDefault()));
    }

    /** Replay screen: Later, then the day and time of the given moment in the pickers. */
    protected Calendar pickLater(Calendar when) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(when.getTimeInMillis());
        tap(R.id.deliveryBtnLater);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return at;
    }

    protected List<String> rows() {
        return texts(view(R.id.restos_list));
    }

    @Test
    public void j39ReplayAPastOrder() throws Exception {
        tap(R.id.homeBtnReplay);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag0") instanceof OrdersFragment);
        String all = rows().toString();
        assertTrue(all, all.contains("Golden Dragon") && all.contains("Taqueria El Sol"));

        tap(R.id.actionbar_orderaz);
        all = rows().toString();
        assertTrue(all, all.indexOf("Golden Dragon") < all.indexOf("Taqueria El Sol"));

        type(R.id.restosSearch, "taco");
        ((EditText) view(R.id.restosSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        all = rows().toString();
        assertTrue(all, all.contains("Taqueria El Sol") && !all.contains("Golden Dragon"));
        tap(R.id.restosCancelSearchBtn);

        ListView list = view(R.id.restos_list);
        View star = list.getAdapter().getView(0, null, list).findViewById(R.id.resto_item_favorite);
        assertFalse(star.isSelected());
        star.performClick();
        settle();
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.resto_item_favorite).isSelected());

        tap(R.id.actionbar_favorites);
        all = rows().toString();
        assertTrue(all, all.contains("Golden Dragon") && !all.contains("Taqueria El Sol"));

        tapRow((ListView) view(R.id.restos_list), "Golden Dragon");
        Calendar at = pickLater(1, 12);
        tap(R.id.replayBtnReplay);
        assertEquals(R.id.content_2, screen().getId());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag2") instanceof CartFragment);
        String cart = shownText();
        assertTrue(cart, cart.contains("Golden Dragon") && cart.contains("Kung Pao Chicken"));
        JsonObject copy = call("GET", "carts/" + SessionStore.getLongPreferenceValue(activity, "cartId"), "")
                .getAsJsonObject("updated").getAsJsonArray("carts").get(0).getAsJsonObject();
        assertEquals(at.getTimeInMillis() / 1000, copy.get("delivery_requested_at").getAsLong());
        assertEquals("open", copy.get("status").getAsString());
    }

    @Test
    public void j40HistoryReceiptAndReorder() throws Exception {
        tap(R.id.homeBtnReviews);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag0") instanceof ReviewsFragment);
        tapRow((ListView) view(R.id.previous_restos_list), "Golden Dragon");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag0") instanceof OrderReceiptReviewsFragment);
        String receipt = shownText();
        assertTrue(receipt, receipt.contains("Order # " + goldenDragon) && receipt.contains("Kung Pao Chicken")
                && receipt.contains("Spring Rolls") && receipt.contains("$18.45") && receipt.contains("$25.55"));

        tap(R.id.reorder_btn);
        tap(R.id.replayBtnReplay);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag2") instanceof CartFragment);
        String cart = shownText();
        assertTrue(cart, cart.contains("Golden Dragon") && cart.contains("Spring Rolls"));
        assertTrue(SessionStore.getLongPreferenceValue(activity, "cartId") != goldenDragon);
    }

    @Test
    public void j41RateAnItemWithACommentAndACameraPhoto() throws Exception {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        openReceipt();
        CommentsActivity comments = rate("Kung Pao Chicken", R.id.thumbsUp_btn);
        assertTrue(texts(comments.findViewById(R.id.container)).toString().contains("Add a Note"));
        ((EditText) comments.findViewById(R.id.write_comment_editText)).setText("Great and spicy");
        comments.findViewById(R.id.add_photo_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        runStarted(comments, CameraActivity.class);
        comments.findViewById(R.id.rotate_btn).performClick();
        comments.findViewById(R.id.use_btn).performClick();
        settle();
        comments.findViewById(R.id.save_btn).performClick();
        settle();
        finishNote(comments);

        JsonObject item = menuItem("101", "1003");
        JsonObject note = item.getAsJsonArray("notes").get(0).getAsJsonObject();
        assertEquals("Great and spicy", note.get("comments").getAsString());
        assertEquals(1, note.get("rating").getAsInt());
        assertEquals(1, item.getAsJsonArray("photos").size());
        View row = itemRow("Kung Pao Chicken");
        assertEquals(View.VISIBLE, row.findViewById(R.id.thumbsUpRate).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.thumbsUp_btn).getVisibility());
    }

    @Test
    public void j41RateAnItemWithAGalleryPhoto() throws Exception {
        openReceipt();
        CommentsActivity comments = rate("Spring Rolls", R.id.thumbsDown_btn);
        comments.findViewById(R.id.add_photo_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(comments).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = new File(comments.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(comments).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
        comments.findViewById(R.id.use_btn).performClick();
        settle();
        comments.findViewById(R.id.save_btn).performClick();
        settle();
        finishNote(comments);

        JsonObject item = menuItem("101", "1001");
        assertEquals(-1, item.getAsJsonArray("notes").get(0).getAsJsonObject().get("rating").getAsInt());
        assertEquals(1, item.getAsJsonArray("photos").size());
        BufferedImage stored = ImageIO.read(new URL(server.getBaseUrl()
                + item.getAsJsonArray("photos").get(0).getAsJsonObject().get("large_photo_url").getAsString()));
        assertEquals(stored.getWidth(), stored.getHeight());
        assertEquals(View.VISIBLE, itemRow("Spring Rolls").findViewById(R.id.thumbsDownRate).getVisibility());
    }

    @Test
    public void j42DeleteMyNote() throws Exception {
        call("POST", "menu_items/1003/note", "rating=1&comments=Tasty");
        openReceipt();
        CommentsActivity comments = rate("Kung Pao Chicken", R.id.thumbsUpRate);
        String shown = texts(comments.findViewById(R.id.container)).toString();
        assertTrue(shown, shown.contains("Edit a Note") && shown.contains("Tasty"));
        comments.findViewById(R.id.cancel_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        finishNote(comments);

        assertEquals(0, menuItem("101", "1003").getAsJsonArray("notes").size());
        View row = itemRow("Kung Pao Chicken");
        assertEquals(View.INVISIBLE, row.findViewById(R.id.thumbsUpRate).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.thumbsUp_btn).getVisibility());
    }

    @Test
    public void replayAsksForALoginFirst() {
        RuntimeEnvironment.getApplication().getSharedPreferences(SessionStore.SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE)
                .edit().remove("accessToken").commit();
        tap(R.id.homeBtnReplay);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag0") instanceof LoginFragment);
        type(R.id.editText1, "demo");
        type(R.id.editText2, "demo123");
        tap(R.id.loginSingInBtn);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag0") instanceof OrdersFragment);
        assertTrue(rows().toString().contains("Golden Dragon"));
    }

    @Test
    public void replayListUnstarAndNoResults() throws Exception {
        tap(R.id.homeBtnReplay);
        ListView list = view(R.id.restos_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.resto_item_favorite).performClick();
        settle();
        list.getAdapter().getView(0, null, list).findViewById(R.id.resto_item_favorite).performClick();
        settle();
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.resto_item_favorite).isSelected());
        assertEquals(0, call("GET", "carts.json", "favorites=1").get("num_records").getAsInt());
        tap(R.id.actionbar_favorites);
        assertEquals(View.VISIBLE, view(R.id.ordersNoResults).getVisibility());

        tap(R.id.actionbar_cuisine);
        assertEquals(View.VISIBLE, view(R.id.restos_list).getVisibility());
        type(R.id.restosSearch, "lasagna");
        ((EditText) view(R.id.restosSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(View.VISIBLE, view(R.id.ordersNoResults).getVisibility());
    }

    @Test
    public void replayTimeRules() throws Exception {
        order("6", "&address1=1400+Folsom+St&postal_code=94103", "1051:3052:2");
        tap(R.id.homeBtnReplay);
        tapRow((ListView) view(R.id.restos_list), "Curry House");

        pickLater(-1, 12);
        assertEquals("You can't select a time in the past", lastToast());
        assertTrue(view(R.id.deliveryBtnASAP).isSelected());
        pickLater(1, 3);
        assertEquals("Limit the range of times to 6:00AM thru 1:45AM",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(view(R.id.deliveryBtnASAP).isSelected());

        TimeZone restaurant = TimeZone.getTimeZone("America/Los_Angeles");
        Calendar closed = hour(1, 16, restaurant);
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(closed.getTimeInMillis());
        pickLater(local.get(Calendar.HOUR_OF_DAY) >= 1 && local.get(Calendar.HOUR_OF_DAY) < 7 ? hour(1, 9, restaurant) : closed);
        tap(R.id.replayBtnReplay);
        assertEquals("Sorry!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(SessionStore.isPreferenceSet(activity, "cartId"));

        tap(R.id.deliveryBtnASAP);
        tap(R.id.replayBtnReplay);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag2") instanceof CartFragment);
        assertEquals(0, call("GET", "carts/" + SessionStore.getLongPreferenceValue(activity, "cartId"), "")
                .getAsJsonObject("updated").getAsJsonArray("carts").get(0).getAsJsonObject().get("delivery_requested_at").getAsLong());
    }

    @Test
    public void noteRefusalsAndFailures() throws Exception {
        call("POST", "menu_items/1003/note", "rating=0&comments=Fine");
        openReceipt();
        CommentsActivity comments = rate("Kung Pao Chicken", R.id.resto_item_img);
        comments.findViewById(R.id.add_photo_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        assertEquals("The camera isn't available in your device.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((EditText) comments.findViewById(R.id.write_comment_editText)).setText("");
        comments.findViewById(R.id.save_btn).performClick();
        settle();
        assertEquals("The note has NOT been added. Please try again later.", lastToast());
        assertFalse(comments.isFinishing());

        call("DELETE", "menu_items/1003/note", "");
        comments.findViewById(R.id.cancel_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Fail to delete note", lastToast());
        assertFalse(comments.isFinishing());
    }

    @Test
    public void editingANoteWhosePhotoIsGoneStillSavesIt() throws Exception {
        HttpMultipartPost post = new HttpMultipartPost(server.getBaseUrl() + "/api/v1/menu_items/1003/note");
        post.addParameter("oauth_token", token);
        post.addParameter("rating", "1");
        post.addParameter("comments", "Tasty");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        post.addByteParameter("photo", "photo.png", png.toByteArray());
        post.send();
        assertEquals(200, post.getStatusCode());
        openReceipt();
        CommentsActivity comments = rate("Kung Pao Chicken", R.id.thumbsUpRate);
        call("DELETE", "menu_items/1003/note", "");
        ((EditText) comments.findViewById(R.id.write_comment_editText)).setText("Still tasty");
        comments.findViewById(R.id.save_btn).performClick();
        settle();
        finishNote(comments);
        JsonObject item = menuItem("101", "1003");
        assertEquals("Still tasty", item.getAsJsonArray("notes").get(0).getAsJsonObject().get("comments").getAsString());
        assertEquals(0, item.getAsJsonArray("photos").size());
    }
}
