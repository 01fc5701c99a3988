/*
 * Renders a list of calendar days as weekday rows, tagging today and tomorrow and greying out days
 * that cannot be chosen. Whether a day can be chosen depends on three things: the adapter's
 * reference time, the VcsInstance cutoff time of day, and whether AppUtils finds a cart for that
 * day, site and instance in the carts response.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DaysAdapter extends BaseAdapter<Calendar>
{

    /**
     * Full weekday name in US English, for example "Monday".
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
    private static final transient SimpleDateFormat hourSdf = new SimpleDateFormat("yyyy-MM-dd HH:mmZ", Locale.US);
    /**
     * Taken once when the adapter is built and reused for every bind, unlike isCutedOff, which
     * reads the clock on each call.
     */
    private Calendar now = Calendar.getInstance();
    private String tag;
    private VcsSite mSite;

    private VcsInstance mVcsInstance;

    private GetCartsResponse mCarts;

    static private class ViewHolder
    {
        TextView name;
        TextView vcsDayIndicator;
        View arrow;
    }

    public DaysAdapter( Context context, List<Calendar> items, GetCartsResponse carts, VcsSite site,
            VcsInstance vcsInstance )
    {
        super(context, 0, items);

        tag = this.getClass().getSimpleName();

        this.mCarts = carts;
        this.mSite = site;
        this.mVcsInstance = vcsInstance;

    }

    @Override
    protected View newView( int position, ViewGroup parent, Calendar item )
    {
        View v = mInflater.inflate(R.layout.lst_vcs_day_select_item, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) v.findViewById(R.id.menu_item_name);
        holder.vcsDayIndicator = (TextView) v.findViewById(R.id.vcs_day_today);
        holder.arrow = v.findViewById(R.id.menu_item_arrow);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView( View v, Calendar item, int position )
    {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Tomorrow is computed on a clone so that now is not changed. Adding a day rolls over the
        // year end, so on Dec 31 tomorrow's day of year is 1.
        Calendar c2 = (Calendar) now.clone();
        c2.add(Calendar.DAY_OF_YEAR, 1);

        int todayDay = now.get(Calendar.DAY_OF_YEAR);
        int tomorrowDay = c2.get(Calendar.DAY_OF_YEAR);
        // Days are compared by day of year only; the year of each date is not checked.
        int currentDay = item.get(Calendar.DAY_OF_YEAR);
        if (currentDay == todayDay)
        {
            holder.vcsDayIndicator.setText("(Today)");
            holder.vcsDayIndicator.setVisibility(View.VISIBLE);
        } else if (currentDay == tomorrowDay)
        {
            holder.vcsDayIndicator.setText("(Tomorrow)");
            holder.vcsDayIndicator.setVisibility(View.VISIBLE);
        } else
        {
            holder.vcsDayIndicator.setVisibility(View.GONE);
        }

        String d = sdf.format(item.getTime());
        holder.name.setText(d);

        // Falls back to an empty list when the response, its updated part or its cart list is
        // missing or empty, so AppUtils always receives a non-null list.
        ArrayList<Cart> carts = new ArrayList<Cart>();
        if (mCarts != null && mCarts.updated != null && mCarts.updated.carts != null
                && mCarts.updated.carts.size() > 0)
        {
            carts = mCarts.updated.carts;
        }
        // A day is greyed out with its arrow hidden when it is earlier than today, today after the
        // cutoff time, or has no cart. INVISIBLE keeps the arrow's space so rows stay aligned.
        if ((!item.after(now) && (currentDay != todayDay || isCutedOff()))
                || !AppUtils.cartForDayExists(item, mSite, mVcsInstance, carts))
        {
            holder.arrow.setVisibility(View.INVISIBLE);
            int text_color = getContext().getResources().getColor(R.color.gray);
            holder.name.setTextColor(text_color);
        }
        else
        {
            holder.arrow.setVisibility(View.VISIBLE);
            int text_color = getContext().getResources().getColor(R.color.black);
            holder.name.setTextColor(text_color);
        }

    }

    /**
     * Compares only the hour and minute of the current time against the cutoff date's time of day,
     * ignoring its date. With a cutoff of 14:30, 14:29 gives false, 14:30 gives true, and 15:05
     * gives true because the hour alone is later. mVcsInstance must be non-null.
     */
    public boolean isCutedOff()
    {
        Calendar now = Calendar.getInstance();
        Calendar cutoff = Calendar.getInstance();
        cutoff.setTime(mVcsInstance.getCutoffDate());
        return (now.get(Calendar.HOUR_OF_DAY) >= cutoff.get(Calendar.HOUR_OF_DAY)
                && (now.get(Calendar.HOUR_OF_DAY) != cutoff.get(Calendar.HOUR_OF_DAY) || now.get(Calendar.MINUTE) >= cutoff
                        .get(Calendar.MINUTE)));

    }
}
