/*
 * Supplies list rows for a set of Location objects by overriding ArrayAdapter's getView. Each row
 * is inflated once by newView, which caches its child views in a ViewHolder stored as the row's
 * tag. getView then passes that row, whether new or recycled, to bindView for the current
 * position. A host Activity or Fragment can register a BarsListener through setBarListener to
 * receive mark-as-favorite events carrying a Location and a checkout flag.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alteria.utils.bitmaps.ImageFetcher;
import com.tenda.android.R;

import java.util.List;

public class StoreListAdapter extends ArrayAdapter<Location> {

    public StoreListAdapter(Context context, List<Location> locations) {
        // The -1 resource id is accepted because getView is overridden and never calls super, so
        // ArrayAdapter's resource-based row creation is not used.
        super(context, -1, locations);
        // Cached once so that each newView call reuses the same inflater.
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Listener to set on ListView from Activity/Fragment
     * 
     */
    public interface BarsListener {

        void onMarkAsFavorite(Location data, boolean navigateToCheckout);

    }

    /**
     * Holds the row's child views so a recycled row can be rebound without repeating the
     * findViewById lookups.
     */
    protected static class ViewHolder {
        TextView name;
        TextView desc;
        TextView estDelivery;
        TextView foodCategory;
        ImageView picture;
        ProgressBar progress;
        ImageView starred;
    }

    @SuppressWarnings("unused")
    private BarsListener mBarsListener;

    private LayoutInflater mInflater;

    private ImageFetcher mWorker;


    private View.OnClickListener mStarredsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // A null convertView means there is no recycled row, so a new one is inflated; a recycled
        // row already carries its ViewHolder tag from an earlier newView call.
        if (convertView == null)
            v = newView(position, parent, getItem(position));
        else
            v = convertView;

        bindView(v, getItem(position), position);

        return v;
    }

    private View newView(int position, ViewGroup parent, Location item) {
        View v;
        ViewHolder holder;

        // Inflating with a null parent means the root's layout_ attributes are not resolved
        // against the list, unlike the parent-aware inflation in the other adapters.
        v = mInflater.inflate(R.layout.bar_list_item, null);
        holder = new ViewHolder();
        holder.name = (TextView) v.findViewById(R.id.barListName);
        holder.desc = (TextView) v.findViewById(R.id.barListAddress);
        holder.picture = (ImageView) v.findViewById(R.id.barPic);
        holder.progress = (ProgressBar) v.findViewById(R.id.barProgress);
        holder.estDelivery = (TextView) v.findViewById(R.id.barListEstimatedDelivery);
        holder.foodCategory = (TextView) v.findViewById(R.id.barListFoodType);
        holder.starred = (ImageView) v.findViewById(R.id.starred_btn);
        // The tag is how later binding code reaches this row's cached views.
        v.setTag(holder);
        return v;
    }

    private void bindView(View v, Location item, int position) {
    }

    /**
     * Sets a listener on Fragment/Activity to receive events from this adapter;
     * 
     * @param listener
     */
    public void setBarListener(BarsListener listener) {
        // Only one listener is held, so each call replaces the previous one.
        mBarsListener = listener;
    }
}
