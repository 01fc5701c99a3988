package com.pelleza.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelleza.android.utils.AppUtils;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app as a user does: the API stand-in server, then HomeActivity as the manifest starts
 * it, with helpers to tap views, type and wait for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected StandInServer server;
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity activity;

    @Before
    public void startApp() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication());
        beforeLaunch();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Runs between the server's start and the activity's, e.g. to set a preference. */
    protected void beforeLaunch() throws Exception {
    }

    @After
    public void stopServer() {
        StandIn.stop();
    }

    /** Runs the main looper until the background work it waits on has been answered. */
    protected void settle() {
        for (int quiet = 0, i = 0; quiet < 8 && i < 500; i++) {
            boolean ran = !shadowOf(Looper.getMainLooper()).isIdle()
                    || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            shadowOf(Looper.getMainLooper()).idle();
            quiet = ran ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The screen shown in the selected tab. */
    protected View screen() {
        return ((ViewFlipper) activity.findViewById(R.id.content_flipper)).getCurrentView();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        View v = screen().findViewById(id);
        if (v == null) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing())
                v = d.findViewById(id);
        }
        assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), v);
        return (T) v;
    }

    protected void tap(int id) {
        View v = view(id);
        v.performClick();
        settle();
    }

    protected void tapTab(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void back() {
        activity.onBackPressed();
        settle();
    }

    /** Taps the row of a list whose text holds the given words. */
    protected void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).toString().contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        fail("no row with " + text + " in " + texts(list));
    }

    /** Every text shown under a view, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                collect(list.getAdapter().getView(i, null, list), out);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    protected String shownText() {
        return texts(screen()).toString();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected boolean loggedIn() {
        return AppUtils.isLoggedIn(activity);
    }
}
