/*
 * Shows the receipt for a past order held in a Cart: the restaurant header and logo, the money
 * rows, a list of the ordered items with the user's notes and photos, and a reorder button.
 * newInstance stores the cart both in a field and in the arguments. onCreateView binds the views,
 * hides the rows that do not apply, builds the image fetcher and starts fetchItems;
 * onActivityCreated then fills in the text. When the cart has a menu id, fetchItems loads the
 * restaurant menu and copies item details, notes and photos onto the cart items through getItems.
 * Only after that does it set the list adapter, so the list stays empty until the load ends.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.tenda.android.R;
import com.pelleza.android.adapters.OrderReceiptReviewAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.model.Note;
import com.pelleza.android.model.Photo;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service;
import com.pelleza.android.services.actions.MenuAction;
import com.pelleza.android.services.responses.MenuResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.List;

public class OrderReceiptReviewsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    private final String tag = getClass().getSimpleName();

    // ============================================= //
    //                     TYPES
    // ============================================== //
    public static interface finishComment{
        public void returning();
    }

    public interface OnReOrderSelected{
        void onReorderSelected();
    }

    // ============================================== //
    //                   ATTRIBUTES
    // ============================================== //
    private ListView vItemList; // there will be a listView that will have the items

    public Cart      vCart;    // This will bring containted an ArrayList with the cartItems.

    private ImageView resto_logo;
    private TextView  restoName;
    private TextView  orderNumber;
    private TextView  orderDate;
    private TextView  subtotal;
    private TextView  tax;
    private TextView  total;
    private TextView  surcharge;
    private TextView  discount;
    private TextView  balance;
    private TextView  driverSupport;
    private TextView  delivery;
    private TextView  gratuity;
    private Button    reorder;


    private OnReOrderSelected mOnReorderSelected;


    /**
     * Created in getImageLogo during onCreateView and shared by the logo load and the item list
     * adapter.
     */
    private ImageFetcher mWorkerRestoItems;

    // ============================================= //
    //                CONSTRUCTOR
    // ============================================= //
    public static OrderReceiptReviewsFragment newInstance(Cart cart) {

        OrderReceiptReviewsFragment f = new OrderReceiptReviewsFragment();
        f.vCart      =  cart;
        // Kept in the arguments too, so a fragment the system recreates gets the cart back.
        Bundle args = new Bundle();
        args.putSerializable("cart", cart);
        f.setArguments(args);
        return f;
    }

    // ============================================= //
    //                 LISTENERS
    // ============================================= //


    public void setListener(OnReOrderSelected listener){
        mOnReorderSelected=listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates has a null vCart, because only the arguments survive;
        // getCart() is asked for it then. Most later steps read vCart without a null check.
        if (vCart == null)
            vCart = getCart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fgmt_order_receipt, container, false);

        orderNumber = (TextView) view.findViewById(R.id.order_id_dynamic_textView);
        restoName = (TextView) view.findViewById(R.id.restaurant_name_textView);
        orderDate = (TextView) view.findViewById(R.id.date_last_order_textView);
        subtotal = (TextView) view.findViewById(R.id.subtotal_dynamic_textView);
        tax = (TextView) view.findViewById(R.id.tax_dynamic_textView);
        driverSupport = (TextView) view.findViewById(R.id.drivsupp_dynamic_textView);
        delivery = (TextView) view.findViewById(R.id.delivery_dynamic_textView);
        gratuity = (TextView) view.findViewById(R.id.gratuity_dynamic_textView);
        discount = (TextView) view.findViewById(R.id.discount_dynamic_textView); // promo_amount
        balance = (TextView) view.findViewById(R.id.balance_dynamic_textView);
        surcharge = (TextView) view.findViewById(R.id.surcharge_dynamic_textView);
        total = (TextView) view.findViewById(R.id.total_dynamic_textView);
        resto_logo = (ImageView) view.findViewById(R.id.resto_item_img);

        vItemList = (ListView)view.findViewById(R.id.listView_previous_orders);
        reorder = (Button) view.findViewById(R.id.reorder_btn);
        TextView titleV = (TextView) view.findViewById(R.id.actionbar_title);
        titleV.setText("Order Receipt/Review");
        reorder.setOnClickListener(this);

        // isReplayable runs here, before fetchItems may zero the menu ids, so the button's
        // visibility reflects the ids the cart arrived with.
        if(!isReplayable())
            reorder.setVisibility(View.INVISIBLE);

        // Takeout orders lose the driver support, delivery and gratuity values along with their
        // labels.
        if(vCart.getResto().service_type.equals(Service.ServiceType.takeout)){
            driverSupport.setVisibility(View.GONE);
            view.findViewById(R.id.drivsupp_static_textView).setVisibility(View.GONE);
            delivery.setVisibility(View.GONE);
            view.findViewById(R.id.delivery_static_textView).setVisibility(View.GONE);
            gratuity.setVisibility(View.GONE);
            view.findViewById(R.id.gratuity_static_textView).setVisibility(View.GONE);
        }

        // A promo amount of zero or less hides both the discount and the balance rows with their
        // labels; onActivityCreated still sets their text.
        if(vCart.promo_amount <= 0) {
            view.findViewById(R.id.discount_static_textView).setVisibility(View.GONE);
            view.findViewById(R.id.balance_static_textView).setVisibility(View.GONE);
            discount.setVisibility(View.GONE);
            balance.setVisibility(View.GONE);
        }

        // Hidden here; onActivityCreated shows it again when the surcharge is positive, unless the
        // VCS check below hides every amount row.
        if(vCart.surcharge <= 0) {
            view.findViewById(R.id.surcharge_static_textView).setVisibility(View.GONE);
            surcharge.setVisibility(View.GONE);
        }

        // Uses the cart's own replayable field, not isReplayable(); with the vcs_enabled
        // preference on and that field false, every amount row and the reorder button are hidden.
        if(isCountVcs()&&!vCart.replayable){
            hideComponentsForVcsOrders(view);
        }

        vItemList.setOnItemClickListener(this);

        // getImageLogo must run before fetchItems, because initList hands mWorkerRestoItems to the
        // adapter. It must also run before onActivityCreated, which loads the logo through the
        // same fetcher.
        getImageLogo();
        fetchItems();

        return view;
    }

    /**
     * Returns false as soon as any cart item has a menu_item_id below 1, and returns true for a
     * null cart or an empty item list; for ids [12, 0], the second item makes it false.
     */
    public boolean isReplayable(){
        boolean isReplayable = true;
        if(vCart!=null){
            for(int i=0; i<vCart.getCartItems().size(); i++){
                if(vCart.getCartItems().get(i).menu_item_id < 1)
                    return false;
            }
        }
        return isReplayable;
    }

    /**
     * Hides every amount row and its label plus the reorder button, leaving only the header and
     * the item list visible.
     */
    public void hideComponentsForVcsOrders(View v){
        subtotal.setVisibility(View.GONE);
        v.findViewById(R.id.subtotal_static_textView).setVisibility(View.GONE);
        tax.setVisibility(View.GONE);
        v.findViewById(R.id.tax_static_textView).setVisibility(View.GONE);
        driverSupport.setVisibility(View.GONE);
        v.findViewById(R.id.drivsupp_static_textView).setVisibility(View.GONE);
        delivery.setVisibility(View.GONE);
        v.findViewById(R.id.delivery_static_textView).setVisibility(View.GONE);
        gratuity.setVisibility(View.GONE);
        v.findViewById(R.id.gratuity_static_textView).setVisibility(View.GONE);
        discount.setVisibility(View.GONE);
        v.findViewById(R.id.discount_static_textView).setVisibility(View.GONE);
        balance.setVisibility(View.GONE);
        v.findViewById(R.id.balance_static_textView).setVisibility(View.GONE);
        surcharge.setVisibility(View.GONE);
        v.findViewById(R.id.surcharge_static_textView).setVisibility(View.GONE);
        total.setVisibility(View.GONE);
        v.findViewById(R.id.total_static_textView).setVisibility(View.GONE);
        reorder.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any NullPointerException in this block is logged and ends the filling early, so the rows
        // after the failing line keep whatever text the layout gave them.
        try{
            // Setting the proper params to the corresponding UI items.
            Restaurant resto = vCart.getResto();
            orderNumber.setText("Order # "+vCart.id);
            restoName.setText(resto.name);
            orderDate.setText(AppUtils.getFormatedDate(vCart.getEstimatedDeliveryDate()));
            if(vCart != null && vCart.getResto() != null && vCart.getResto().logo_url != null) {
                if(mWorkerRestoItems == null) {
                    Log.e(tag, "the image worker is null");
                } else {
                    mWorkerRestoItems.loadImage(vCart.getResto().logo_url, resto_logo);
                }
            }
            
            // Amounts print with a dollar sign and two decimals, so 20.0 becomes "$20.00"; the
            // subtotal comes from getSubTotal rather than from a cart field.
            subtotal.setText(String.format("$%.2f", getSubTotal(vCart)));
            total.setText(String.format("$%.2f", vCart.total));
            tax.setText(String.format("$%.2f", vCart.tax));


            // Any service type other than delivery hides the driver support, delivery and gratuity
            // rows here as well, whatever onCreateView decided.
            if(resto.service_type.equals(Service.ServiceType.delivery.toString())){
                driverSupport.setText(String.format("$%.2f", vCart.driver_support));
                delivery.setText(String.format("$%.2f", vCart.delivery));
                gratuity.setText(String.format("$%.2f", vCart.tip));
            }else{
                View v = getView();
                driverSupport.setVisibility(View.GONE);
                delivery.setVisibility(View.GONE);
                gratuity.setVisibility(View.GONE);

                v.findViewById(R.id.delivery_static_textView).setVisibility(View.GONE);
                v.findViewById(R.id.gratuity_static_textView).setVisibility(View.GONE);
                v.findViewById(R.id.drivsupp_static_textView).setVisibility(View.GONE);
            }
            // Repeats the VCS test from onCreateView so that this step does not bring the
            // surcharge back on a receipt whose amounts are hidden.
            if(vCart.surcharge > 0 && !(isCountVcs()&&!vCart.replayable)) {
                surcharge.setVisibility(View.VISIBLE);
                surcharge.setText(String.format("$%.2f", vCart.surcharge));
            }
            // Discount and balance text is set even when onCreateView hid those rows; only their
            // visibility decides whether they show.
            discount.setText(String.format("$%.2f", vCart.promo_amount));
            balance.setText(String.format("$%.2f", vCart.balance));
        } catch(NullPointerException e){
            Log.d(tag,e.getLocalizedMessage());
        }
    }

    /**
     * Total minus tip, tax and delivery; driver support, surcharge and fuel surcharge are taken
     * off only when positive, leaving the food. Example: total 30.50, tip 3.00, tax 2.00,
     * delivery 4.00, driver support 1.00, surcharge 0, fuel surcharge 0.50 gives 20.00.
     */
    public float getSubTotal(Cart cart){
        float subtotal=(float) (cart.total-cart.tip-cart.tax-cart.delivery);
        if(cart.driver_support>0)
            subtotal-=cart.driver_support;
        if(cart.surcharge>0)
            subtotal-=cart.surcharge;
        if(cart.fuel_surcharge>0)
            subtotal-=cart.fuel_surcharge;
        return subtotal;
    }

    @Override
    public void onClick(View v) {
        // Only the reorder button is handled, and it passes 0 and the whole cart to
        // goToReplayOrder.
        switch(v.getId()){
            case R.id.reorder_btn:
                goToReplayOrder(0, vCart);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //TODO the list is not clickeable
    }

    /**
     * The adapter shows vCart's items using the shared image fetcher. When a comment changes, the
     * note screen opens through goToAddNoteFragment. Its no-argument onReorderSelected callback
     * reruns fetchItems so the list is rebuilt with fresh notes and photos, while the MenuItem
     * overload does nothing.
     */
    private void initList(){
        OrderReceiptReviewAdapter.CartItemListener listener = new OrderReceiptReviewAdapter.CartItemListener(){
            @Override
            public void onCommentsChanged(CartItem cartItem, int rating) {
                goToAddNoteFragment(cartItem, rating, new OnReorderSelected() {

                    @Override
                    public void onReorderSelected(MenuItem item) {

                    }

                    @Override
                    public void onReorderSelected() {
                        fetchItems();
                    }
                });

            }};

        OrderReceiptReviewAdapter vOrderReceiptReviewsAdapter = new OrderReceiptReviewAdapter(getActivity(), vCart.getCartItems(), mWorkerRestoItems, listener);
        vItemList.setAdapter(vOrderReceiptReviewsAdapter);
    }

    /**
     * With a menu id, the menu loads behind a "Loading" progress dialog and initList runs only on
     * success; a failure goes to onFail and leaves the list without an adapter. Without a menu id,
     * every positive menu_item_id is set to 0 and the list is shown at once.
     */
    private void fetchItems(){
        if(vCart.getMenuId()!=null) {
            WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
            dialog.setMessage("Loading");
            ServiceTask mTask = new ServiceTask(getActivity(), dialog, new MenuAction(getActivity(),vCart.getMenuId()));

            mTask.setCallback(new TaskCallback<Result>() {
                @Override
                public void success(Context context, Result result) {
                    Log.i(tag, "Got the menu list");
                    // Sections are merged into the cart items before the adapter is built, so the
                    // list shows the merged names, prices, notes and photos.
                    MenuResult res = (MenuResult)result;
                    // Populating UI components with data incoming from service.

                    getItems(res.getSections());
                    initList();
                }

                @Override
                public void fail(Context context, Throwable caught) {
                    onFail(getActivity(), caught);
                }

            });
            mTask.execute();
        } else {
            // Once the ids are zeroed, a later isReplayable() call returns false for any cart that
            // has items.
            for(int i=0; i<vCart.getCartItems().size(); i++){
                if(vCart.getCartItems().get(i).menu_item_id > 0)
                    vCart.getCartItems().get(i).menu_item_id=0;
            }
            initList();
        }
    }

    /**
     * Matches cart items to menu items by turning the cart item's menu_item_id into a string and
     * comparing it with the menu item's id, so 42 matches an item whose id is "42". Every section,
     * menu item and cart item is compared, so the cost grows with their product, and several cart
     * items can match one menu item.
     */
    public void getItems(List<MenuSection> sections){
        for(int i=0; i<sections.size(); i++){
            if(sections.get(i).getItems()!=null){
                for(int j=0; j<sections.get(i).getItems().size(); j++){
                    for(int k=0; k<vCart.getCartItems().size(); k++){
                        if(String.valueOf(vCart.getCartItems().get(k).menu_item_id).equals((sections.get(i).getItems().get(j)).getId())){

                            List<Note> notes = sections.get(i).getItems().get(j).getNotes();

                            // A match copies the name, description and formatted price and clears
                            // any earlier note and photo, so a rerun triggered from initList
                            // starts clean.
                            vCart.getCartItems().get(k).name = sections.get(i).getItems().get(j).getName();
                            vCart.getCartItems().get(k).description = sections.get(i).getItems().get(j).getDescription();
                            vCart.getCartItems().get(k).formatted_price = sections.get(i).getItems().get(j).getFormatted_price();
                            vCart.getCartItems().get(k).setNote(null);
                            vCart.getCartItems().get(k).setPhoto(null);

                            if(notes!=null){
                                for(int l=0; l<notes.size(); l++){
                                    // The note kept is the last one whose user_profile_id equals
                                    // the cart item's; with no such note, the item keeps none.
                                    if(notes.get(l).getUser_profile_id()==vCart.getCartItems().get(k).user_profile_id){
                                        vCart.getCartItems().get(k).setNote(notes.get(l));
                                    }
                                }
                                // Photos are checked only when the item has at least one note;
                                // they are matched by user_profile_id the same way, and the last
                                // match wins.
                                if(notes.size()>0){
                                    List<Photo> photos = sections.get(i).getItems().get(j).getPhotos();
                                    if(photos!=null){
                                        for(int l=0; l<photos.size(); l++){
                                            if(photos.get(l).getUser_profile_id()==vCart.getCartItems().get(k).user_profile_id){
                                                vCart.getCartItems().get(k).setPhoto(photos.get(l));
                                            }
                                        }
                                    }

                                }

                            }else{
                                Note previousNotes = vCart.getCartItems().get(k).getNote();
                                if(previousNotes!=null){
                                    vCart.getCartItems().get(k).setNote(null);
                                    vCart.getCartItems().get(k).setPhoto(null);
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the vcs_enabled preference through SessionStore on each call, so onCreateView and
     * onActivityCreated each see its value at the time they run.
     */
    public boolean isCountVcs(){
        return SessionStore.getBoolPreferenceValue(getActivity(),"vcs_enabled");
    }


    /**
     * Sizes the fetcher to the resto_item_img dimensions, backs it with an image cache named
     * "restos" and turns on fade-in; each new view creation replaces the previous fetcher.
     */
    private void getImageLogo(){
        int mImgRestoWidth = getResources().getDimensionPixelSize(R.dimen.resto_item_img_w);
        int mImgRestoHeight = getResources().getDimensionPixelSize(R.dimen.resto_item_img_h);
        mWorkerRestoItems = new ImageFetcher(getActivity(), mImgRestoWidth, mImgRestoHeight);
        mWorkerRestoItems.setImageCache(new ImageCache(getActivity(), "restos"));
        mWorkerRestoItems.setImageFadeIn(true);
    }
}
