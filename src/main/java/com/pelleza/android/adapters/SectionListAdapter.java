/*
 * Builds a flat row list mapping each position to either a header or a wrapped index, and rebuilds
 * it whenever the wrapped adapter reports a change, before forwarding that change. Header text and
 * positions are looked up from mRows and mHeaders on each call.
 */
package com.pelleza.android.adapters;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelleza.android.widgets.SectionListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter of SectionListItem rows and puts a header row before each run of rows with the
 * same section. An item row's id is its index in the wrapped adapter; header ids come after the
 * wrapped adapter's count.
 */
public class SectionListAdapter extends android.widget.BaseAdapter {

    private final LayoutInflater mInflater;
    private final ListAdapter mLinked;
    /**
     * One entry per row: the wrapped index of an item row, or -1 for a header row.
     */
    private final List<Integer> mRows = new ArrayList<Integer>();
    /**
     * Section names in order, one per -1 entry in mRows.
     */
    private final List<String> mHeaders = new ArrayList<String>();

    public SectionListAdapter(LayoutInflater inflater, ListAdapter linked) {
        mInflater = inflater;
        mLinked = linked;
        // The rows must exist before the list first asks for the count.
        buildRows();
        linked.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                buildRows();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                buildRows();
                notifyDataSetInvalidated();
            }
        });
    }

    private void buildRows() {
        mRows.clear();
        mHeaders.clear();
        String current = null;
        for (int i = 0; i < mLinked.getCount(); i++) {
            String section = ((SectionListItem) mLinked.getItem(i)).section;
            // The first item always gets a header, even with a null section; after that a header
            // starts whenever the section differs, nulls comparing equal. Example: sections A, A,
            // B give rows -1, 0, 1, -1, 2 and headers A, B.
            if (i == 0 || (section == null ? current != null : !section.equals(current))) {
                mRows.add(-1);
                mHeaders.add(section);
                current = section;
            }
            mRows.add(i);
        }
    }

    private int headerIndex(int position) {
        int h = -1;
        // Counts header rows up to and including the position, so its cost grows with the
        // position; at position 3 in the example it returns 1.
        for (int i = 0; i <= position; i++) {
            if (mRows.get(i) < 0) {
                h++;
            }
        }
        return h;
    }

    private boolean isHeader(int position) {
        return mRows.get(position) < 0;
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return isHeader(position) ? mHeaders.get(headerIndex(position)) : mLinked.getItem(mRows.get(position));
    }

    @Override
    public long getItemId(int position) {
        // In the example, the header at position 3 gets id 3 + 1 = 4, clear of the item ids 0 to
        // 2.
        return isHeader(position) ? mLinked.getCount() + headerIndex(position) : mRows.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return mLinked.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers take the type one past the wrapped adapter's types, so a recycled view handed to
        // a header row was itself a header.
        return isHeader(position) ? mLinked.getViewTypeCount() : mLinked.getItemViewType(mRows.get(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position) && mLinked.isEnabled(mRows.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isHeader(position)) {
            return mLinked.getView(mRows.get(position), convertView, parent);
        }
        TextView header = (TextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.preference_category, parent, false));
        header.setText(mHeaders.get(headerIndex(position)));
        return header;
    }
}
