/*
 * Runs a four-tab screen where each tab keeps its own history of fragments in a Stack and shows
 * its top in one of the containers content_0 to content_3, all held by a ViewFlipper. TabManager
 * reports tab changes to mTabListener. On a tab's first selection it adds the tab's root fragment;
 * on later selections it unwinds that tab's stack. showChildFragment pushes a screen and swaps it
 * into the tab's container under the tag "tag0" to "tag3". onBackPressed pops it again through
 * onBackFromChildFragment. The class also starts CommentsActivity and hands its result to the last
 * listener stored, and ties analytics, update and crash hooks to the lifecycle.
 */
package com.pelleza.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.FacebookSdk;
import com.google.analytics.tracking.android.EasyTracker;
import com.tenda.android.R;
import com.pelleza.android.fragments.AddAddressFragment;
import com.pelleza.android.fragments.AddressesFragment;
import com.pelleza.android.fragments.CartFragment;
import com.pelleza.android.fragments.CheckoutConfirmationFragment;
import com.pelleza.android.fragments.HomeFragment;
import com.pelleza.android.fragments.LoginFragment;
import com.pelleza.android.fragments.NoInternetFragment;
import com.pelleza.android.fragments.ProfileFragment;
import com.pelleza.android.fragments.RegisterFragment;
import com.pelleza.android.fragments.ReplayOrderFragment;
import com.pelleza.android.fragments.RestaurantsFragmentNew;
import com.pelleza.android.fragments.VcsFragment;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.GoogleAccountSignIn;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.navigation.TabListener;
import com.pelleza.android.navigation.TabManager;
import com.pelleza.android.services.responses.VcsInstanceResponse;
import com.pelleza.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.Stack;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Log tag for this class; it is the simple class name, so it reads "HomeActivity".
     */
    private String tag = getClass().getSimpleName();

    /**
     * Each stack mirrors one tab's history. Index 0 is the root pushed by onTabSelected, and the
     * top is the fragment meant to be shown in that tab's container. The FragmentManager only
     * holds the current top, so these stacks are the sole record of the screens below it.
     */
    private Stack<Fragment> mStackHome = new Stack<Fragment>();
    private Stack<Fragment> mStackProfile = new Stack<Fragment>();
    private Stack<Fragment> mStackCart = new Stack<Fragment>();
    private Stack<Fragment> mStackVcs = new Stack<Fragment>();

    /**
     * Kept with its own type so setVcsInstances can hand it a response before tab 3 is ever shown.
     */
    private VcsFragment mVcsFragment;

    /**
     * Children are indexed by tab position, because onTabSelected calls setDisplayedChild(pos).
     * The child order in the layout must therefore match tab positions 0 to 3.
     */
    private ViewFlipper vContentFlipper;
    /**
     * Root fragments are built once in onCreate. They are attached only when onTabSelected finds
     * nothing under the tab's tag. The profile root is a LoginFragment.
     */
    private Fragment mHomeFragment;
    private Fragment mProfileFragment;
    private Fragment mCartFragment;
    private VcsInstanceResponse vcsInstanceResponse;

    private View vTabs;
    private TabManager tabMgr;

    /**
     * Set to true when back on the cart root sends the user home, and cleared whenever the cart
     * tab is selected. onTabSelected reads it to decide whether a ReplayOrderFragment on top of
     * home survives the return.
     */
    private boolean wasBackPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(tag,"--- on create ---");
        // Fragments are not restored from a saved state: the tab stacks are not saved with them,
        // so after a recreation every tab starts again from its root.
        super.onCreate(null);
        // Set up before the layout is inflated and before the tab fragments are built.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_home);

        // Creating the roots here only builds them. Nothing is added to a container until the
        // matching tab is selected.
        mHomeFragment = HomeFragment.newInstance();
        mCartFragment = CartFragment.newInstance();
        mProfileFragment = LoginFragment.newInstance(1, false);
        mVcsFragment = VcsFragment.newInstance();

        vContentFlipper = (ViewFlipper)findViewById(R.id.content_flipper);

        vTabs = findViewById(R.id.tabbar_ref);

        tabMgr = new TabManager(this, vTabs);
        // The listener is registered before select(0), so the first selection goes through
        // onTabSelected. That call attaches the home root and pushes it as the bottom of
        // mStackHome.
        tabMgr.setTabListener(mTabListener);
        tabMgr.select(0);

        checkForUpdates();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Registration happens only in onCreate (via checkForUpdates). After the first pause,
        // update checks stay unregistered until the activity is created again.
        UpdateManager.unregister();
    }


    private void checkForCrashes() {
        CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
    }

    private void checkForUpdates() {
        UpdateManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so crash reports are checked each time the screen comes back.
        checkForCrashes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so each visible period is tracked.
        EasyTracker.getInstance(this).activityStart(this);
    }

    /**
     * Unwinds every tab to its root, one pop at a time, replacing the container after each pop.
     * Example: [Home, A, B] shows A, then Home. It then disables the VCS tab and selects tab 1. If
     * a tab has no fragment under its tag, onBackFromChildFragment falls back to the default back
     * action. Any exception is printed and the remaining steps are skipped.
     */
    public void onLogout() {
        try {
            while (mStackHome.size() > 1) {
                mStackHome.pop();
                onBackFromChildFragment(mStackHome.peek(), R.id.content_0, "tag0");
            }
            while(mStackProfile.size() > 1) {
                mStackProfile.pop();
                onBackFromChildFragment(mStackProfile.peek(), R.id.content_1, "tag1");
            }
            while(mStackCart.size() > 1) {
                mStackCart.pop();
                onBackFromChildFragment(mStackCart.peek(), R.id.content_2, "tag2");
            }

            while (mStackVcs.size() > 1) {
                mStackVcs.pop();
                onBackFromChildFragment(mStackVcs.peek(), R.id.content_3, "tag3");
            }

            tabMgr.enableVcsTab(false);
            tabMgr.select(1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onStop() {
        super.onStop();
        // The Filters instance is dropped on every stop, so filter state does not outlive the
        // visible activity.
        Filters.destroyInstance();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onBackPressed() {
        // Back is handled per tab, using the position stored by the last onTabSelected.
        switch (mTabListener.getSelectedTab()) {
            case 0:
                if (mStackHome.size() > 1) {
                    Fragment oldF = null;
                    // When the offline notice is on top, both it and the screen beneath it are
                    // popped, unless that screen is the root. Example: [Home, X, NoInternet] first
                    // shows X, then Home. [Home, NoInternet] stops at Home.
                    if (mStackHome.peek() instanceof NoInternetFragment) {
                        mStackHome.pop();
                        onBackFromChildFragment(mStackHome.peek(), R.id.content_0, "tag0");
                        if (mStackHome.size() > 1) {
                            mStackHome.pop();
                            onBackFromChildFragment(mStackHome.peek(), R.id.content_0, "tag0");
                        }
                    } else if (mStackHome.peek() instanceof RestaurantsFragmentNew) {
                        while (mStackHome.size() > 1) {
                            mStackHome.pop();
                            onBackFromChildFragment(mStackHome.peek(), R.id.content_0, "tag0");
                        }

                    } else {
                        // oldF is set only on a single plain pop. The AddressesFragment refresh
                        // below therefore fires only when leaving AddAddressFragment this way.
                        oldF = mStackHome.pop();
                        onBackFromChildFragment(mStackHome.peek(), R.id.content_0, "tag0");
                    }
                    Fragment f = mStackHome.peek();
                    if (f instanceof AddressesFragment && oldF != null && oldF instanceof AddAddressFragment) {
                        BaseFragment tf = (BaseFragment)f;
                        tf.show();
                    }
                } else {
                    // At the home root, back falls to the activity's default handling.
                    super.onBackPressed();
                }
                break;
            case 1:
                if(mStackProfile.size() > 1) {
                    if (mStackProfile.peek() instanceof NoInternetFragment) {
                        mStackProfile.pop();
                        onBackFromChildFragment(mStackProfile.peek(), R.id.content_1, "tag1");
                        if (mStackProfile.size() > 1) {
                            mStackProfile.pop();
                            onBackFromChildFragment(mStackProfile.peek(), R.id.content_1, "tag1");
                        }
                    } else if (mStackProfile.peek() instanceof ProfileFragment && AppUtils.isLoggedIn(this)) {
                        if (mStackProfile.get(mStackProfile.size() - 2) instanceof RegisterFragment) {
                            mStackProfile.remove(mStackProfile.size() - 2);
                        }
                        selectTab(0);
                    } else if (mStackProfile.size() == 2 && AppUtils.isLoggedIn(this)) {
                        selectTab(0);
                    } else {
                        // Plain pop. If it leaves AddAddressFragment for AddressesFragment, show()
                        // is called on the list.
                        Fragment popped = mStackProfile.pop();
                        onBackFromChildFragment(mStackProfile.peek(), R.id.content_1, "tag1");
                        if (mStackProfile.peek() instanceof AddressesFragment && popped != null && popped instanceof AddAddressFragment) {
                            BaseFragment tf = (BaseFragment)mStackProfile.peek();
                            tf.show();
                        }
                    }
                } else {
                    // Back on the profile root never leaves the app; it switches to home.
                    selectTab(0);
                }
                break;
            case 2:

                if (mStackCart.size() > 1) {
                    // Unlike home and profile, only the offline notice itself is popped here.
                    if (mStackCart.peek() instanceof NoInternetFragment) {
                        mStackCart.pop();
                        onBackFromChildFragment(mStackCart.peek(), R.id.content_2, "tag2");

                    } else if (mStackCart.peek() instanceof CheckoutConfirmationFragment) {
                        while(mStackCart.size() > 1) {
                            mStackCart.pop();
                            onBackFromChildFragment(mStackCart.peek(), R.id.content_2, "tag2");
                        }

                    } else {
                        mStackCart.pop();
                        onBackFromChildFragment(mStackCart.peek(), R.id.content_2, "tag2");
                    }

                    // After any cart pop, show() is called on the new top if it is a BaseFragment.
                    Fragment f = mStackCart.peek();
                    if (f instanceof BaseFragment) {
                        BaseFragment tf = (BaseFragment)f;
                        tf.show();
                    }
                } else {
                    // At the cart root, the root is popped and removed from its container, leaving
                    // mStackCart empty. A later selection of tab 2 then finds nothing under "tag2"
                    // and adds and pushes the cart root again. wasBackPressed is set before
                    // selectTab(0) so onTabSelected sees it.
                    if (mStackCart != null && mStackCart.size() == 1){
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction t = fm.beginTransaction();
                        t.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
                        t.remove(mStackCart.pop());
                        t.commit();
                    }
                    wasBackPressed = true;
                    selectTab(0);
                }
                break;
            case 3:

                // Both branches do the same single pop here.
                if (mStackVcs.size() > 1) {
                    if (mStackVcs.peek() instanceof NoInternetFragment) {
                        mStackVcs.pop();
                        onBackFromChildFragment(mStackVcs.peek(), R.id.content_3, "tag3");
                    } else {
                        mStackVcs.pop();
                        onBackFromChildFragment(mStackVcs.peek(), R.id.content_3, "tag3");
                    }

                    Fragment f = mStackVcs.peek();
                    if (f instanceof BaseFragment) {
                        BaseFragment tf = (BaseFragment)f;
                        tf.show();
                    }
                } else {
                    // Back on the VCS root switches to home.
                    selectTab(0);
                }
                break;
            default:
                super.onBackPressed();
                break;
        }

    }
    /**
     * Shows an already popped fragment in containerTab using the backward animations. It does not
     * touch the stacks, so callers pop first. If nothing is registered under TAG_FRAG, the
     * activity's default back action runs instead. An IllegalStateException from the transaction
     * is logged and swallowed, and the caller's stack stays popped.
     */
    public void onBackFromChildFragment(Fragment fragment, int containerTab, String TAG_FRAG) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(TAG_FRAG);
        if (f != null) {
            try {
                FragmentTransaction t = fm.beginTransaction();
                t.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
                t.replace(containerTab, fragment, TAG_FRAG);
                t.commit();
            } catch(IllegalStateException e) {
                Log.w(tag, "Caught exception while executing transaction");
                e.printStackTrace();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pushes f onto the stack chosen by container. An unknown container pushes nothing but still
     * swaps the view. The "tab" argument is taken from the last character of tag only: "tag2"
     * gives '2' - '0' = 2. An existing "tab" value is kept.
     */
    public void showChildFragment(Fragment f, String tag, int container) {
        switch (container) {
            case R.id.content_0:
                mStackHome.push(f);
                break;
            case R.id.content_1:
                mStackProfile.push(f);
                break;
            case R.id.content_2:
                mStackCart.push(f);
                break;
            case R.id.content_3:
                mStackVcs.push(f);
                break;
        }
        if (f.getArguments() == null)
            f.setArguments(new Bundle());
        if (!f.getArguments().containsKey("tab"))
            f.getArguments().putInt("tab", tag.charAt(tag.length() - 1) - '0');

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        // Forward navigation slides in from the left; back navigation in onBackFromChildFragment
        // slides from the right.
        t.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        t.replace(container, f, tag);
        t.commit();
    }

    /**
     * Position returned by getSelectedTab. It is updated only at the end of onTabSelected.
     */
    private int currentTab = 0;
    /**
     * Selections shared between fragments through the getters and setters below.
     */
    private Restaurant mSelectedResto = null;
    private Address mSelectedAddress = null;

    private TabListener mTabListener = new TabListener() {
        // Position of the tab most recently left. It sets the switch animation direction and the
        // ReplayOrderFragment check. It starts at 0.
        private int mPreviousTab;
        @Override
        public void onTabUnSelected(int pos, String tag) {
            // Dismiss keyboard on tab unselected
            AppUtils.dismissKeyboard(HomeActivity.this, findViewById(R.id.content_flipper));

            mPreviousTab = pos;

            FragmentManager fm = HomeActivity.this.getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(tag);
            if (f != null) {
                if (pos == 2) {
                    Log.i(tag, "Exiting cart tab " + f.toString());

                    if (f instanceof CheckoutConfirmationFragment) {
                        while (mStackCart.size() > 1) {
                            mStackCart.pop();
                            onBackFromChildFragment(mStackCart.peek(), R.id.content_2, "tag2");
                        }
                    }
                }

                if (f instanceof BaseFragment) {
                    BaseFragment tf = (BaseFragment)f;
                    tf.hide();
                }
            }
        }

        @Override
        public void onTabSelected(int pos, String tag) {
            FragmentManager fm = HomeActivity.this.getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(tag);
            // No fragment under the tag means the tab was never attached, or the cart root was
            // removed by back. The root is then added (not replaced) and pushed as the stack
            // bottom. An unknown pos returns before the animation and before currentTab changes.
            if (f == null) {
                int container = 0;
                switch (pos) {
                    case 0:
                        f = mHomeFragment;
                        mStackHome.push(mHomeFragment);
                        container = R.id.content_0;
                        break;
                    case 1:

                        f = mProfileFragment;
                        mStackProfile.push(mProfileFragment);
                        container = R.id.content_1;
                        break;
                    case 2:

                        f = mCartFragment;
                        mStackCart.push(mCartFragment);
                        container = R.id.content_2;
                        wasBackPressed = false;
                        break;
                    case 3:

                        f = mVcsFragment;
                        mStackVcs.push(mVcsFragment);
                        container = R.id.content_3;
                        break;
                    default:return;
                }

                FragmentTransaction t = fm.beginTransaction();
                t.add(container, f, tag);
                t.commit();

                if (f instanceof BaseFragment) {
                    BaseFragment tf = (BaseFragment)f;
                    tf.show();
                }

            } else  {
                // The tab already exists, so its stack is unwound. Home and cart go to the root,
                // profile to two entries, VCS to the root. show() is then called on the resulting
                // top. If no unwinding is needed, f stays the fragment found by tag.
                if (pos == 0) {
                    if (mStackHome != null && mStackHome.size() > 1) {
                        // Coming back from the cart by the back key, a ReplayOrderFragment on top
                        // of home is shown again as it still stands in content_0 (replacing it by
                        // itself would take it out). Any other return unwinds home to its root.
                        // mPreviousTab holds the position last passed to onTabUnSelected.
                        if (!(mPreviousTab == 2 && (mStackHome.peek() instanceof ReplayOrderFragment) && wasBackPressed)) {
                            // All pops happen before one replace, unlike the other tabs, which
                            // replace after each pop.
                            while (mStackHome.size() > 1) {
                                mStackHome.pop();
                            }
                            onBackFromChildFragment(mStackHome.peek(), R.id.content_0, "tag0");
                        }
                        f = mStackHome.peek();
                    }
                } else if (pos == 1) {
                    // Profile keeps its root plus one screen. Example: [Login, Profile, Addresses,
                    // AddAddress] becomes [Login, Profile], with each intermediate screen shown in
                    // turn.
                    if (mStackProfile != null && mStackProfile.size() > 2) {

                        if (mStackProfile.size() > 2) {
                            while(mStackProfile.size() > 2){
                                mStackProfile.pop();
                                onBackFromChildFragment(mStackProfile.peek(), R.id.content_1, "tag1");
                            }

                        } else {
                            onBackFromChildFragment(mStackProfile.peek(), R.id.content_1, "tag1");
                        }
                        f = mStackProfile.peek();
                    }
                } else if (pos == 2) {
                    if (mStackCart != null && mStackCart.size() >= 1) {
                        // Any return to the cart clears the flag, so only the most recent back
                        // from the cart root counts.
                        wasBackPressed = false;
                        if (mStackCart.size() > 1) {
                            while (mStackCart.size() > 1) {
                                mStackCart.pop();
                                onBackFromChildFragment(mStackCart.peek(), R.id.content_2, "tag2");
                            }
                        }
                        f = mStackCart.peek();
                    }
                } else if (pos == 3) {
                    if (mStackVcs != null && mStackVcs.size() > 1) {
                        while (mStackVcs.size() > 1) {
                            mStackVcs.pop();
                            onBackFromChildFragment(mStackVcs.peek(), R.id.content_3, "tag3");
                        }
                        f = mStackVcs.peek();
                    }
                }

                if (f instanceof BaseFragment) {
                    BaseFragment tf = (BaseFragment)f;
                    tf.show();
            }

            }

            // Moving to a higher position slides left, for example from tab 0 to tab 2. An equal
            // or lower position slides right, which includes the very first selection, where both
            // values are 0.
            if (mPreviousTab < pos) {
                vContentFlipper.setOutAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.slide_out_left));
                vContentFlipper.setInAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.slide_in_left)); 
            } else {
                vContentFlipper.setInAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.slide_in_right));
                vContentFlipper.setOutAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.slide_out_right)); 
            }

            // Set after the stack handling, so getSelectedTab still reports the old tab while that
            // runs.
            currentTab = pos;
            vContentFlipper.setDisplayedChild(pos);
        }

        @Override
        public void onTabReselected(int pos, String tag) {
            // Dismiss keyboard on reselect
            AppUtils.dismissKeyboard(HomeActivity.this, findViewById(R.id.content_flipper));

            if (pos == 0) {
                if (mStackHome != null && mStackHome.size() > 1) {

                    // Pops happen first and only one replace follows, as in onTabSelected.
                    while (mStackHome.size() > 1) {
                        mStackHome.pop();
                    }

                    Fragment f = mStackHome.peek();
                    onBackFromChildFragment(mStackHome.peek(), R.id.content_0, "tag0");
                    if (f instanceof BaseFragment) {
                        BaseFragment tf = (BaseFragment)f;
                        tf.show();
                    }
                } 
            } else if (pos == 1) {
                // Profile is cut back to its root and first screen, with the container replaced
                // after each pop.
                if (mStackProfile != null && mStackProfile.size() > 2) {
                    while(mStackProfile.size() > 2) {
                        mStackProfile.pop();
                        onBackFromChildFragment(mStackProfile.peek(), R.id.content_1, "tag1");
                    }
                    Fragment fragment = mStackProfile.peek();
                }
            } else if (pos == 2) {
                // Cart and VCS go back to their roots, and show() is called on the root
                // afterwards.
                if (mStackCart != null && mStackCart.size() > 1) {
                    while (mStackCart.size() > 1) {
                        mStackCart.pop();
                        onBackFromChildFragment(mStackCart.peek(), R.id.content_2, "tag2");
                    }
                    Fragment f = mStackCart.peek();
                    if (f instanceof BaseFragment) {
                        BaseFragment tf = (BaseFragment)f;
                        tf.show();
                    }
                } 
            } else if (pos == 3) {
                if (mStackVcs != null && mStackVcs.size() > 1) {
                    while (mStackVcs.size() > 1) {
                        mStackVcs.pop();
                        onBackFromChildFragment(mStackVcs.peek(), R.id.content_3, "tag3");
                    }

                    Fragment f = mStackVcs.peek();
                    if (f instanceof BaseFragment) {
                        BaseFragment tf = (BaseFragment)f;
                        tf.show();
                    }
                }
            }
        }

        @Override
        public int getSelectedTab() {
            // onBackPressed uses this value to pick the branch for the visible tab.
            return currentTab;
        }
    };

    /**
     * Any fragment already under tag is removed in the same transaction that shows the dialog, so
     * only one dialog per tag is attached.
     */
    public void showDialog(String tag, DialogFragment fragmentDialog) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        fragmentDialog.show(ft, tag);
    }

    public void onFailure(Throwable caught) {
        // Concatenation turns a null message into the text "null".
        AppUtils.showToast(this, "Ooops: " + caught.getMessage(), Toast.LENGTH_SHORT);
    }

    /**
     * The toast appears only when errors is non-null; the log line is always written. Example:
     * status "400" with null errors logs "Something went wrong: 400 null".
     */
    public void onFailure(String status, String errors) {
        if (errors != null) {
            AppUtils.showToast(this, status+":"+errors, Toast.LENGTH_SHORT);
        }
        String error_msg = "Something went wrong: " + status + " " + errors;
        Log.e(tag, error_msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public Restaurant getSelectedResto() {
        return mSelectedResto;
    }

    public void setSelectedResto(Restaurant mSelectedResto) {
        this.mSelectedResto = mSelectedResto;
    }

    public Address getSelectedAddress() {
        return mSelectedAddress;
    }

    public void setSelectedAddress(Address mSelectedAddress) {
        this.mSelectedAddress = mSelectedAddress;
    }

    /**
     * Delegates to TabManager. Back handling relies on this to switch tabs through the listener
     * callbacks.
     */
    public void selectTab(int i) {
        tabMgr.select(i);
    }

    /**
     * Hands the response to the VCS root and enables tab 3. onLogout disables the tab again.
     */
    public void setVcsInstances(VcsInstanceResponse res) {
        vcsInstanceResponse = res;
        mVcsFragment.setResponse(res);
        tabMgr.enableVcsTab(true);
    }

    /**
     * The listener is kept in one field, so each launch replaces the previous one and only the
     * latest caller receives the result. All three launches use request code 0, and
     * onActivityResult does not check it.
     */
    public void goToComments(Cart cart, BaseFragment.OnReorderSelected listener) {
        mOnReorderSelected = listener;
        Intent i = new Intent(this, CommentsActivity.class);
        i.putExtra("isCart", true);
        i.putExtra("cart", cart);
        i.putExtra("cart_items", cart.getCartItems());
        i.putExtra("vcs", cart.getVcsInstance());
        i.putExtra("resto", cart.getResto());
        startActivityForResult(i, 0);
    }


    /**
     * Removes from the chosen stack every fragment whose simple class name equals className, the
     * root included. Only the stack changes; the container keeps what it shows. An unknown pos
     * does nothing. Example: "AddAddressFragment" with pos 1 turns [Login, Addresses, AddAddress]
     * into [Login, Addresses].
     */
    public void deleteChildFragment(String className, int pos) {
        // Iterate over a copy so matching fragments can be removed from the stack
        switch (pos) {
            case 0:
                for (Fragment f : new ArrayList<Fragment>(mStackHome)) {
                    if (f.getClass().getSimpleName().equals(className)) {
                        mStackHome.remove(f);
                    }
                }
                break;
            case 1:
                for (Fragment f : new ArrayList<Fragment>(mStackProfile)) {
                    if (f.getClass().getSimpleName().equals(className)) {
                        mStackProfile.remove(f);
                    }
                }
                break;
            case 2:
                for (Fragment f : new ArrayList<Fragment>(mStackCart)) {
                    if (f.getClass().getSimpleName().equals(className)) {
                        mStackCart.remove(f);
                    }
                }
                break;

            case 3:
                for (Fragment f : new ArrayList<Fragment>(mStackVcs)) {
                    if (f.getClass().getSimpleName().equals(className)) {
                        mStackVcs.remove(f);
                    }
                }
                break;
        }
    }

    /**
     * Opens CommentsActivity for a cart item's notes, without the isCart extra that the two
     * goToComments methods send.
     */
    public void goToAddNotes(CartItem item, int rating, BaseFragment.OnReorderSelected listener) {
        mOnReorderSelected = listener;
        Intent i = new Intent(this, CommentsActivity.class);
        i.putExtra("item", item);
        i.putExtra("rating", rating);
        startActivityForResult(i, 0);
    }

    /**
     * Same screen as the cart variant, but for a single menu item, with isCart set to false.
     */
    public void goToComments(MenuItem item, int rating, String userId, BaseFragment.OnReorderSelected listener) {
        mOnReorderSelected = listener;
        Intent i = new Intent(this, CommentsActivity.class);
        i.putExtra("item", item);
        i.putExtra("notes", item.getNotes());
        i.putExtra("photos", item.getPhotos());
        i.putExtra("rating", rating);
        i.putExtra("userId", userId);
        i.putExtra("isCart", false);
        startActivityForResult(i, 0);
    }
    /**
     * Set by the goTo methods and read in onActivityResult. It is not kept across recreation.
     */
    private BaseFragment.OnReorderSelected mOnReorderSelected;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(tag, "Result code " + resultCode);
        // Data carrying a menuItem extra is passed to the stored listener; a result without that
        // extra, or one that arrives after a recreation left no listener, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                MenuItem menuItem = (MenuItem) data.getExtras().getSerializable("menuItem");
                if (menuItem != null && mOnReorderSelected != null) {
                    mOnReorderSelected.onReorderSelected(menuItem);
                }
            } else {
                // A successful result with no data calls the listener's no-argument callback.
                // Without a stored listener, a Google account sign-in connect is started instead.
                if (mOnReorderSelected != null) {
                    mOnReorderSelected.onReorderSelected();
                } else {

                    GoogleAccountSignIn.newInstance(this).connect(null);
                }
            }
        }
    }


}
