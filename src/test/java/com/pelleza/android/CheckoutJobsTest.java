/*
 * Exercises the cart and checkout screens of HomeActivity end to end through the UI, checking each
 * step against the cart the server reports. beforeLaunch logs a user in and seeds a two-item cart
 * plus the preferences the app reads to find it, so every test starts on a known cart. The tests
 * then drive taps and typing through the inherited JobTestBase helpers and read the result back
 * with serverCart(). The cartId field ties the UI and the server checks together: useCart swaps
 * it, so later serverCart() calls follow the new cart.
 */
package com.pelleza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.pelleza.android.fragments.CartFragment;
import com.pelleza.android.fragments.CheckoutConfirmationFragment;
import com.pelleza.android.fragments.CheckoutFragment;
import com.pelleza.android.fragments.CorporateAccountsFragment;
import com.pelleza.android.fragments.CreditCardsFragment;
import com.pelleza.android.fragments.DeliveryAddressFragment;
import com.pelleza.android.fragments.DeliveryTimeFragment;
import com.pelleza.android.fragments.GratuityFragment;
import com.pelleza.android.fragments.PromotionCodeFragment;
import com.pelleza.android.fragments.RestaurantFragment;
import com.pelleza.android.fragments.SpecialInstructionsFragment;
import com.pelleza.android.fragments.WaiterbucksFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.utils.SessionStore;
import com.tenda.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Cart and checkout jobs (J29-J38, J15), run from HomeActivity against the stand-in server. */
public class CheckoutJobsTest extends JobTestBase {

    /**
     * OAuth token from the server login in beforeLaunch; api() and status() send it with every
     * request to authorise the calls.
     */
    private String token;
    /**
     * Server id of the cart the app treats as current; serverCart() and status() build their paths
     * from it, so it must match the "cartId" preference.
     */
    private long cartId;

    /** Golden Dragon, delivering to 1 Main St. */
    private static final String CART_AT_MAIN_ST = "service_id=1&postal_code=94102&address1=1+Main+St";

    /** The user "demo" is logged in (stored as LoginFragment stores it) with a Golden Dragon cart. */
    @Override
    protected void beforeLaunch() throws Exception {
        // The preferences must be written before the activity launches, so the application context
        // is used because no activity exists yet.
        Context ctx = RuntimeEnvironment.getApplication();
        // The login must come first, because newCart needs the token and storeLogIn supplies the
        // user_id the saved cart is filed under.
        token = logInAtServer("demo", "demo123");
        JsonObject me = storeLogIn(token);
        // Food totals $17.95: $12.95 for the chicken plus two teas at $2.50 each. j31, j32 and
        // minimumOrders derive their figures from this amount.
        cartId = newCart(token, CART_AT_MAIN_ST, "1003:3005:1", "1006::2");
        // The Cart object carries only the id and service id, which is what addSavedCart is given
        // here.
        Cart c = new Cart();
        c.id = cartId;
        c.service_id = 1;
        // cartId and cartServiceId are the two keys the app reads to find its current cart;
        // useCart rewrites the same pair.
        SessionStore.setLongPreferenceValue(ctx, "cartId", cartId);
        SessionStore.setIntPreferenceValue(ctx, "cartServiceId", 1);
        SessionStore.addSavedCart(ctx, c, me.get("user_id").getAsString());
        // These three keys supply the delivery address CheckoutFragment shows;
        // requiredFieldsAtSubmit removes lastAddressAdd1 to get an empty address.
        SessionStore.savePreferenceValue(ctx, "lastAddressAdd1", "1 Main St");
        SessionStore.savePreferenceValue(ctx, "lastAddressLabel", "San Francisco, CA 94102");
        SessionStore.savePreferenceValue(ctx, "lastAddressPC", "94102");
    }

    /** Taps a button of the latest alert dialog. */
    private void answer(int which) {
        // Always acts on the most recent alert dialog, so a test must not open another dialog
        // between showing this one and answering it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // settle() lets the work the click starts finish before the caller asserts on the UI or
        // the server.
        settle();
    }

    /**
     * The server wraps the cart in updated.carts, and this unwraps the first entry. It re-reads
     * the cart on each call, so values never go stale between steps.
     */
    private JsonObject serverCart() throws Exception {
        return api("GET", "carts/" + cartId, "", token).getAsJsonObject("updated").getAsJsonArray("carts").get(0).getAsJsonObject();
    }

    private int status(String path) throws Exception {
        // Only the HTTP status is read, with no body. j30 relies on this to see a 404 once the
        // cart is deleted. The token goes in the query string, not a header.
        return ((HttpURLConnection) new URL(server.getBaseUrl() + "/api/v1/" + path + "?oauth_token=" + token).openConnection()).getResponseCode();
    }

    private static String enc(String s) throws Exception {
        // Escapes values such as "455 Mission St" for the form-encoded bodies sent through api().
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String money(JsonObject cart, String key) {
        // Locale.US keeps a dot as the decimal mark whatever the device locale is, so 4.0 always
        // becomes "$4.00", the same text the screens show.
        return "$" + String.format(Locale.US, "%.2f", cart.get(key).getAsDouble());
    }

    private boolean shown(int id) {
        // isShown() is false when the view or any of its parents is hidden, so this checks what is
        // actually visible, not just the view's own flag.
        return view(id).isShown();
    }

    @Test
    public void j29SeeTheCartWithItsChargesAndTooltips() throws Exception {
        tapTab(R.id.tab_cart);
        JsonObject c = serverCart();
        // shownText() gathers the text of the visible screen, and the assertion prints it on
        // failure.
        String screen = shownText();
        assertTrue(screen, screen.contains("Golden Dragon"));
        assertTrue(screen, screen.contains("1, Kung Pao Chicken , (Mild), $12.95"));
        assertTrue(screen, screen.contains("2, Jasmine Tea, $5.00"));
        // Every charge label is compared with the server's own figure run through money(), so the
        // test checks the formatting, not a fixed amount.
        assertEquals(money(c, "food"), text(R.id.cartSubTotalTv));
        assertEquals(money(c, "tax"), text(R.id.cartTaxTv));
        assertEquals(money(c, "delivery"), text(R.id.cartDeliveryTv));
        assertEquals(money(c, "driver_support"), text(R.id.cartDriverSupTv));
        assertEquals(money(c, "surcharge"), text(R.id.cartSmallOrderTv));
        assertEquals(money(c, "total"), text(R.id.cartTotalTv));

        ViewGroup tips = view(R.id.activity_main_tooltipframelayout);
        // Each tooltip button toggles its tooltip: the first tap adds one child to the overlay and
        // the second tap removes it.
        tap(R.id.driverSupTooltip);
        assertEquals(1, tips.getChildCount());
        assertTrue(texts(tips).toString().contains("Driver Support"));
        tap(R.id.driverSupTooltip);
        assertEquals(0, tips.getChildCount());
        // The small-order tooltip uses its own overlay, separate from the driver-support one.
        ViewGroup small = view(R.id.activity_main_tooltipframelayout_smallorder);
        tap(R.id.smallOrderTooltip);
        assertEquals(1, small.getChildCount());
        tap(R.id.smallOrderTooltip);
        assertEquals(0, small.getChildCount());
    }

    @Test
    public void j30AddMoreItemsOrCancelTheCart() throws Exception {
        tapTab(R.id.tab_cart);
        tap(R.id.cartBtnAddMoreItems);
        // Add More Items must open the restaurant that belongs to the cart, and back must return
        // to the cart.
        assertTrue(fragmentInTab(2) instanceof RestaurantFragment);
        assertEquals("Golden Dragon", ((RestaurantFragment) fragmentInTab(2)).getRestaurant().name);
        back();
        assertTrue(fragmentInTab(2) instanceof CartFragment);

        tap(R.id.cartCancelBtn);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Confirming the cancel deletes the cart on the server (404 after), clears the cartId
        // preference, and leaves the Cart tab empty.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(404, status("carts/" + cartId));
        assertTrue(!SessionStore.isPreferenceSet(activity, "cartId"));
        tapTab(R.id.tab_cart);
        assertTrue(shown(R.id.cartEmptyCartContainer));
        assertTrue(!shown(R.id.cartContentContainer));
    }

    @Test
    public void j31Tip() throws Exception {
        tapTab(R.id.tab_cart);
        tap(R.id.cartGratuityBtn);
        assertTrue(fragmentInTab(2) instanceof GratuityFragment);
        ((RadioButton) view(R.id.gratuityPercentageTipRb)).setChecked(true);
        type(R.id.gratuityPercentageTip, "15");
        tap(R.id.actionbar_right_btn);
        assertTrue(fragmentInTab(2) instanceof CartFragment);
        JsonObject c = serverCart();
        // 15% of $17.95 is 2.6925, and the server stores the tip as 2.69, which the screen shows
        // as $2.69.
        assertEquals(15.0, c.get("percentage_tip").getAsDouble(), 0.001);
        assertEquals(2.69, c.get("tip").getAsDouble(), 0.001);
        assertEquals("$2.69", text(R.id.cartGratuityTv));
        assertEquals(money(c, "total"), text(R.id.cartTotalTv));

        tap(R.id.cartGratuityBtn);
        ((RadioButton) view(R.id.gratuityFixedTipRb)).setChecked(true);
        type(R.id.gratuityFixedTip, "4");
        tap(R.id.actionbar_right_btn);
        c = serverCart();
        assertEquals(4.0, c.get("tip").getAsDouble(), 0.001);
        assertEquals(0.0, c.get("percentage_tip").getAsDouble(), 0.001);
        assertEquals("$4.00", text(R.id.cartGratuityTv));
        assertEquals(money(c, "total"), text(R.id.cartTotalTv));
    }

    @Test
    public void j32PromotionCode() throws Exception {
        tapTab(R.id.tab_cart);
        String before = text(R.id.cartTotalTv);
        tap(R.id.menuItemPromotionCode);
        assertTrue(fragmentInTab(2) instanceof PromotionCodeFragment);
        // Applying with the field empty shows the generic warning and never leaves the promo
        // screen.
        tap(R.id.buttonApplyPromo);
        assertTrue(shown(R.id.warningPromotionTextView));
        assertEquals("The code you've entered isn't valid. Double check and try again.", text(R.id.warningPromotionTextView));

        type(R.id.registerPromotionCode, "BOGUS");
        tap(R.id.buttonApplyPromo);
        assertTrue(fragmentInTab(2) instanceof PromotionCodeFragment);
        // An unknown code shows the server's message and leaves promo_code empty on the cart.
        assertEquals("Invalid promotion code: BOGUS", text(R.id.warningPromotionTextView));
        assertEquals("", serverCart().get("promo_code").getAsString());

        type(R.id.registerPromotionCode, "TENOFF");
        tap(R.id.buttonApplyPromo);
        assertTrue(fragmentInTab(2) instanceof CartFragment);
        JsonObject c = serverCart();
        // 10% of $17.95 is 1.795, recorded as $1.80. The total label stays at its earlier value,
        // and the discount shows up in the separate balance line.
        assertEquals(1.80, c.get("promo_amount").getAsDouble(), 0.001);
        assertEquals(before, text(R.id.cartTotalTv));
        assertTrue(shown(R.id.cartDiscount));
        assertEquals("$1.80", text(R.id.cartDiscountTv));
        assertEquals(money(c, "balance"), text(R.id.cartBalanceTv));
    }

    @Test
    public void j33SpecialInstructions() throws Exception {
        tapTab(R.id.tab_cart);
        tap(R.id.menuItemSpecialInstructions);
        assertTrue(fragmentInTab(2) instanceof SpecialInstructionsFragment);
        type(R.id.specialInstructionsEditText, "Ring twice");
        // There is no save button here: going back is what stores the text, and reopening the
        // screen shows it again.
        back();
        assertTrue(fragmentInTab(2) instanceof CartFragment);
        assertEquals("Ring twice", serverCart().get("food_comments").getAsString());
        assertEquals("Ring twice", text(R.id.menuItemOptionSpecialInstructionsTextV));
        tap(R.id.menuItemSpecialInstructions);
        assertEquals("Ring twice", text(R.id.specialInstructionsEditText));
    }

    /** Cart tab, then Checkout. */
    private void checkout() {
        tapTab(R.id.tab_cart);
        tap(R.id.cartCheckoutBtn);
        // Tab index 2 is the Cart tab's stack, where the checkout screens are pushed.
        assertTrue(fragmentInTab(2) instanceof CheckoutFragment);
    }

    @Test
    public void j34DeliveryTimeAtCheckout() throws Exception {
        checkout();
        tap(R.id.checkoutBtnDeliveryAt);
        assertTrue(fragmentInTab(2) instanceof DeliveryTimeFragment);
        // calendarAt presumably builds a time later in the schedule, and pickLater enters it in
        // the time picker.
        Calendar later = calendarAt(1, 12, 30, TimeZone.getDefault());
        pickLater(later);
        tap(R.id.actionbar_right_btn);
        assertTrue(fragmentInTab(2) instanceof CheckoutFragment);
        // The server keeps the requested time in epoch seconds, hence the millisecond value
        // divided by 1000.
        assertEquals(later.getTimeInMillis() / 1000, serverCart().get("delivery_requested_at").getAsLong());
        assertEquals(new SimpleDateFormat("EEEE, MMM d h:mm a", Locale.US).format(later.getTime()), text(R.id.checkoutDeliveryAt));

        tap(R.id.checkoutBtnDeliveryAt);
        // Choosing ASAP is stored as 0, the same value aRefusedDeliveryTimeLeavesTheCartsTime
        // expects after a rejected time.
        tap(R.id.deliveryBtnASAP);
        tap(R.id.actionbar_right_btn);
        assertEquals(0, serverCart().get("delivery_requested_at").getAsLong());
    }

    @Test
    public void j35DeliveryAddressAtCheckout() throws Exception {
        // Saves a second address on the server first, so the delivery address screen has a row to
        // pick.
        api("POST", "addresses", "alias=Office&address1=" + enc("455 Mission St") + "&postal_code=94103", token);
        checkout();
        assertEquals("1 Main St", text(R.id.checkoutDeliveryTo));
        tap(R.id.checkoutBtnTo);
        assertTrue(fragmentInTab(2) instanceof DeliveryAddressFragment);
        // Done with the address left empty flags it and keeps the screen and the last address
        type(R.id.registerAddress, "");
        // Pressing Done with an empty field flags the field and keeps both the screen and the
        // stored last address unchanged.
        tap(R.id.actionbar_right_btn);
        assertEquals("Please enter your address", error(R.id.registerAddress));
        assertTrue(fragmentInTab(2) instanceof DeliveryAddressFragment);
        assertEquals("1 Main St", SessionStore.getPreferenceValue(activity, "lastAddressAdd1"));
        // Tapping a saved address returns to checkout and sets both the address and the postal
        // code on the cart.
        tapInChild(R.id.addressesSavedAddressesContainer, R.id.lstEditAddressItem, "455 Mission St");
        assertTrue(fragmentInTab(2) instanceof CheckoutFragment);
        JsonObject c = serverCart();
        assertEquals("455 Mission St", c.get("delivery_address").getAsString());
        assertEquals("94103", c.get("delivery_postal_code").getAsString());
        assertEquals("455 Mission St", text(R.id.checkoutDeliveryTo));
    }

    private void addCard(String type, String number) throws Exception {
        // The expiry date is always three years ahead of the current year, so the card never
        // expires while the test runs.
        api("POST", "credit_cards", "type=" + enc(type) + "&number=" + number + "&expiration_month=12&expiration_year="
                + (Calendar.getInstance().get(Calendar.YEAR) + 3) + "&first_name=Dana&last_name=Demo", token);
    }

    /** Checkout's payment button, then a row of the chooser. */
    private void pay(String method) {
        tap(R.id.checkoutBtnPaymentMethod);
        // The payment chooser is a ListView that reuses the cuisines_type id, and the row is
        // picked by its text.
        tapRow((ListView) view(R.id.cuisines_type), method);
    }

    /** Submit Order, then Yes. */
    private void submit() {
        tap(R.id.checkoutBtnSubmitOrder);
        // Submitting always asks for confirmation, and Yes is the positive button.
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void j36PayBySavedCardWithBillingNotesAndCode() throws Exception {
        addCard("Visa", "4111111111111111");
        // Two cards are saved, but the chooser must list only the Visa.
        addCard("Discover", "6011111111111117");
        checkout();
        pay("Credit Card");
        assertTrue(fragmentInTab(2) instanceof CreditCardsFragment);
        String cards = texts(view(R.id.addressesSavedAddressesContainer)).toString();
        assertTrue(cards, cards.contains("Visa") && !cards.contains("Discover"));
        tapInChild(R.id.addressesSavedAddressesContainer, R.id.lstEditAddressItem, "Visa");
        assertTrue(fragmentInTab(2) instanceof CheckoutFragment);
        // The label is checked with startsWith, so any text after "Visa ending in 1111" is
        // allowed.
        assertTrue(text(R.id.checkoutSelectedPaymentMethod), text(R.id.checkoutSelectedPaymentMethod).startsWith("Credit Card: Visa ending in 1111"));
        type(R.id.checkoutBillingNotes, "Team lunch");
        type(R.id.checkoutBillingCode, "MKT-100");
        type(R.id.checkoutBillingCodeDesc, "Marketing");
        // The billing notes, code and description typed on the checkout screen must reach the cart
        // as billing_comments, billing_code and billing_code_description.
        submit();
        JsonObject c = serverCart();
        assertEquals("ordered", c.get("status").getAsString());
        assertEquals("Credit Card", c.get("payment_type").getAsString());
        assertEquals("Visa ending in 1111", c.get("credit_card").getAsString());
        assertEquals("Team lunch", c.get("billing_comments").getAsString());
        assertEquals("MKT-100", c.get("billing_code").getAsString());
        assertEquals("Marketing", c.get("billing_code_description").getAsString());
    }

    @Test
    public void j15PickACorporateAccountAtCheckout() throws Exception {
        checkout();
        pay("Corporate Account");
        assertTrue(fragmentInTab(2) instanceof CorporateAccountsFragment);
        // Corporate account rows use resto_item, not the saved-item row id that cards and
        // addresses use.
        tapInChild(R.id.addressesSavedAddressesContainer, R.id.resto_item, "CA-1001");
        assertTrue(fragmentInTab(2) instanceof CheckoutFragment);
        assertEquals("Corporate Account", text(R.id.checkoutSelectedPaymentMethod));
        submit();
        JsonObject c = serverCart();
        assertEquals("Corporate Account", c.get("payment_type").getAsString());
        assertEquals("CA-1001", c.get("corporate_account").getAsString());
    }

    @Test
    public void j37WaiterBucks() throws Exception {
        checkout();
        // WaiterBucks start enabled with "Maximum will be used", and the checkout total shows the
        // server's balance, not its total.
        assertTrue(((CheckBox) view(R.id.checkoutUseWaiterBucksCheck)).isChecked());
        assertEquals("Maximum will be used", text(R.id.checkoutWaiterBucksUsed));
        assertEquals(money(serverCart(), "balance"), text(R.id.checkoutTotalTv));
        tap(R.id.checkoutWaiterbucksAmountContainer);
        assertTrue(fragmentInTab(2) instanceof WaiterbucksFragment);
        assertEquals("WaiterBucks Balance: $10.00", text(R.id.waiterbucksBalanceText));
        // The WaiterBucks screen reuses the gratuityFixedTip field for the amount to spend.
        type(R.id.gratuityFixedTip, "4");
        tap(R.id.actionbar_right_btn);
        assertTrue(fragmentInTab(2) instanceof CheckoutFragment);
        JsonObject c = serverCart();
        assertEquals(4.0, c.get("use_waiterbucks_amount").getAsDouble(), 0.001);
        assertEquals(money(c, "balance"), text(R.id.checkoutTotalTv));
        assertEquals("$4.00", text(R.id.checkoutWaiterBucksUsed));
    }

    @Test
    public void j38SubmitAndThankYou() throws Exception {
        // With order_count preset to 2, choosing Rate Later must store 6 in next_orders_rate.
        SessionStore.setIntPreferenceValue(activity, "order_count", 2);
        checkout();
        pay("Cash");
        assertEquals("Cash", text(R.id.checkoutSelectedPaymentMethod));
        submit();
        assertTrue(fragmentInTab(2) instanceof CheckoutConfirmationFragment);
        JsonObject c = serverCart();
        assertEquals("ordered", c.get("status").getAsString());
        assertEquals("Cash", c.get("payment_type").getAsString());
        // A placed order clears the cartId preference, so going back to the Cart tab shows it
        // empty.
        assertTrue(!SessionStore.isPreferenceSet(activity, "cartId"));

        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing() && rate.findViewById(R.id.rate_later) != null);
        rate.findViewById(R.id.rate_later).performClick();
        assertEquals(6, SessionStore.getIntPreferenceValue(activity, "next_orders_rate"));

        tap(R.id.confirmationBtnCall);
        // The call and feedback buttons are checked only through the intents they start, so
        // nothing is dialled or sent.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18005550100", call.getDataString());
        tap(R.id.confirmationBtnFeedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The feedback intent is a chooser that wraps the send intent, and the mail recipient is
        // the wrapped intent's scheme-specific part.
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@foodapp.example", send.getData().getSchemeSpecificPart());

        back();
        assertTrue(fragmentInTab(2) instanceof CartFragment);
        assertTrue(shown(R.id.cartEmptyCartContainer));
    }

    /** Makes a new cart the app's current one (as the menu screen stores it). */
    private void useCart(long id, int serviceId) {
        SessionStore.setLongPreferenceValue(activity, "cartId", id);
        SessionStore.setIntPreferenceValue(activity, "cartServiceId", serviceId);
        // The field is updated as well so that serverCart() and status() follow the new cart.
        cartId = id;
    }

    /** Leaves the Cart tab and comes back, which reloads the cart. */
    private void reopenCart() {
        // Leaving the Cart tab and tapping it again makes the fragment reload the cart from the
        // stored preferences.
        tapTab(R.id.tab_home);
        tapTab(R.id.tab_cart);
    }

    private void applyPromo(String code) {
        tap(R.id.menuItemPromotionCode);
        type(R.id.registerPromotionCode, code);
        tap(R.id.buttonApplyPromo);
    }

    @Test
    public void minimumOrders() throws Exception {
        // A cart holding only the $5.00 of tea is under the $15.00 minimum, so Checkout shows an
        // alert and stays on the cart.
        useCart(newCart(token, CART_AT_MAIN_ST, "1006::2"), 1);
        tapTab(R.id.tab_cart);
        tap(R.id.cartCheckoutBtn);
        assertTrue(fragmentInTab(2) instanceof CartFragment);
        assertEquals("The minimum order amount is $15.00", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);

        useCart(newCart(token, CART_AT_MAIN_ST, "1003:3005:1", "1006::2"), 1);
        reopenCart();
        // $17.95 of food is below SAVE5's $20.00 minimum, so the code is refused and the promo
        // screen stays open.
        applyPromo("SAVE5");
        assertTrue(fragmentInTab(2) instanceof PromotionCodeFragment);
        assertEquals("The code SAVE5 needs a minimum food order of $20.00", text(R.id.warningPromotionTextView));
        back();

        // Adding a third item lifts the food amount above $20, so SAVE5 then gives $5.00 off.
        api("POST", "cart_items", "cart_id=" + cartId + "&menu_item_id=1001", token);
        reopenCart();
        applyPromo("SAVE5");
        assertEquals("$5.00", text(R.id.cartDiscountTv));
        tap(R.id.actionbar_right_btn);
        // Deleting takes two taps: the row's delete button, then the full delete button the first
        // tap reveals.
        tapInChild(R.id.cartMenuItemsContainer, R.id.addressesBtnDelete, "Spring Rolls");
        tapInChild(R.id.cartMenuItemsContainer, R.id.addressBtnDeleteFull, "Spring Rolls");
        // Back at $17.95 after the deletion, the cart falls under SAVE5's minimum, so the discount
        // row is hidden and promo_code is cleared on the server.
        assertEquals("$17.95", text(R.id.cartSubTotalTv));
        assertTrue(!shown(R.id.cartDiscount));
        assertEquals("", serverCart().get("promo_code").getAsString());
    }

    @Test
    public void requiredFieldsAtSubmit() throws Exception {
        checkout();
        // With no payment method chosen, submitting shows a toast and an error on previous_name,
        // and the cart stays open.
        submit();
        assertEquals("Please select a payment method", lastToast());
        assertEquals("Please select a payment method", error(R.id.previous_name));
        assertEquals("open", serverCart().get("status").getAsString());

        back();
        SessionStore.removePreference(activity, "lastAddressAdd1");
        // The second cart is created without address1 and lastAddressAdd1 has been removed, so
        // checkout has no delivery address to show.
        useCart(newCart(token, "service_id=1&postal_code=94102", "1004::2"), 1);
        reopenCart();
        tap(R.id.cartCheckoutBtn);
        assertEquals("", text(R.id.checkoutDeliveryTo));
        pay("Cash");
        submit();
        assertEquals("Please select a delivery address", lastToast());
        assertEquals("open", serverCart().get("status").getAsString());
    }

    @Test
    public void cashWithAPromoCode() throws Exception {
        // This cart belongs to service 3 and postal code 94110, so useCart must store that service
        // id too.
        useCart(newCart(token, "service_id=3&postal_code=94110&address1=1+Main+St", "1022::2"), 3);
        tapTab(R.id.tab_cart);
        applyPromo("TENOFF");
        tap(R.id.cartCheckoutBtn);
        pay("Cash");
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(warning.getWindow().getDecorView()).toString().contains("Promo Codes can't be used with cash"));
        // Answering the warning with the positive button cancels the cash choice and leaves no
        // payment method shown.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(!shown(R.id.checkoutSelectedPaymentMethod));

        pay("Cash");
        // The negative button keeps Cash and drops the promo code, so the total shown is the full
        // server total.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", serverCart().get("promo_code").getAsString());
        assertEquals("Cash", text(R.id.checkoutSelectedPaymentMethod));
        assertEquals(money(serverCart(), "total"), text(R.id.checkoutTotalTv));
        submit();
        assertTrue(fragmentInTab(2) instanceof CheckoutConfirmationFragment);
        assertEquals("Cash", serverCart().get("payment_type").getAsString());
    }

    @Test
    public void waiterBucksLimits() throws Exception {
        addCard("Visa", "4111111111111111");
        checkout();
        pay("Credit Card");
        tapInChild(R.id.addressesSavedAddressesContainer, R.id.lstEditAddressItem, "Visa");
        tap(R.id.checkoutWaiterbucksAmountContainer);
        // Asking for $15 against the $10 balance sets the amount to $10, and the credit card stays
        // selected.
        type(R.id.gratuityFixedTip, "15");
        tap(R.id.actionbar_right_btn);
        JsonObject c = serverCart();
        assertEquals(10.0, c.get("use_waiterbucks_amount").getAsDouble(), 0.001);
        assertEquals(money(c, "balance"), text(R.id.checkoutTotalTv));
        assertTrue(shown(R.id.checkoutBtnPaymentMethod));
        assertTrue(text(R.id.checkoutSelectedPaymentMethod).startsWith("Credit Card: Visa"));
        assertTrue(shown(R.id.checkoutSelectedPaymentMethod));

        ((CheckBox) view(R.id.checkoutUseWaiterBucksCheck)).setChecked(false);
        settle();
        c = serverCart();
        assertTrue(!c.get("use_waiterbucks").getAsBoolean());
        assertEquals(money(c, "total"), text(R.id.checkoutTotalTv));

        ((CheckBox) view(R.id.checkoutUseWaiterBucksCheck)).setChecked(true);
        settle();
        tap(R.id.checkoutWaiterbucksAmountContainer);
        // After asking for $30, the payment method button is hidden. Submitting records Cash,
        // spends the $10, and leaves a balance of 0.
        type(R.id.gratuityFixedTip, "30");
        tap(R.id.actionbar_right_btn);
        assertTrue(!shown(R.id.checkoutBtnPaymentMethod));
        submit();
        c = serverCart();
        assertEquals("Cash", c.get("payment_type").getAsString());
        assertEquals(10.0, c.get("use_waiterbucks_amount").getAsDouble(), 0.001);
        assertEquals(0.0, api("GET", "me", "", token).get("waiterbucks_balance").getAsDouble(), 0.001);
    }

    @Test
    public void aRefusedDeliveryTimeLeavesTheCartsTime() throws Exception {
        checkout();
        String shown = text(R.id.checkoutDeliveryAt);
        tap(R.id.checkoutBtnDeliveryAt);
        Calendar past = Calendar.getInstance();
        // A time two hours in the past is refused: the server value stays 0 and the label keeps
        // its earlier text.
        past.add(Calendar.HOUR_OF_DAY, -2);
        pickLater(past);
        tap(R.id.actionbar_right_btn);
        assertEquals(0, serverCart().get("delivery_requested_at").getAsLong());
        assertEquals(shown, text(R.id.checkoutDeliveryAt));
    }
}
