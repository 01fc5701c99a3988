/*
 * Drives the checkout screen for one cart: it shows the total, delivery time, address, comments
 * and payment method, lets the user change each one, and submits the order. The cart, restaurant,
 * address and user arrive as arguments through newInstance. loadCartData fills the views on
 * creation. On each resume, one of three flags picks the server update to run after the user
 * returns from a chooser screen; with no flag set, the user profile is refreshed, which reloads
 * the cart views. WaiterBucks handling can select Cash and hide the payment button when the
 * balance covers the total, and mSetCashAutomatically records that choice so it can be undone
 * later. Submitting asks for confirmation, checks the address and payment method, builds API
 * parameters and runs a checkout task; on success it clears the saved cart, sends an analytics
 * transaction and opens the confirmation.
 */
package com.pelleza.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.fragments.base.TimePickerFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.City;
import com.pelleza.android.model.CorporateAccount;
import com.pelleza.android.model.CreditCard;
import com.pelleza.android.model.PostalCode;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service;
import com.pelleza.android.model.UserProfile;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.CheckoutCartAction;
import com.pelleza.android.services.actions.MeAction;
import com.pelleza.android.services.responses.CreateCartResult;
import com.pelleza.android.services.responses.GetCartResult;
import com.pelleza.android.services.responses.GetCorporateAccountsResult;
import com.pelleza.android.services.responses.GetCreditCardsResult;
import com.pelleza.android.services.responses.MeResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Handles its own button clicks in onClick; any id not matched there is passed to the base class
 * handler.
 */
public class CheckoutFragment extends BaseFragment implements android.view.View.OnClickListener {

    /**
     * Bound in onCreateView. The three billing fields are shown only for delivery restaurants and
     * are read as text when the order is submitted.
     */
    private TextView vDeliveryAt;
    private TextView vDeliveryTo;
    private TextView vDeliveryComments;
    private EditText vBillingNotes;
    private EditText vBillingCode;
    private EditText vBillingCodeDesc;

    /**
     * The log tag is the runtime simple class name, so a subclass logs under its own name.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Request code given to the payment option chooser. A RESULT_OK that comes back with this code
     * switches the method to Cash and drops the promotion code.
     */
    private static final int REQUEST_QUIT_PROMOTION = 1;
    /**
     * Shared static formatter in the US locale: full day name, short month, day of month, then
     * 12-hour time with an AM/PM marker. Every instance of the fragment uses it.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM d h:mm a", Locale.US);
    /**
     * Checkout submission task. It is created on each submit attempt and cancelled together with
     * mUserTask in onDestroyView.
     */
    private ServiceTask mTask;
    private ServiceTask mUserTask;

    /**
     * Id of the chosen corporate account, or null until one is matched from the cart or picked by
     * the user. Checkout sends it as the corporate account id parameter.
     */
    private Long mCorporateAccount = null;

    /**
     * Holds a payment type string such as "Credit Card", "Corporate Account", "Cash" or "Check",
     * or whatever the option chooser returns. Null means nothing is chosen, and checkout refuses
     * to submit in that case.
     */
    protected String mSelectedPaymentMethod;
    /**
     * Card whose details are shown and sent when the method is "Credit Card". It is set either by
     * matching the cart's card label or by the card chooser.
     */
    private CreditCard mSelectedCard = null;

    /**
     * True until the first loadCartData pass ends. While it is true, WaiterBucks default to on,
     * the use flag is pushed to the server, and the payment method is restored from the cart.
     */
    private boolean firstTime = true;
    /**
     * Records that Cash was chosen by the WaiterBucks logic and not by the user. When WaiterBucks
     * stop covering the total, this flag makes that Cash go back to null instead of remaining as
     * the user's choice.
     */
    private boolean mSetCashAutomatically = false;
    /**
     * Set when the address chooser is opened and cleared by onResume, which then sends the latest
     * used address to the server.
     */
    private boolean updateCartAddressOnResume = false;

    /**
     * Set when the delivery time chooser is opened and cleared by onResume, which then decides
     * whether the new time must be sent.
     */
    private boolean updateCartDeliveryTimeOnResume = false;
    /**
     * Set when the payment chooser is opened. onResume only redraws the payment method for it and
     * makes no request.
     */
    private boolean mReloadPaymentMethod = false;
    private TextView vCheckoutTotalTitle;
    private TextView vCheckoutTitle;
    /**
     * Checkout time saved just before the time chooser opens. If the server update fails, it is
     * put back on the cart.
     */
    private Calendar previousCheckoutTime = null;
    /**
     * Becomes true after the server accepts a new address. A recreated view then loads the latest
     * used address instead of the argument address.
     */
    private boolean mAddressSelected = false;
    private boolean isPromoCode = false;
    private TextView vTotalDelivery;
    /**
     * Bound to the same view id as the delivery-to button, so hiding it for takeout hides that
     * row.
     */
    private View vCheckoutBtn;
    private  boolean isWddOrder = false;

    /**
     * Packs the arguments under the keys "tab", "cart", "resto", "address" and "userProfile". When
     * no address is given, one is built from the cart's delivery fields, and that can still be
     * null.
     */
    public static CheckoutFragment newInstance(int tab, Cart item, Restaurant resto, Address address, UserProfile user) {
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        args.putSerializable("cart", item);
        args.putSerializable("resto", resto);
        args.putSerializable("address", address == null ? setAddressFromCart(address, item) : address);
        args.putSerializable("userProfile", user);

        CheckoutFragment f = new CheckoutFragment();
        f.setArguments(args);

        return f;
    }

    /**
     * Builds a fresh Address from the cart's delivery address, city and postal code. It returns
     * null when the cart lacks any of them; the address argument is not read.
     */
    private static Address setAddressFromCart(Address address, Cart item) {
        Address address1 = new Address();
        address1.city = new City();
        address1.postal_code = new PostalCode();
        // All three cart fields must be non-null. For example, a cart with an address and a city
        // but no postal code gives null, not a partial address.
        if (item != null && item.delivery_address != null && item.delivery_city != null && item.delivery_postal_code != null ) {
            address1.address1 = item.delivery_address;
            address1.city.name = item.delivery_city;
            address1.postal_code.name = item.delivery_postal_code;
        }
        else {
            address1 = null;
        }
        return address1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_checkout, container, false);
        // Each wired button routes to this fragment's onClick.
        view.findViewById(R.id.checkoutBtnSubmitOrder).setOnClickListener(this);
        view.findViewById(R.id.checkoutBtnPaymentMethod).setOnClickListener(this);
        view.findViewById(R.id.checkoutBtnDeliveryComments).setOnClickListener(this);
        view.findViewById(R.id.checkoutBtnDeliveryAt).setOnClickListener(this);
        view.findViewById(R.id.checkoutBtnTo).setOnClickListener(this);
        vTotalDelivery = (TextView) view.findViewById(R.id.checkoutTotalTv);
        vDeliveryAt = (TextView) view.findViewById(R.id.checkoutDeliveryAt);
        vDeliveryTo = (TextView) view.findViewById(R.id.checkoutDeliveryTo);
        vDeliveryComments = (TextView) view.findViewById(R.id.checkoutDeliveryComments);
        vBillingNotes = (EditText) view.findViewById(R.id.checkoutBillingNotes);
        vBillingCode = (EditText) view.findViewById(R.id.checkoutBillingCode);
        vBillingCodeDesc = (EditText) view.findViewById(R.id.checkoutBillingCodeDesc);
        vCheckoutTotalTitle = (TextView) view.findViewById(R.id.checkoutTotalTitle);
        vCheckoutTitle = (TextView) view.findViewById(R.id.checkoutTitle);
        vCheckoutBtn = view.findViewById(R.id.checkoutBtnTo);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(tag, "onActivityCreated");
        // On first creation no address has been confirmed, so the argument address is shown. After
        // an address update succeeds, the latest used address is shown instead.
        if(mAddressSelected){
                loadCartData(getCart(), getLatestUsedAddresss());
        } else {
            loadCartData(getCart(), getAddress());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(tag, "onResume");
        // Exactly one branch runs per resume, in priority order: address update, then delivery
        // time, then payment redraw, and otherwise a profile refresh.
        if (updateCartAddressOnResume) {
            // Clears the flag before the request starts, so a later resume does not send the
            // address again.
            updateCartAddressOnResume = updateCartAddressOnResume ? false : true;
            TaskCallback<Result> cback = new TaskCallback<Result>() {
                @Override
                public void success(Context context, Result result) {
                    CreateCartResult res = (CreateCartResult) result;
                    // Only the first cart in the server's updated list is used. Its totals replace
                    // the local ones, and the profile refresh then redraws the screen.
                    Cart newCart = res.updated.carts.get(0);
                    Log.i(tag, "THe new cart is > "  + newCart);
                    updateCartTotals(newCart);
                    updateCartDeliveryAddress(newCart);
                    mAddressSelected = true;
                    doGetUserInfo();
                }

                @Override
                public void fail(Context context, Throwable caught) {
                    onFail(context, caught);
                    // When the address update fails, the stored "lastAddressAdd1" preference is
                    // removed.
                    SessionStore.removePreference(getActivity(), "lastAddressAdd1");
                }
            };
            updateCartDeliveryAddress(getCart(), cback, getLatestUsedAddresss());
        }
        else if (updateCartDeliveryTimeOnResume) {
            updateCartDeliveryTimeOnResume = updateCartDeliveryTimeOnResume ? false : true;
            // The time is sent only when it differs from the server's. For example, if the server
            // holds a requested time and the local checkoutTime is null or a different calendar,
            // an update is sent. If the server has none (0), an update is sent only when a local
            // time was chosen. If both match, nothing is sent.
            if(getCart().delivery_requested_at > 0){
                Calendar requstedDeliveryDate = AppUtils.convertUnixTimeStampToCalendar(getCart().delivery_requested_at);
                if(getCart().checkoutTime == null){
                    updateCartDeliveryTime();
                } else if(getCart().checkoutTime != null && !getCart().checkoutTime.equals(requstedDeliveryDate)){
                    updateCartDeliveryTime();
                }
            } else if(getCart().checkoutTime != null) {
                updateCartDeliveryTime();
            }
        }
        else if (mReloadPaymentMethod) {
            mReloadPaymentMethod = false;
            reloadPaymentMethod();
        }
        else {
            // Default path: the profile request's success handler reloads the cart views using the
            // latest used address.
            doGetUserInfo();
        }
    }

    /**
     * Sends the cart's checkoutTime to the server. On success it copies the new totals and
     * refreshes the profile, which redraws the screen. On failure it restores the time saved
     * before the chooser opened.
     */
    private void updateCartDeliveryTime() {
        TaskCallback<Result> cback = new TaskCallback<Result>() {
            @Override
            public void success(Context context, Result result) {
                CreateCartResult res = (CreateCartResult) result;
                Cart newCart = res.updated.carts.get(0);
                updateCartTotals(newCart);
                doGetUserInfo();
            }
            @Override
            public void fail(Context context, Throwable caught) {
                onFail(context, caught);
                getCart().checkoutTime = previousCheckoutTime;
            }
        };
        updateCartDelivery(getCart().id, cback, getCart().checkoutTime);
    }

    /**
     * Copies only the pricing and timing fields from the server cart. Local fields such as
     * checkoutTime, comments and payment type keep their values.
     */
    private void updateCartTotals(Cart newCart) {
        getCart().delivery = newCart.delivery;
        getCart().total = newCart.total;
        getCart().surcharge = newCart.surcharge;
        getCart().driver_support = newCart.driver_support;
        getCart().fuel_surcharge = newCart.fuel_surcharge;
        getCart().next_available = newCart.next_available;
        getCart().delivery_requested_at = newCart.delivery_requested_at;
    }

    private void updateCartDeliveryAddress(Cart newCart) {

    }

    /**
     * Fetches the current user with the stored access token. Names, email, phone, id and both
     * balances are saved to the session store, then the cart views are reloaded. loadCartData
     * later reads the WaiterBucks balance from the session store, so this call has to finish first
     * for the section to reflect the server.
     */
    private void doGetUserInfo() {
        String accessToken = SessionStore.getPreferenceValue(getActivity(), "accessToken");
        WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
        dialog.setMessage("Loading");
        mUserTask = new ServiceTask(getActivity(), dialog, new MeAction(getActivity(), accessToken));
        mUserTask.setCallback(new TaskCallback<Result>() {

            @Override
            public void fail(Context context, Throwable caught) {
                onFail(context, caught);
            }

            @Override
            public void success(Context context, Result result) {
                MeResult res = (MeResult) result;
                Log.i(tag, "Got the user response: " + res.toString());
                SessionStore.savePreferenceValue(getActivity(), "userId", String.valueOf(res.getUserId()));
                SessionStore.savePreferenceValue(getActivity(), "firstName", res.getFirstName());
                SessionStore.savePreferenceValue(getActivity(), "lastName", res.getLastName());
                SessionStore.savePreferenceValue(getActivity(), "username", res.getUsername());
                SessionStore.savePreferenceValue(getActivity(), "email", res.getEmail());
                SessionStore.savePreferenceValue(getActivity(), "userPhone", res.getPhone());
                Log.i(tag, "The waiterbucks balance is " + res.getWaiterbucks_balance());
                // The balances are narrowed to float for the session store and read back as
                // double, so cents can drift in the last digits.
                SessionStore.setFloatPreferenceValue(getActivity(), "waiterbucksBalance", (float) res
                        .getWaiterbucks_balance());
                SessionStore.setFloatPreferenceValue(getActivity(), "waiterpoints", (float) res
                        .getWaiterpoints_balance());
                loadCartData(getCart(), getLatestUsedAddresss());
            }
        });
        mUserTask.execute();
    }

    /**
     * Redraws the whole checkout screen from the cart and the given address. It also decides
     * whether WaiterBucks apply and restores the payment method on the first pass; the last step
     * always leads to reloadPaymentMethod, directly or through a callback.
     */
    private void loadCartData(final Cart cart, Address add) {
        Log.v(tag, "Reloading cart data...");

        cart.setResto(getRestaurant());
        // Shows the balance when a promo code or WaiterBucks reduce the amount, and the full total
        // otherwise. For example, total 30 and balance 20 with a promo code shows the balance
        // figure.
        if(cart.isPromoCode() || cart.use_waiterbucks){
            Log.d(tag, "cart balance set to delivery total " + getCart().balance);
            vTotalDelivery.setText("$" + formatPrice(cart.balance));
        }
        else {
            vTotalDelivery.setText("$" + formatPrice(cart.total));
        }

        // Any service_type other than delivery is treated as takeout, which hides the billing
        // fields and the delivery-to row.
        if (Service.ServiceType.delivery.toString().equals(getRestaurant().service_type)) {
            vCheckoutTitle.setText("Delivery");
            vCheckoutTotalTitle.setText("Delivery Total");
            vBillingNotes.setVisibility(View.VISIBLE);
            vBillingCode.setVisibility(View.VISIBLE);
            vBillingCodeDesc.setVisibility(View.VISIBLE);
            vCheckoutBtn.setVisibility(View.VISIBLE);
        }
        else {
            vCheckoutTitle.setText("TakeOut");
            vCheckoutTotalTitle.setText("Takeout Total");
            vBillingNotes.setVisibility(View.GONE);
            vBillingCode.setVisibility(View.GONE);
            vBillingCodeDesc.setVisibility(View.GONE);
            vCheckoutBtn.setVisibility(View.GONE);
        }

        // An explicitly chosen checkout time wins; otherwise the cart's estimated delivery date is
        // shown.
        if (cart.checkoutTime != null) {
            vDeliveryAt.setText(dateFormat.format(cart.checkoutTime.getTime()));
        }
        else {
            Log.i(tag, "The estimated delivery time is: " + TimePickerFragment.isoDateFormat.format(cart.getEstimatedDeliveryDate().getTime()));
            // setCalendar changes the calendar of the static formatter, and that stays in effect
            // for every later format call, including the checkoutTime branch above.
            dateFormat.setCalendar(cart.getEstimatedDeliveryDate());
            vDeliveryAt.setText(dateFormat.format(cart.getEstimatedDeliveryDate().getTime()));
        }

        // A null address leaves the delivery-to text as it was.
        if (add != null) {
            vDeliveryTo.setText(add.address1);
        }

        if (cart.food_comments != null ) {
            vDeliveryComments.setText(cart.food_comments);
            vDeliveryComments.setVisibility(View.VISIBLE);
        } else {
            vDeliveryComments.setVisibility(View.GONE);
        }

        // WaiterBucks apply only when the stored balance is above zero and the restaurant biller
        // is "waiter". Otherwise the use flag is forced off and the whole section is hidden.
        double waiterBucksBalance = SessionStore.getFloatPreferenceValue(getActivity(), "waiterbucksBalance");
        Log.i(tag, "Restaurant biller :"+getRestaurant().biller);
        final CheckBox useWaiterbucksCb = (CheckBox) getView().findViewById(R.id.checkoutUseWaiterBucksCheck);
        if (waiterBucksBalance > 0 && "waiter".equals((getRestaurant().biller))) {
            // Only the first load turns WaiterBucks on by default; later loads keep whatever the
            // cart or checkbox set.
            if(firstTime){
                cart.use_waiterbucks = true;
            }
            Log.w(tag, "The waiterbucks check is " + useWaiterbucksCb.isChecked());

            if( cart.use_waiterbucks){
                // When total and balance differ, the server's WaiterBucks state is fetched and the
                // use flag, balance and total are copied into the cart. The callback does not
                // redraw any view.
                if(cart.total != cart.balance){
                    super.getCartWaiterBucks(cart, new TaskCallback<Result>() {
                        @Override
                        public void fail(Context context, Throwable caught) {
                            Log.e(tag, "Error in get cart waiterBucks ", caught);
                        }

                        @Override
                        public void success(Context context, Result result) {
                            GetCartResult res = (GetCartResult) result;
                            Cart newCart = res.updated.carts.get(0);
                            cart.use_waiterbucks = newCart.use_waiterbucks;
                            cart.balance = newCart.balance;
                            cart.total = newCart.total;
                            Log.d(tag, " Cart use waiter buks amount " + cart.waiterBucksAmount);
                        }
                    });
                }
            } else {
                getView().findViewById(R.id.checkoutWaiterbucksAmountContainer).setVisibility(View.GONE);
            }
                // Runs whether or not WaiterBucks are in use, so the checkbox listener and the
                // balance text are always set up.
                initWaiterbucksPayment(cart, waiterBucksBalance, useWaiterbucksCb);
        } else {
            cart.use_waiterbucks = false;
            getView().findViewById(R.id.checkoutWaiterBucksContainer).setVisibility(View.GONE);
        }

        // On the first load, the payment method is taken from cart.payment_type. Card and
        // corporate types need a server lookup to find the matching card or account id.
        if(firstTime){
            Log.i(tag, "Running first time code");
            firstTime = false;
            //////////////////////////////////////////////////////////
            // If you are checking out from a previous screen, this should be selected
            if ("Credit Card".equals(cart.payment_type) && cart.credit_card != null) {
                TaskCallback<Result> cback = new TaskCallback<Result>() {
                    @Override
                    public void success(Context context, Result result) {
                        GetCreditCardsResult creditCardsResult = (GetCreditCardsResult) result;
                        if (creditCardsResult.updated != null) {
                            List<CreditCard> cards = creditCardsResult.updated.creditCards;
                            // Matches on the card label. If several match, the last one wins; if
                            // none match, no card or method is selected.
                            for (CreditCard cc : cards) {
                                if (cart.credit_card.equals(cc.label)) {
                                    mSelectedCard = cc;
                                    mSelectedPaymentMethod = "Credit Card";
                                }
                            }
                        }
                        else {
                            Log.w(tag, "Credit card not found");
                        }
                        // Runs after the asynchronous card lookup so the matched card appears once
                        // the response arrives.
                        reloadPaymentMethod();
                    }

                    @Override
                    public void fail(Context context, Throwable caught) {
                        mSelectedPaymentMethod = null;
                        onFail(context, caught);
                    }
                };
                doGetCreditCards(cback);
            }
            //////////////////////////////////////////////////////////
            // If you are checking out from a previous screen, this should be selected
            else if ("Corporate Account".equals(cart.payment_type)) {
                Log.v(tag, "The payment type is corp account");
                mSelectedPaymentMethod = "Corporate Account";
                TaskCallback<Result> cback = new TaskCallback<Result>() {
                    @Override
                    public void success(Context context, Result result) {
                        GetCorporateAccountsResult corporateAccountsResult = (GetCorporateAccountsResult) result;
                        if (corporateAccountsResult.results != null) {
                            List<CorporateAccount> accounts = corporateAccountsResult.results;
                            for (CorporateAccount cc : accounts) {
                                // Matches the account by its number against the cart's
                                // corporate_account value and keeps that account's id for
                                // checkout.
                                if (cc.number.equals(cart.corporate_account)) {
                                    mCorporateAccount = cc.id;
                                }
                            }
                        }
                        else {
                            Log.w(tag, "Corp account not found");
                        }
                        reloadPaymentMethod();
                    }

                    @Override
                    public void fail(Context context, Throwable caught) {
                        mSelectedPaymentMethod = null;
                        onFail(context, caught);
                    }
                };
                doGetCorporateAccounts(cback);
            }
            //////////////////////////////////////////////////////////
            // If you are checking out from a previous screen, this should be selected
            else if ("Cash".equals(cart.payment_type)) {
                Log.v(tag, "The payment type is cash");
                mSelectedPaymentMethod = "Cash";
            }
            else if ("Check".equals(cart.payment_type)) {
                mSelectedPaymentMethod = "Check";
            }
            // The "Credit Card" method is set only inside the asynchronous callback. So unless the
            // method already reads "Credit Card", the display also reloads now, and the card
            // callback reloads it again later.
            if(!"Credit Card".equals(mSelectedPaymentMethod)){
                reloadPaymentMethod();
            }
            //////////////////////////////////////////////////////////
        }
        else {
            // Later loads only redraw the payment method from the current selection.
            reloadPaymentMethod();
        }
    }

    /**
     * Shows the WaiterBucks section and its balance, then builds one callback shared by the
     * first-load update and every checkbox toggle. That callback stores the server balance and
     * decides Cash automatically. When a specific amount is set, that amount is compared with the
     * total; when the amount is 0, the whole balance is compared. For example, balance 50 against
     * total 40 with amount 0 sets Cash and hides the payment button. A later total above the
     * balance shows the button again and clears the Cash that was set automatically.
     */
    private void initWaiterbucksPayment(final Cart cart, double waiterBucksBalance, final CheckBox useWaiterbucksCb) {
        getView().findViewById(R.id.checkoutWaiterBucksContainer).setVisibility(View.VISIBLE);
        final TextView waiterbucksUsed = (TextView) getView().findViewById(R.id.checkoutWaiterBucksUsed);
        TextView waiterbucksBalance = (TextView) getView().findViewById(R.id.checkoutWaiterbucksBlanace);
        waiterbucksBalance.setText("WaiterBucks balance: " + formatPrice(waiterBucksBalance));
        final View paymentBtn = getView().findViewById(R.id.checkoutBtnPaymentMethod);
        Log.d(tag, "cart data ---->>> " + cart.use_waiterbucks + " wa " + getCart().waiterBucksAmount);
        TaskCallback<Result> cback = new TaskCallback<Result>() {
            @Override
            public void fail(Context context, Throwable caught) {
                onFail(context, caught);
            }

            @Override
            public void success(Context context, Result result) {
                Log.i(tag, "cart updated");
                cart.balance = ((CreateCartResult) result).updated.carts.get(0).balance;
                // Shows the server balance while WaiterBucks are used, and the full total
                // otherwise.
                vTotalDelivery.setText("$" + formatPrice(cart.use_waiterbucks ? cart.balance : cart.total));
                if (cart.use_waiterbucks) {
                    if (cart.waiterBucksAmount > 0) {
                        if (cart.waiterBucksAmount > cart.total) {
                            mSelectedPaymentMethod = "Cash";
                            paymentBtn.setVisibility(View.GONE);
                            mSetCashAutomatically = true;
                        }
                        else {
                            paymentBtn.setVisibility(View.VISIBLE);
                            if (mSetCashAutomatically) {
                                mSelectedPaymentMethod = null;
                                mSetCashAutomatically = false;
                            }
                            reloadPaymentMethod();
                        }
                    }else {
                        if (waiterBucksBalance > cart.total) {
                            mSelectedPaymentMethod = "Cash";
                            paymentBtn.setVisibility(View.GONE);
                            mSetCashAutomatically = true;
                        }
                        else {
                            paymentBtn.setVisibility(View.VISIBLE);
                            if (mSetCashAutomatically) {
                                mSelectedPaymentMethod = null;
                                mSetCashAutomatically = false;
                            }
                            reloadPaymentMethod();
                        }
                    }
                }
                else {
                    paymentBtn.setVisibility(View.VISIBLE);
                    if (mSetCashAutomatically) {

                        mSelectedPaymentMethod = null;
                        mSetCashAutomatically = false;
                    }
                    reloadPaymentMethod();
                }
            }
        };
        // Only the first load pushes the use flag to the server. Later loads depend on the
        // checkbox listener to send changes.
        if (firstTime) {
            Log.d(tag, "Its first time = true update waiterbucks>>>");
            updateCartWaiterBucks(cart, cart.use_waiterbucks, waiterBucksBalance, cback);
        }
        // Applies the labels and the Cash rule at once from the current cart values, before any
        // server reply. The shared callback then corrects them.
        setWaiterBucksSettings(cart, waiterBucksBalance, useWaiterbucksCb, waiterbucksUsed, paymentBtn);

        // The listener is replaced on every reload.
        useWaiterbucksCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle updates the cart flag and sends it to the server. The total shown
                // right away is the old balance or total, and the callback overwrites it with the
                // server balance.
                if (isChecked) {
                    getView().findViewById(R.id.checkoutApplyWaiterbucksContainer).setBackgroundResource(R.drawable.btn_menu_top);
                    getView().findViewById(R.id.checkoutWaiterbucksAmountContainer).setVisibility(View.VISIBLE);
                    cart.use_waiterbucks = true;
                    updateCartWaiterBucks(cart, cart.use_waiterbucks, waiterBucksBalance, cback);
                    vTotalDelivery.setText("$"+formatPrice(cart.balance));
                }
                else {
                    getView().findViewById(R.id.checkoutApplyWaiterbucksContainer).setBackgroundResource(R.drawable.btn_menu);
                    getView().findViewById(R.id.checkoutWaiterbucksAmountContainer).setVisibility(View.GONE);
                    cart.use_waiterbucks = false;
                    updateCartWaiterBucks(cart, cart.use_waiterbucks, waiterBucksBalance, cback);
                    vTotalDelivery.setText("$"+formatPrice(cart.total));
                }
            }
        });

        // Tapping the amount row opens the WaiterBucks screen for this cart on the current tab.
        getView().findViewById(R.id.checkoutWaiterbucksAmountContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToWaiterbucks(getTab(), cart);
            }
        });
    }

    /**
     * Sets the amount label, the shown total and the Cash rule from local values only. An amount
     * above 0 shows that amount at 14sp, and Cash is forced when the amount exceeds the total. An
     * amount of 0 means the maximum is used: the label is smaller, and a balance above the total
     * shows zero and forces Cash. A negative amount matches neither branch, so those views keep
     * their state.
     */
    private void setWaiterBucksSettings(final Cart cart, double waiterBucksBalance, CheckBox useWaiterbucksCb, TextView waiterbucksUsed, View paymentBtn) {
        if (cart.use_waiterbucks) {
            if (cart.waiterBucksAmount > 0) {
                waiterbucksUsed.setText("$" + formatPrice(cart.waiterBucksAmount));
                waiterbucksUsed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                vTotalDelivery.setText("$" + formatPrice(getCart().balance));
                if (cart.waiterBucksAmount > cart.total) {
                    mSelectedPaymentMethod = "Cash";
                    paymentBtn.setVisibility(View.GONE);
                    mSetCashAutomatically = true;
                }
                else {
                    paymentBtn.setVisibility(View.VISIBLE);
                    if (mSetCashAutomatically) {
                        mSelectedPaymentMethod = null;
                        mSetCashAutomatically = false;
                    }
                }
            }
            else if (cart.waiterBucksAmount == 0.0) {
                Log.d(tag, "Text size waiter buk used " + waiterbucksUsed.getTextSize());
                Log.d(tag, "WaiterBucksAmount == 0 balance>> " + cart.balance);
                waiterbucksUsed.setText("Maximum will be used");
                waiterbucksUsed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                vTotalDelivery.setText("$" + formatPrice(cart.balance));
                Log.d(tag, "WaiterBucks balance >> " + waiterBucksBalance + " total " + cart.total);

                if (waiterBucksBalance > cart.total) {
                    Log.d(tag, "WaiterBucks balance more than totoal");
                    vTotalDelivery.setText("$" + formatPrice(0.0));
                    mSelectedPaymentMethod = "Cash";
                    paymentBtn.setVisibility(View.GONE);
                    mSetCashAutomatically = true;
                }
                else {
                    Log.d(tag, "WaiterBucks balance less than total");
                    // An exact match also shows zero but keeps the payment button visible, so a
                    // method must still be picked. For example, balance 25 against total 25.
                    if(waiterBucksBalance == cart.total){
                        vTotalDelivery.setText("$" + formatPrice(0.0));
                    }
                    paymentBtn.setVisibility(View.VISIBLE);
                    if (mSetCashAutomatically) {
                        Log.w(tag, "Unsetting the payment method to null");
                        mSelectedPaymentMethod = null;
                        mSetCashAutomatically = false;
                    }
                }
            }
        }
        else {
            // With WaiterBucks off, the user always chooses the payment method, so any Cash set
            // automatically is withdrawn.
            paymentBtn.setVisibility(View.VISIBLE);
            if (mSetCashAutomatically) {
                Log.w(tag, "Unsetting the payment method to null");
                mSelectedPaymentMethod = null;
                mSetCashAutomatically = false;
            }
        }
        waiterbucksUsed.refreshDrawableState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels both the profile and checkout tasks when the view is torn down.
        cancelWork(mUserTask, mTask);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        // The action bar right button is consumed here with no action.
        case R.id.actionbar_right_btn:
            break;

        case R.id.checkoutBtnDeliveryAt:
            // The flag and the saved time must be set before leaving, because onResume reads them
            // on return to decide whether to send the new time or restore the old one.
            updateCartDeliveryTimeOnResume = true;
            previousCheckoutTime = getCart().checkoutTime;
            goToDeliveryTime(getCart());
            break;

        case R.id.checkoutBtnTo:
            // The chooser gets the argument address; the address the user picks is read back in
            // onResume as the latest used address.
            updateCartAddressOnResume = true;
            goToDeliveryAddress(getAddress());
            break;
            
        case R.id.checkoutBtnDeliveryComments:
            goToSpecialInstructions(2, getCart());
            break;

        case R.id.checkoutBtnPaymentMethod:
            // Handles the option picked in the chooser. Card and account picks open a second
            // chooser whose callback only stores the selection; the display refreshes through
            // mReloadPaymentMethod on resume.
            final OptionChooserFragment.OnItemSelected onFilterSelected = new OptionChooserFragment.OnItemSelected() {

                @Override
                public void onSelected(final String selected) {
                    Log.d(tag, "On selected payment method with "+ selected + " wdd " + getRestaurant().isWddOrder() + " deliverer " + getRestaurant().deliverer);
                    if("Credit Card".equals(selected)){
                        CreditCardsFragment.OnCreditCardSelected cback = new CreditCardsFragment.OnCreditCardSelected() {
                            @Override
                            public void onCreditCardSelected(CreditCard card) {
                                mSelectedCard = card;
                                mSelectedPaymentMethod = selected;
                                Log.i(tag, "Credit card selected: " + mSelectedPaymentMethod + " card: " + card.label);
                            }
                        };
                        goToCreditCards(2, cback, getRestaurant());
                    }
                    else if ("Corporate Account".equals(selected)){
                        CorporateAccountsFragment.OnAccountSelected cback = new CorporateAccountsFragment.OnAccountSelected() {
                            @Override
                            public void onAccountSelected(CorporateAccount account) {
                                mCorporateAccount = account.id;
                                mSelectedPaymentMethod = selected;
                            }
                        };
                        goToCorporateAccounts(getTab(), cback);
                    }
                    else if("Cash".equals(selected) && getCart().isPromoCode() && !getRestaurant().isWddOrder() && !getRestaurant().isWaiterBiller()){
                        mSelectedPaymentMethod = null;
                        reloadPaymentMethod();
                    }
                    else {
                        mSelectedPaymentMethod = selected;
                        reloadPaymentMethod();
                    }
                }
            };
            List<String> paymentMthods = getRestaurant().payment_types;
            // Clears any earlier "Please select a payment method" error left by a failed submit.
            final TextView prevError = (TextView)getView().findViewById(R.id.previous_name);
            prevError.setError(null);
            mReloadPaymentMethod = true;
            // This fragment and REQUEST_QUIT_PROMOTION go to the chooser, so its result comes back
            // through onActivityResult.
            goToOptionChooser("Payment Options", paymentMthods, onFilterSelected, this, REQUEST_QUIT_PROMOTION);
            break;

        case R.id.checkoutBtnSubmitOrder:
            // Checkout runs only after the user confirms the dialog.
            showConfimationDialog(getActivity(), "Submit order", "Are you sure you want to submit this order?", new ConfirmationCallback() {

                @Override
                public void onConfirm() {
                    doCheckoutCart();
                }
            });
            
            break;
            
        default:
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK carrying the quit promotion code is acted on. It switches to Cash,
        // removes the promo code, shows the full total, and redraws. All other results are
        // ignored.
        if(resultCode == Activity.RESULT_OK){
            switch(requestCode){
            case REQUEST_QUIT_PROMOTION:
                mSelectedPaymentMethod = "Cash";
                quitPromotionCode();
                updateDeliveryTotal(getCart().total);
                reloadPaymentMethod();
                break;
            }
        }
    }

    private void updateDeliveryTotal(double price) {
        vTotalDelivery.setText("$"+formatPrice(price));
        vTotalDelivery.refreshDrawableState();
    }

    /**
     * Reads the promo state from the cart and shows the current payment method. Any exception,
     * such as a missing view after detach, is logged and swallowed.
     */
    private void reloadPaymentMethod() {
        try {
            Log.i(tag, "Reloading payment method with payment method " + mSelectedPaymentMethod);
            if( getCart() != null) {
                isPromoCode = getCart().isPromoCode();
            }

            // Cash with a promo code shows the cart balance as the total before the method name.
            if("Cash".equals(mSelectedPaymentMethod) && isPromoCode ){
                if(isPromoCode || getCart().use_waiterbucks ) {
                    Log.d(tag, "use waiter buck reload payment balance " + getCart().balance);
                    vTotalDelivery.setText("$" + formatPrice(getCart().balance));
                }else {
                    vTotalDelivery.setText("$" + formatPrice(getCart().total));
                }
                vTotalDelivery.refreshDrawableState();
                updatePaymentTypeText(mSelectedPaymentMethod);
            }
            else if ("Credit Card".equals(mSelectedPaymentMethod)) {
                setCreditCardPaymentMethod(mSelectedCard);
            }
            else {
                updatePaymentTypeText(mSelectedPaymentMethod);
            }
        }
        catch (Exception e) {
            Log.e(tag, "Caught exception while reloading payment method: "+e.getMessage());
        }
    }

    /**
     * The row is shown only for text longer than one character; null, empty or one-character text
     * hides it.
     */
    private void updatePaymentTypeText(String selected) {
        TextView tv = (TextView)getView().findViewById(R.id.checkoutSelectedPaymentMethod);
        Log.d(tag, "payment option selected >>>>>>>>>> " + selected);
        if (selected != null && selected.length() > 1) {
            tv.setText(selected);
            tv.setVisibility(View.VISIBLE);
        }
        else {
            tv.setVisibility(View.GONE);
        }
        tv.refreshDrawableState();
    }

    /**
     * Forces the method to "Credit Card" even when the card is null. In that case the description
     * is null and the row is hidden. The text takes the form type, "ending in" last4, "expires"
     * month/year.
     */
    private void setCreditCardPaymentMethod(CreditCard cc) {
        mSelectedPaymentMethod = "Credit Card";
        String desc = null;
        if (cc != null) {
            desc = "Credit Card: "
                    + cc.type + " ending in " + cc.last4
                    + " expires " + cc.expiration_month + "/" + cc.expiration_year;
        }
        updatePaymentTypeText(desc);
    }

    @Override
    protected String getActionBarTitle() {
        return "Check Out";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }
    
    /**
     * The task and its callbacks are built first; validation below may return before the task
     * runs. On success the saved cart is removed for the current user, the purchase is tracked,
     * order_count is raised by one and the confirmation opens. On failure the payment method is
     * reset to null.
     */
    private void doCheckoutCart() {

        WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
        String accessToken = SessionStore.getPreferenceValue(getActivity(), "accessToken");
        mTask = new ServiceTask(getActivity(), dialog, new CheckoutCartAction(getActivity(), accessToken, String.valueOf(getCart().id)));
        mTask.setCallback(new TaskCallback<Result>() {

            @Override
            public void fail(Context context, Throwable caught) {
                onFail(context, caught);
                mSelectedPaymentMethod = null;
            }

            @Override
            public void success(Context context, Result result) {
                Log.i(tag, "Cart has been checked out, removing stuff");
                SessionStore.removeSavedCart(getActivity(), getCart(), AppUtils.getUserId(getActivity()));
                onPurchaseCompleted(getCart());
                int orderCount = SessionStore.getIntPreferenceValue(getActivity(), "order_count");
                SessionStore.setIntPreferenceValue(getActivity(), "order_count", ++orderCount);
                goToCheckoutConfirmation();
            }
        });

        ApiParam p1 = null,p2 = null;
        String nullStr = "";
        // Delivery orders need the shown address to match the latest used address1, or else the
        // argument address1; the first match supplies address1 and postal code. A blank text or no
        // match shows a toast and a field error and stops. Takeout orders skip this, and p1 and p2
        // stay null in the parameter list.
        if (Service.ServiceType.delivery.toString().equals(getRestaurant().service_type)) {
            if (vDeliveryTo != null && vDeliveryTo.getText() != null && vDeliveryTo.getText().toString().length() > 0) {
                if (getLatestUsedAddresss() != null && vDeliveryTo.getText().toString().equals(getLatestUsedAddresss().address1)) {
                    p1 = ApiParam.makeParam("address1", getLatestUsedAddresss().address1);
                    p2 = ApiParam.makeParam("postal_code", getLatestUsedAddresss().postal_code.name);
                }
                else if (getAddress() != null && vDeliveryTo.getText().toString().equals(getAddress().address1)) {
                    p1 = ApiParam.makeParam("address1", getAddress().address1);
                    p2 = ApiParam.makeParam("postal_code", getAddress().postal_code.name);
                }
                else {
                    p1 = ApiParam.makeParam("address1", nullStr);
                    p2 = ApiParam.makeParam("postal_code", nullStr);
                    showToast(getActivity(), "Please select a delivery address");
                    vDeliveryTo.setError("Please select a delivery address");
                    vDeliveryTo.requestFocus();
                    return;
                }
            }
            else {
                p1 = ApiParam.makeParam("address1", nullStr);
                p2 = ApiParam.makeParam("postal_code", nullStr);
                showToast(getActivity(), "Please select a delivery address");
                vDeliveryTo.setError("Please select a delivery address");
                vDeliveryTo.requestFocus();
                return;
            }
        }

        ApiParam p5 = ApiParam.makeParam(ApiParam.Key.billingComments, vBillingNotes.getText().toString());
        ApiParam p6 = ApiParam.makeParam(ApiParam.Key.billingCode, vBillingCode.getText().toString());
        ApiParam p7 = ApiParam.makeParam(ApiParam.Key.billingCodeDescription, vBillingCodeDesc.getText().toString());
        ApiParam p10 = ApiParam.makeParam(ApiParam.Key.foodComments, getCart().food_comments);
        ApiParam p12 = ApiParam.makeParam(ApiParam.Key.paymentType, mSelectedPaymentMethod);
        // When a time was chosen, it is rounded to five minutes and sent as a Unix timestamp;
        // otherwise null is sent.
        ApiParam p14 = ApiParam.makeParam("time", getCart().checkoutTime != null ? (Long) AppUtils.convertToUnixTimeStamp(AppUtils
                .roundDateToFiveMinutes(getCart().checkoutTime)) : null);
        ApiParam p15 = ApiParam.makeParam(ApiParam.Key.corporateAccountId, mCorporateAccount != null ? String.valueOf(mCorporateAccount) : null);
        ApiParam p30 = ApiParam.makeParam("phone", SessionStore.getPreferenceValue(getActivity(), "userPhone"));
        ApiParam pEmail = ApiParam.makeParam(ApiParam.Key.email, SessionStore.getPreferenceValue(getActivity(), "email"));


        // With no payment method the user is told and nothing is sent, so the task built above is
        // left unexecuted.
        if (mSelectedPaymentMethod == null) {
            showToast(getActivity(), "Please select a payment method");
            TextView prevError = (TextView)getView().findViewById(R.id.previous_name);
            prevError.setError("Please select a payment method");
        }
        else if ("Credit Card".equals(mSelectedPaymentMethod)) {
            Log.i(tag, "Paying with cc type: " + mSelectedCard.type);
            ApiParam p20 = ApiParam.makeParam(ApiParam.Key.creditCardId, Long.valueOf(mSelectedCard.id));
            ApiParam p27 = ApiParam.makeParam("first_name", mSelectedCard.first_name);
            ApiParam p28 = ApiParam.makeParam("last_name", mSelectedCard.last_name);
            ArrayList<ApiParam> params = new ArrayList<>();
            // WaiterBucks parameters go first for card payments and last for other methods.
            addWaiterbucksParams(params);
            params.addAll(Arrays.asList(p1, p2, p5, p6, p7, p10, p12, p14, p15, p20, p27, p28, p30, pEmail));
            ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
            mTask.execute(paramsArray);
        }
        else {
            ApiParam p27 = ApiParam.makeParam("first_name", SessionStore.getPreferenceValue(getActivity(), "firstName"));
            ApiParam p28 = ApiParam.makeParam("last_name", SessionStore.getPreferenceValue(getActivity(), "lastName"));
            if ("Corporate Account".equals(mSelectedPaymentMethod)) {
                // Corporate Account orders send the account id twice: once as a string through p15
                // and once as the raw Long through p35.
                ApiParam p35 = ApiParam.makeParam(ApiParam.Key.corporateAccountId, mCorporateAccount);
                ArrayList<ApiParam> params = new ArrayList<>();
                params.addAll(Arrays.asList(p1, p2, p5, p6, p7, p10, p12, p14, p15, p27, p28, p30, p35, pEmail));
                addWaiterbucksParams(params);
                ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
                mTask.execute(paramsArray);
            }
            else {
                ArrayList<ApiParam> params = new ArrayList<>();
                params.addAll(Arrays.asList(p1, p2, p5, p6, p7, p10, p12, p14, p15, p27, p28, p30, pEmail));
                addWaiterbucksParams(params);
                ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
                mTask.execute(paramsArray);
            }
        }
    }

    /**
     * When WaiterBucks are used, it adds the flag and an amount; otherwise it adds only a false
     * flag. An amount of 0 means "use the maximum": the smaller of total and stored balance, so
     * total 30 with balance 12 sends 12, and total 8 with balance 12 sends 8. Any other amount is
     * sent unchanged.
     */
    private void addWaiterbucksParams(ArrayList<ApiParam> params) {
        if (getCart().use_waiterbucks) {
            double waiterBucksBalance = SessionStore.getFloatPreferenceValue(getActivity(), "waiterbucksBalance");
            ApiParam p100 = ApiParam.makeParam(ApiParam.Key.useWaiterbucks, Boolean.valueOf(true));
            double waiterBucksAmount = getCart().waiterBucksAmount;
            double amountToUse;
            if (getCart().waiterBucksAmount == 0.0) {
                if (getCart().total < waiterBucksBalance) {
                    amountToUse = getCart().total;
                }
                else {
                    amountToUse = waiterBucksBalance;
                }
            }
            else {
                amountToUse = getCart().waiterBucksAmount;
            }
            ApiParam p102 = ApiParam.makeParam(ApiParam.Key.waiterbucksAmount, Double.valueOf(amountToUse));
            params.add(p100);
            params.add(p102);
        }
        else {
            ApiParam p100 = ApiParam.makeParam(ApiParam.Key.useWaiterbucks, Boolean.valueOf(false));
            params.add(p100);
        }
    }

    /**
     * Reports the completed purchase to analytics as one transaction and one item, keyed by the
     * cart id. Revenue is the cart total and tax is the cart tax, with zero shipping and USD as
     * the currency.
     */
    public void onPurchaseCompleted(Cart cart) {
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        String affiliation = "NonWDD";
        String skuDelivery = "";
        // A "waiter" deliverer gives affiliation "WDD" and SKU suffix "WDD". A "restaurant"
        // deliverer keeps "NonWDD" with suffix "D". Any other deliverer has no suffix.
        if("waiter".equals(getRestaurant().deliverer)){
            affiliation = "WDD";
        	skuDelivery = "WDD";
        }else if("restaurant".equals(getRestaurant().deliverer)){
        	skuDelivery = "D";
        }
        easyTracker.send(MapBuilder.createTransaction(String.valueOf(cart.id), affiliation, // (String) transaction ID and
                                                                                  // affiliation
                cart.total, // (Double) order revenue (includes tax and
                                                     // shipping)
                cart.tax, // (Double) tax
                0.0, // (Double) total shipping
                "USD") // (String) currency code
                .build());
        try{
       getRestaurant().analyticsName.toUpperCase(Locale.US);
        // The SKU is the upper-cased analytics name plus the suffix; for example "Taco" with a
        // restaurant deliverer gives "TACOD". It is used as both SKU and product name, with
        // quantity 1.
        String formatedName = getRestaurant().analyticsName.toUpperCase(Locale.US);
        String productSKU = formatedName + skuDelivery;
        easyTracker.send(MapBuilder.createItem(String.valueOf(cart.id), // (String) transaction ID
                productSKU, // (String) product SKU/code
                productSKU, // (String) product name
                affiliation, // (String) category or variation
                cart.total, // (Double) product price
                1L, // quantity
                "USD") // (String) currency code
                .build());
        }catch(Exception e){
        	// A failure here, such as a null analytics name, is logged, and the transaction above
        	// has already been sent.
        	e.printStackTrace();
        	Log.e(tag, "Could not track e-commerce event because of exception");      	
        }
        
    }

    @Override
    protected String getAnalyticsName() {
        // Screen name reported to analytics for this fragment.
        return "Checkout Screen";
    }
}
