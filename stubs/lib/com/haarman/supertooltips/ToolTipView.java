// Stand-in for the SuperToolTips library's ToolTipView: a text box that removes itself when tapped.
package com.haarman.supertooltips;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A plain TextView here, with no pointer arrows; in SuperToolTips, ToolTipView is a LinearLayout
 * that draws them.
 */
public class ToolTipView extends TextView implements View.OnClickListener {
    private OnToolTipViewClickedListener mListener;

    ToolTipView(Context context, ToolTip toolTip) {
        super(context);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setText(toolTip.text);
        setTextColor(Color.BLACK);
        setBackgroundColor(toolTip.color);
        if (toolTip.shadow) {
            setElevation(pad / 2);
        }
        setOnClickListener(this);
    }

    public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
        mListener = listener;
    }

    public void remove() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        remove();
        if (mListener != null) {
            mListener.onToolTipViewClicked(this);
        }
    }

    public interface OnToolTipViewClickedListener {
        void onToolTipViewClicked(ToolTipView toolTipView);
    }
}
