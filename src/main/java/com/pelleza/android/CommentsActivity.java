/*
 * Shows a screen of fragments in a single container and keeps its own stack of them. onCreate
 * builds the first AddNoteFragment from the intent extras and tags it "tag0". showChildFragment
 * pushes a fragment and swaps it in. onBackPressed pops the stack according to the type of the top
 * fragment, and onBackFromChildFragment puts the new top back into the container. onStart and
 * onStop report the activity to analytics.
 */
package com.pelleza.android;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.tenda.android.R;
import com.pelleza.android.fragments.AddNoteFragment;
import com.pelleza.android.fragments.NoInternetFragment;
import com.pelleza.android.fragments.ReviewsFragment;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.Note;
import com.pelleza.android.model.Photo;

import java.util.ArrayList;
import java.util.Stack;

public class CommentsActivity extends FragmentActivity implements View.OnClickListener {
	private String tag = this.getClass().getSimpleName();
	/**
	 * Fragments in display order, with the one from onCreate at the bottom and the visible one on
	 * top. Back navigation pops only while more than one entry remains.
	 */
	private Stack<Fragment> mStackComments = new Stack<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "--- on create ---");
		// Fragments are not restored from a saved state, as the first one is added again below
		// from the intent.
		super.onCreate(null);
		try {
			setContentView(R.layout.activity_comments);
			
			FragmentManager fm = getSupportFragmentManager();
			Fragment f = null;
			// The type of the "item" extra picks the form. A CartItem gets a note form with its
			// rating; any other item is treated as a MenuItem with its notes, photos and user id.
			if(getIntent().getExtras().getSerializable("item") instanceof CartItem) {
				CartItem cartItem = (CartItem) getIntent().getExtras().getSerializable("item");
				int rating = getIntent().getExtras().getInt("rating");
				f = AddNoteFragment.newInstance(cartItem, rating);
			}
			else {
				MenuItem menuItem = (MenuItem) getIntent().getExtras().getSerializable("item");
				ArrayList<Note> notes = (ArrayList<Note>) getIntent().getExtras().getSerializable("notes");
				ArrayList<Photo> photos = (ArrayList<Photo>) getIntent().getExtras().getSerializable("photos");
				
				// Photos are attached only when notes are also present, so photos sent without
				// notes are dropped.
				if(notes != null) {
					menuItem.setNotes(notes);
					if(photos != null) {
						menuItem.setPhotos(photos);
					}
				}
				String userId = getIntent().getExtras().getString("userId");
				int rating = getIntent().getExtras().getInt("rating");
				
				f = AddNoteFragment.newInstance(menuItem, rating, userId);
			}
			// Keeps the first fragment as the single bottom entry that every back unwind returns
			// to.
			if(mStackComments.size() < 1) {
				mStackComments.push(f);
			}
			
			FragmentTransaction t = fm.beginTransaction();
			// onBackFromChildFragment looks for this "tag0" tag; if no fragment holds it, it falls
			// back to the default back behaviour.
			t.add(R.id.container, f, "tag" + 0);
			t.commit();
			
		} catch (NullPointerException e) {}
	}
	
	public void setListener() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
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
        // Paired with activityStop in onStop so that analytics sees when the activity is visible.
        EasyTracker.getInstance(this).activityStart(this);
    }
     
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
	
	@Override
    public void onBackPressed() {
    	// With only the bottom fragment left, back leaves the activity as usual.
    	if(mStackComments.size() > 1) {
    		// Back from the offline screen also skips the screen beneath it. For a stack of [A, B,
    		// offline], it pops the offline screen and shows B, then pops B and shows A, leaving
    		// [A].
    		if(mStackComments.peek() instanceof NoInternetFragment) {
    			mStackComments.pop();
    			
    			Fragment f = mStackComments.peek();
    			onBackFromChildFragment(f, R.id.container, "tag" + 0);
    			
    			if(mStackComments.size() > 1) {
    				mStackComments.pop();
    				f = mStackComments.peek();
    				onBackFromChildFragment(f, R.id.container, "tag" + 0);
    			}
    		}
    		else if(mStackComments.peek() instanceof ReviewsFragment) {
    			while(mStackComments.size() > 1) {
    				mStackComments.pop();
        			Fragment f = mStackComments.peek();
        			onBackFromChildFragment(f, R.id.container, "tag" + 0);
    			}
    		}
    		else{
    			// Any other top fragment is popped once and the one beneath it is shown.
    			Fragment fragment = mStackComments.pop();
    			Fragment f = mStackComments.peek();
    			onBackFromChildFragment(f, R.id.container, "tag" + 0);
    		}
    	}
    	else {
    		super.onBackPressed();
    	}
    }
    
    /**
     * The caller has already popped the stack. This method only swaps the view, with right-sliding
     * animations, and only when a fragment with TAG_FRAG is present; otherwise it runs the default
     * back behaviour.
     */
    public void onBackFromChildFragment(Fragment fragment, int containerTab, String TAG_FRAG) {
    	FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentByTag(TAG_FRAG);
		if(f != null) {
			try {
				FragmentTransaction t = fm.beginTransaction();
				t.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
				t.replace(containerTab, fragment, TAG_FRAG);
				t.commit();
			} catch (IllegalStateException e) {
				Log.w(tag, "Caught exception while executing transaction");
				e.printStackTrace();
			}
		}
		else {
			super.onBackPressed();
		}
    }
    
    /**
     * Pushing before the swap lets onBackPressed return to the previous fragment. The left-sliding
     * animations mirror the ones used when going back.
     */
    public void showChildFragment(Fragment f, String tag, int container) {
    	mStackComments.push(f);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		t.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
		t.replace(container, f, tag);
		t.commit();
    }
    
    /**
     * Any fragment already holding the same tag is removed in the same transaction that shows the
     * new dialog, so at most one dialog per tag is shown.
     */
    public void showDialog(String tag, DialogFragment fragmentDialog) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        fragmentDialog.show(ft, tag);
    }

	@Override
	public void onClick(View v) {
		
	}
}
