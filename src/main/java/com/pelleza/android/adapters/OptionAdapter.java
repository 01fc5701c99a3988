/*
 * Adapter that shows each option string in the platform's simple one-line list row, in list order.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One text row per option.
 */
public class OptionAdapter extends ArrayAdapter<String> {

    public OptionAdapter(Context context, List<String> options) {
        super(context, android.R.layout.simple_list_item_1, options);
    }
}
