/*
 * Gives each child a menu background by its position, recomputed after every layout pass so added
 * or removed children are restyled. A lone child gets the plain menu background, the first of
 * several gets the top one, the last gets the bottom one and the rest get the middle one. Only the
 * constructor that takes attributes forces vertical orientation.
 */
package com.pelleza.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tenda.android.R;

/**
 * Panel that gives each of its buttons a top, middle or bottom menu background, one by one.
 */

public class MenuButtonsPanel extends LinearLayout {
	

		public MenuButtonsPanel(Context context) {
			super(context);
		}
		
		public MenuButtonsPanel(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.setOrientation(LinearLayout.VERTICAL);
		}
		
		private void init() {
			int nChilds = this.getChildCount();
			View child;
			for (int i=0; i<nChilds; i++){
				child = this.getChildAt(i);
				checkMenuButton(child, i, nChilds);
			}
		}
		
		@Override
	    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    	super.onLayout(changed, l, t, r, b);
			// Runs after the superclass has laid out the children, so the child count and order
			// are current.
			init();
	    }
		   
	    private void checkMenuButton(View child, int index, int countChilds){
	    	int backgroundResource;
	    	// With three children, indices 0, 1 and 2 get top, middle and bottom; with two, they
	    	// get top and bottom.
	    	switch (countChilds) {
				case 0:
					return;
				case 1:
					backgroundResource = R.drawable.btn_menu;
					break;
				case 2: 
					if (index == 0)
						backgroundResource = R.drawable.btn_menu_top;
					else
						backgroundResource = R.drawable.btn_menu_bottom;
					break;
				default:
					if (index == 0)
						backgroundResource = R.drawable.btn_menu_top;
					else if (index == countChilds-1)
						backgroundResource = R.drawable.btn_menu_bottom;
					else
						backgroundResource = R.drawable.btn_menu_middle;
					break;
			}
	    	
	    	child.setBackgroundResource(backgroundResource);
	    }

}
