/*
 * Presents a fixed list of sort types in a frameless dialog and reports the tapped one through a
 * listener. setSortsType must run before the view is created, since onCreateView builds the
 * adapter from the list it fills; setServiceType likewise has to come first so the adapter
 * receives it. A tap hands the chosen SortType to the listener and closes the dialog.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.adapters.SortsAdapter;
import com.pelleza.android.model.Service;
import com.pelleza.android.model.SortType;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment that lets the user pick a sort type
 */
public class MoreSortsFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected final String tag = getClass().getSimpleName();

    private View vRoot;

    private SortsAdapter sortAdapter;

    private List<SortType> mSortsType;

    private OnSortSelected mOnSortedSelected;

    private Service.ServiceType mServiceType;

    public static MoreSortsFragment newInstance() {
        MoreSortsFragment f = new MoreSortsFragment();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drops the dialog frame, leaving its look to the FilterDialog style.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FilterDialog);
    }

    /**
     * Rebuilds the nine sort entries on every call and checks only the one whose type key equals
     * the given string; a null or unknown type leaves all of them unchecked.
     */
    public void setSortsType(OnSortSelected onSortSelected, String type) {

        mOnSortedSelected = onSortSelected;

        mSortsType = new ArrayList<SortType>();

        mSortsType.add(new SortType("Standard Sort", "default", -1));
        mSortsType.add(new SortType("Newest", "newest", -1));
        mSortsType.add(new SortType("Delivery Fee", "delivery_fee", -1));
        mSortsType.add(new SortType("Alphabetical", "alphabetical", -1));
        mSortsType.add(new SortType("Delivery Estimate", "next_avaiable", -1));
        mSortsType.add(new SortType("Recent Orders", "recent_orders", -1));
        mSortsType.add(new SortType("Popular", "popular", -1));
        mSortsType.add(new SortType("Favorites", "favorites", -1));
        mSortsType.add(new SortType("Cuisine Type", "cuisine_type", -1));

        for (SortType sort : mSortsType) {

            if (sort.type.equals(type)) {
                sort.setChecked(true);
            } else {
                sort.setChecked(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vRoot = inflater.inflate(R.layout.fgmt_more_sort, container, false);

        ListView vlist = (ListView) vRoot.findViewById(R.id.sorts_type);

        sortAdapter = new SortsAdapter(getActivity(), mSortsType);
        // mServiceType is null here unless setServiceType was called before the view was created.
        sortAdapter.setServiceType(mServiceType);
        vlist.setAdapter(sortAdapter);
        vlist.setOnItemClickListener(this);
        vlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ((TextView) vRoot.findViewById(R.id.actionbar_title)).setText("Sort By");

        return vRoot;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checked flags are not changed here; the listener from setSortsType receives the
        // tapped entry, then the dialog closes.
        mOnSortedSelected.onSelected(mSortsType.get(position));
        sortAdapter.notifyDataSetChanged();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    public interface OnSortSelected {
        public void onSelected(SortType type);
    }

    public void setServiceType(Service.ServiceType serviceType) {
        this.mServiceType = serviceType;
    }
}
