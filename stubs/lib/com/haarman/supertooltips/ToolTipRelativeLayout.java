// Stand-in for the SuperToolTips library's ToolTipRelativeLayout: shows a ToolTipView next to an anchor view.
package com.haarman.supertooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the tip as a full-width box above or below the anchor, without the library's pointer
     * arrow or show animation.
     */
    public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
        ToolTipView toolTipView = new ToolTipView(getContext(), toolTip);
        int[] anchor = new int[2];
        int[] self = new int[2];
        view.getLocationInWindow(anchor);
        getLocationInWindow(self);
        int top = anchor[1] - self[1];
        int bottom = top + view.getHeight();

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        if (getHeight() > 0 && bottom > getHeight() / 2) {
            // anchor in the lower half: the tip goes right above it
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = Math.max(0, getHeight() - top);
        } else {
            lp.topMargin = Math.max(0, bottom);
        }
        addView(toolTipView, lp);
        return toolTipView;
    }
}
