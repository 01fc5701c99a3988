// Stand-in for the SuperToolTips library's ToolTip: the text and look of one tip.
package com.haarman.supertooltips;

public class ToolTip {
    CharSequence text;
    int color;
    boolean shadow;

    public ToolTip withText(CharSequence text) {
        this.text = text;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public ToolTip withShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }
}
