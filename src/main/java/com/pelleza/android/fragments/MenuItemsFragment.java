/*
 * Lists the menu items of one section and lets the user open an item's options or toggle it as a
 * favorite. Three factories store the restaurant, section and date together with a location, an
 * address or a cart, and the item click later picks the matching goToMenuItemOptions overload from
 * whichever is present. initList sets the description, the empty-state views and the sort order,
 * then wires an adapter whose favorite callback calls doFavoriteMenuItem at once when logged in,
 * or saves a runnable and opens login so onResume can replay it. A successful favorite call
 * updates the adapter row and raises a flag in session preferences.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.adapters.MenuAdapter;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.services.actions.MenuItemFavoriteAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class MenuItemsFragment extends BaseFragment implements View.OnClickListener {

    private String tag = getClass().getSimpleName();

    private TextView sectionDesc;

    private MenuAdapter mAdapter;

    private ListView menuList;

    private View noFavsView;

    private LinearLayout noPrevView;

    private TextView noItemsTextView;

    private LinearLayout headContainerAuxPrev;

    /**
     * Location variant; the item click uses it when no cart is present and getLocation() is
     * non-null.
     */
    public static MenuItemsFragment newInstance(int tab, Location location, Restaurant resto, MenuSection section, Calendar date) {
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        args.putSerializable("resto", resto);
        args.putSerializable("menuSection", section);
        args.putParcelable("location", location);
        args.putSerializable("date", date);

        MenuItemsFragment f = new MenuItemsFragment();
        f.setArguments(args);

        return f;
    }

    /**
     * Address variant; the item click uses it when no cart is present and getLocation() returns
     * null.
     */
    public static MenuItemsFragment newInstance(int tab, Address address, Restaurant resto, MenuSection section, Calendar date) {
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        args.putSerializable("resto", resto);
        args.putSerializable("menuSection", section);
        args.putSerializable("address", address);
        args.putSerializable("date", date);

        MenuItemsFragment f = new MenuItemsFragment();
        f.setArguments(args);

        return f;
    }

    /**
     * Cart variant; a stored cart takes priority over location and address when an item is tapped.
     */
    public static Fragment newInstance(int tab, Restaurant restaurant, MenuSection item, Calendar date, Cart cart) {
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        args.putSerializable("resto", restaurant);
        args.putSerializable("menuSection", item);
        args.putSerializable("cart", cart);
        args.putSerializable("date", date);

        MenuItemsFragment f = new MenuItemsFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fgmt_menu_items, container, false);

        sectionDesc = (TextView) v.findViewById(R.id.menuSectionDesc);

        menuList = (ListView) v.findViewById(R.id.menuListView);

        noFavsView = v.findViewById(R.id.menuNoItems);

        noPrevView = (LinearLayout) v.findViewById(R.id.menuNoPrevious);

        headContainerAuxPrev = (LinearLayout) v.findViewById(R.id.headContainerAuxPrev);

        noItemsTextView = (TextView) v.findViewById(R.id.previous_name);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initList(getMenuSection());
    }

    /**
     * Set when a favorite toggle needs login; it works with mPostLoginRunnable and is cleared by
     * that runnable once it has run.
     */
    private boolean requestLogIn = false;

    @Override
    public void onResume() {
        super.onResume();

        // Replays the deferred favorite toggle on return from login; posting it to the view queues
        // it instead of running it inside onResume.
        if (requestLogIn && mPostLoginRunnable != null) {
            getView().post(mPostLoginRunnable);
        }
    }

    /**
     * Holds the latest favorite toggle attempted while logged out; a later attempt replaces it.
     */
    private Runnable mPostLoginRunnable;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                super.onClick(v);
                break;
        }
    }

    private void initList(MenuSection menuSection) {

        // The description view is only ever made visible here; a null or empty description leaves
        // it as the layout defines it.
        if (menuSection.getDescription() != null && menuSection.getDescription().length() > 0) {
           sectionDesc.setText(menuSection.getDescription());
           sectionDesc.setVisibility(View.VISIBLE);
        }

        // Empty sections: "My Favorite Items" shows the no-favorites view; "Previous Items" shows
        // the no-previous view with its message and hides its header; any other name keeps the
        // list visible.
        if (menuSection.getItems() == null || menuSection.getItems().size() == 0) {
            if ("My Favorite Items".equals(menuSection.getName())) {

                noFavsView.setVisibility(View.VISIBLE);
                menuList.setVisibility(View.INVISIBLE);

            } else if ("Previous Items".equals(menuSection.getName())) {

                noPrevView.setVisibility(View.VISIBLE);
                menuList.setVisibility(View.INVISIBLE);

                headContainerAuxPrev.setVisibility(View.INVISIBLE);
                noItemsTextView.setText("You haven't ordered from this menu before, or the items you previously ordered are no longer available");
                noItemsTextView.setVisibility(View.VISIBLE);
            } else {

                noFavsView.setVisibility(View.INVISIBLE);
                menuList.setVisibility(View.VISIBLE);
            }

        } else {

            noFavsView.setVisibility(View.INVISIBLE);
            menuList.setVisibility(View.VISIBLE);
        }


        // Second pass over noPrevView: a non-empty section hides it, an empty "Previous Items"
        // section shows it, and other empty sections leave it untouched.
        if (menuSection.getItems() == null || menuSection.getItems().size() == 0) {
            if ("Previous Items".equals(menuSection.getName())) {

                noPrevView.setVisibility(View.VISIBLE);
                menuList.setVisibility(View.INVISIBLE);

            }

        } else {
            noPrevView.setVisibility(View.INVISIBLE);
            menuList.setVisibility(View.VISIBLE);
        }


        if (menuSection.getItems() != null && menuSection.getItems().size() != 0) {

            // getActionBarTitle returns the section name, so only a section named "Popular Items"
            // keeps its incoming order.
            if (!"Popular Items".equals(getActionBarTitle())) {
               Log.v(tag, "Reordering menu items list...");

               Comparator<? super MenuItem> comparator = new Comparator<MenuItem>() {
                   @Override
                   public int compare(MenuItem lhs, MenuItem rhs) {
                   // Ascending by position, e.g. positions 5 and 2 give 3, so the item at position
                   // 2 comes first.
                   return lhs.getPosition() - rhs.getPosition();
                   }};

               // Reorders the list returned by getItems() in place, and that same list is what the
               // adapter receives.
               Collections.sort(menuSection.getItems(), comparator);

            }

            MenuAdapter.MenuListListener lis = new MenuAdapter.MenuListListener() {
                @Override
                public void onFavoriteChanged(final MenuItem item,
                        final int pos, boolean favoriteOn) {

                    // A logged-out toggle is not sent now; the captured item, state and position
                    // are replayed after login.
                    if (AppUtils.isLoggedIn(getActivity())) {
                        doFavoriteMenuItem(item, favoriteOn, pos);
                    } else {
                        requestLogIn = true;
                        mPostLoginRunnable = new Runnable() {
                            public void run() {
                                // Login is checked again because the user may return without
                                // logging in; the flag is cleared either way, so onResume will not
                                // replay it twice.
                                if (AppUtils.isLoggedIn(getActivity())) {
                                    doFavoriteMenuItem(item, favoriteOn, pos);
                                }
                                requestLogIn = false;
                            }
                        };
                        goToLogin(getTab());
                    }
                }
            };

            mAdapter = new MenuAdapter(getActivity(), menuSection.getItems(), lis);

            menuList.setAdapter(mAdapter);

            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Positions come from the adapter, which holds the sorted list.
                    MenuItem item = (MenuItem) mAdapter.getItem(position);

                    // A cart, when present, decides the overload; otherwise a location is
                    // preferred over an address.
                    if (getCart() == null) {

                        if (getLocation() == null) {

                            goToMenuItemOptions(getTab(), getAddress(), getRestaurant(), getMenuSection(), item,
                                    getSelectedDate());

                        } else {

                            goToMenuItemOptions(getTab(), getLocation(), getRestaurant(), getMenuSection(), item,
                                    getSelectedDate());
                        }

                    } else {

                        goToMenuItemOptions(getTab(), getRestaurant(), getMenuSection(), item,
                                getSelectedDate(), getCart());
                    }


                }
            });
        }
    }

    /**
     * Sends the favorite change for one item, using its id and the session access token, behind a
     * progress dialog; position is the row index captured when the toggle happened.
     */
    private void doFavoriteMenuItem(MenuItem item, final boolean favorite, final int position) {
    	WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);

        ServiceTask mTask = new ServiceTask(getActivity(), dialog, new MenuItemFavoriteAction(getActivity(), favorite,
                String.valueOf(item.getId()), SessionStore.getPreferenceValue(getActivity(), "accessToken")));

        mTask.setCallback(new TaskCallback<Result>() {

            @Override
            public void fail(Context context, Throwable caught) {
                // Failures go to the base-class onFail handler, and the row is left unchanged.
                MenuItemsFragment.this.onFail(context, caught);
            }

            @Override
            public void success(Context context, Result result) {
                ApiResponse res = (ApiResponse) result;

                // Looks the row up again by the stored position instead of using the item passed
                // in, so the adapter must still hold the same order.
                MenuItem r = (MenuItem) mAdapter.getItem(position);
                r.setFavorite(favorite);

                // Unfavoriting inside the favorites section removes the row, and once the last row
                // is gone the no-favorites view is shown.
                if ("My Favorite Items".equals(getMenuSection().getName()) && favorite == false) {
                 mAdapter.remove(r);
                 mAdapter.notifyDataSetChanged();
                 if (mAdapter.getCount() == 0) {
                  noFavsView.setVisibility(View.VISIBLE);
                 }
                } else {
                 mAdapter.notifyDataSetChanged();
                }
                // Sets the favoritesChanged flag after every successful call, whether the item was
                // added or removed.
                SessionStore.setBoolPreferenceValue(getActivity(), "favoritesChanged", true);
            }

        });

        mTask.execute();
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected String getActionBarTitle() {
        // This value also drives the sort check in initList.
        return getMenuSection().getName();
    }

    @Override
    protected String getAnalyticsName() {
        return "Menu Item Screen";
    }
}
