/*
 * Drives the main filter list, which has a fixed set of eight rows. Two checkbox rows toggle
 * open-now and free delivery on a Filters object, and six rows show the current choice for
 * cuisine, distance, prices, rating, delivery minimum and estimated delivery. The caller sets the
 * service type, the radius and the two enable flags before the list binds rows; bindView turns the
 * Filters state into text and colors, and checkbox changes flow back through onCheckedChanged. A
 * single holder field is shared by every row and points at whichever row was last created or
 * bound.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.model.DistanceFilter;
import com.pelleza.android.model.FilterType;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FiltersAdapter extends BaseAdapter<FilterType> implements CompoundButton.OnCheckedChangeListener
{

    /**
     * Static, so every adapter instance shares these rows. A count of 0 marks a checkbox row and 1
     * marks a row with a choice text. isEnabled relies on this order: position 3 is Distance and
     * position 7 is Estimated Delivery.
     */
    private static final List<FilterType> filters = new ArrayList<FilterType>()
    {
        {
            add(new FilterType("Open now", 0));
            add(new FilterType("Free Delivery", 0));
            add(new FilterType("Cuisine", 1));
            add(new FilterType("Distance", 1));
            add(new FilterType("Prices", 1));
            add(new FilterType("Rating review from yelp", 1));
            add(new FilterType("Delivery Minimum", 1));
            add(new FilterType("Estimated Delivery", 1));

        }
    };

    private static class ViewHolder
    {
        CheckBox check;
        TextView name;
        TextView choice;

    }

    /**
     * Reassigned in newView and repointed at the bound row's views in bindView; enableFilter and
     * disableFilter recolor whatever views it holds when they are called.
     */
    ViewHolder holder;

    private Service.ServiceType mServiceType;

    /**
     * Governs the Free Delivery checkbox; when false, the box is disabled and unchecked.
     */
    boolean enable = true;
    /**
     * Set by setEnableOpenNow. It governs the Open now checkbox, and when false it also greys out
     * and disables the Estimated Delivery row.
     */
    boolean ASAPOrLater = true;
    public boolean var = true;
    /**
     * Last radius passed to setRadius; -1 until then.
     */
    private double mRadius = -1;

    private Filters mFilter = Filters.newInstance();

    /**
     * Radius text shown on the Distance row in place of the selected option label; an empty value
     * means the label is used.
     */
    private String mRadiusTakeOut = "";

    public FiltersAdapter( Context context )
    {
        super(context, 0, filters);

    }
    
    public void setEnableOpenNow(boolean enable)
    {
        this.ASAPOrLater = enable;
    }

    public void setEnableFreeDelivery(boolean enable)
    {
        this.enable = enable;
    }

    /**
     * For a positive radius mServiceType is read, so setServiceType must be called first. Text is
     * built only for takeout while the distance choice is unchanged and still any: 2.5 gives "2.5
     * miles" and 1 gives "1.0 mile". When these conditions fail, the text is cleared.
     */
    public void setRadius(double newRadius)
    {
        mRadius = newRadius;
        mFilter.getDistanceFilterOptions().mRadius = newRadius;
        if (mFilter.getDistanceFilterOptions().mRadius > 0 && mServiceType.equals(Service.ServiceType.takeout)
                && !mFilter.getDistanceFilterOptions().changed
                && mFilter.getDistanceFilterSelected().toString().equals(DistanceFilter.options.any.toString()))
        {
            toStringDistance(mFilter.getDistanceFilterOptions().mRadius);
        } else
        {
            mRadiusTakeOut = "";
        }
    }


      
    public double getRadius()
    {
        return mRadius;
    }

    public void setServiceType(Service.ServiceType serviceType)
    {
        mServiceType = serviceType;
    };

    @Override
    protected View newView( int position, ViewGroup parent, FilterType item )
    {
        // The view type picks the layout: type 0 inflates the checkbox row, and type 1 inflates
        // the row with a name and a choice text.
        int type = getItemViewType(position);

        holder = new ViewHolder();
        View v;
        if (type == 0)
        {
            v = mInflater.inflate(R.layout.filter_row_checkbox, parent, false);
            holder.name = (TextView) v.findViewById(R.id.Filter_type_option);
            holder.check = (CheckBox) v.findViewById(R.id.Filter_checked);
        } else
        {
            v = mInflater.inflate(R.layout.filter_row, parent, false);
            holder.name = (TextView) v.findViewById(R.id.Filter_type);
            holder.choice = (TextView) v.findViewById(R.id.Filter_choice);

            // Greys out a new Estimated Delivery row when open-now is disabled. The Distance check
            // reads mServiceType, so the service type must be set before that row is created.
            if (item.name.toLowerCase(Locale.US).equals("estimated delivery") && ASAPOrLater == false)
            {
                disableFilter();
            } else if (item.name.toLowerCase(Locale.US).equals("distance")
                    && (mServiceType.toString().equals(Service.ServiceType.delivery.toString())))
            {
            }
        }
        v.setTag(holder);
        return v;
    }

    public void enableFilter()
    {
        if (holder.name != null && holder.choice != null)
        {
            holder.name.setTextColor(Color.BLACK);
            holder.choice.setTextColor(Color.BLACK);
        }

    }

    public void disableFilter()
    {
        if (holder.name != null && holder.choice != null)
        {
            holder.name.setTextColor(Color.GRAY);
            holder.choice.setTextColor(Color.GRAY);
        }

    }

    public int getFiltersCount()
    {
        return filters.size();
    }
    
    /**
     * Returns false in two cases. For Estimated Delivery when open-now is disabled, it also greys
     * the views the shared holder points at; for Distance, it returns false when the service type
     * is delivery. The Distance check needs mServiceType set.
     */
    @Override
    public boolean isEnabled( int position )
    {
        boolean enabled = true;
        if (position == 7 && ASAPOrLater == false)
        {
            disableFilter();
            enabled = false;
        } else
        {
            if (position == 3 && (mServiceType.toString().equals(Service.ServiceType.delivery.toString())))
            {
                enabled = false;
            }
        }

        return enabled;
    }

    @Override
    protected void bindView( View v, final FilterType item, int position )
    {
        int type = getItemViewType(position);
        if (type == 0)
        {
            // In checkbox rows the listener is attached before setChecked, so a change of state
            // also calls onCheckedChanged and writes the shown value back into the filter. A
            // checked box on a disabled row is therefore unchecked, and its filter flag is
            // cleared.
            if (filters.get(position).name.equals("Free Delivery"))
            {
                holder.check = (CheckBox) v.findViewById(R.id.Filter_checked);
                holder.check.setOnCheckedChangeListener(this);
                // The tag tells onCheckedChanged which filter flag this checkbox controls.
                holder.check.setTag("delivery_free");
                holder.name = (TextView) v.findViewById(R.id.Filter_type_option);
                holder.name.setText(filters.get(position).getChoice());
                if (enable)
                {
                    holder.name.setTextColor(Color.BLACK);
                    holder.check.setEnabled(true);
                    holder.check.setChecked(mFilter.getFreeDelivery());

                } else
                {
                    holder.name.setTextColor(Color.GRAY);
                    holder.check.setEnabled(false);
                    holder.check.setChecked(false);

                }
            } else if (filters.get(position).name.equals("Open now"))
            {
                holder.check = (CheckBox) v.findViewById(R.id.Filter_checked);
                holder.check.setOnCheckedChangeListener(this);
                holder.check.setTag("open_now");
                holder.name = (TextView) v.findViewById(R.id.Filter_type_option);
                holder.name.setText(filters.get(position).getChoice());

                if (ASAPOrLater)
                {
                    holder.name.setTextColor(Color.BLACK);
                    holder.check.setEnabled(true);
                    holder.check.setChecked(mFilter.getOpenNow());
                } else
                {
                    holder.name.setTextColor(Color.GRAY);
                    holder.check.setEnabled(false);
                    holder.check.setChecked(false);

                }
            }
        } else
        {

            if (type != 0)
            {
                holder.name = (TextView) v.findViewById(R.id.Filter_type);
                holder.name.setText(filters.get(position).getChoice());
                holder.choice = (TextView) v.findViewById(R.id.Filter_choice);

                // Each choice row is matched by its text. A null cuisine selection leaves the
                // choice text as the view already had it, while an empty list or an empty joined
                // string shows All.
                if (filters.get(position).getChoice().equals("Cuisine"))
                {
                    holder.name = (TextView) v.findViewById(R.id.Filter_type);
                    holder.name.setText(filters.get(position).getChoice());
                    enableFilter();

                    if (mFilter.getCuisineFilterSelected() != null)
                    {

                        if (mFilter.getCuisineFilterSelected().size() > 0)
                        {
                            String result = transformCuisinesSelectedToString();
                            if (result.length() > 0)
                            {
                                holder.choice.setText(result);
                            } else
                            {
                                holder.choice.setText("All");
                            }
                        } else
                        {
                            holder.choice.setText("All");

                        }
                    }
                }

                if (filters.get(position).getChoice().equals("Distance"))
                {
                    // A takeout radius text built by setRadius takes priority over the selected
                    // option's label.
                    if (mFilter.getDistanceFilterOptions().mRadius > 0 && mRadiusTakeOut.length() > 0)
                    {

                        holder.choice.setText(mRadiusTakeOut);
                    } else
                    {
                        if (mFilter.getDistanceFilterSelected() != null)
                        {
                            holder.choice.setText(mFilter.getDistanceFilterSelected().label_option());
                        }
                    }

                    // For delivery, the row is greyed, shows Any, and the filter's distance is
                    // reset to any on every bind.
                    if (mServiceType.toString().equals(Service.ServiceType.delivery.toString()))
                    {

                        disableFilter();
                        holder.choice.setText("Any");
                        mFilter.setDistanceFilter(DistanceFilter.options.any);
                    } else
                    {
                        enableFilter();

                    }
                }

                if (filters.get(position).getChoice().equals("Rating review from yelp"))
                {

                    holder.name = (TextView) v.findViewById(R.id.Filter_type);
                    enableFilter();
                    holder.name.setText(filters.get(position).getChoice());
                    if (mFilter.getRatingOptionSelected() != null)
                    {
                        holder.choice.setText(mFilter.getRatingOptionSelected().label_option());

                    } else
                    {
                        holder.choice.setText("Any");
                    }
                }

                // Delivery minimum falls back to All when nothing is selected, whereas rating and
                // estimated delivery fall back to Any.
                if (filters.get(position).getChoice().equals("Delivery Minimum"))
                {
                    holder.name = (TextView) v.findViewById(R.id.Filter_type);
                    enableFilter();
                    holder.name.setText(filters.get(position).getChoice());
                    if (mFilter.getDeliveryMinFilterSelected() != null)
                    {
                        holder.choice.setText(mFilter.getDeliveryMinFilterSelected().label_option());
                    } else
                    {
                        holder.choice.setText("All");
                    }
                }

                if (filters.get(position).getChoice().equals("Estimated Delivery"))
                {

                    holder.name = (TextView) v.findViewById(R.id.Filter_type);
                    holder.name.setText(filters.get(position).getChoice());
                    // Greyed when open-now is disabled, matching isEnabled, which makes this row
                    // unselectable in that case.
                    if (ASAPOrLater)
                    {
                        enableFilter();
                    } else
                    {
                        disableFilter();
                    }
                    if (mFilter.getEstimatedDeliveryFilterSelected() != null)
                    {
                        holder.choice.setText(mFilter.getEstimatedDeliveryFilterSelected().label_option());
                    } else
                    {
                        holder.choice.setText("Any");
                    }

                }

                if (filters.get(position).getChoice().equals("Prices"))
                {

                    holder.name = (TextView) v.findViewById(R.id.Filter_type);
                    holder.name.setText(filters.get(position).getChoice());
                    enableFilter();
                    // Unlike cuisines, the prices selection list is read without a null check, so
                    // it must exist; an empty selection shows Any.
                    if (mFilter.getPricesFilterSelected().size() > 0)
                    {
                        String result = transformPricesSelectedToString();

                        if (result.length() > 0)
                        {
                            holder.choice.setText(result);
                        } else
                        {
                            holder.choice.setText("Any");
                        }
                    } else
                    {
                        holder.choice.setText("Any");

                    }
                }
            }
        }
    }

    /**
     * Builds the radius text: 3.0 gives "3.0 miles" and 1.0 gives "1.0 mile". A radius below 1
     * matches neither branch and returns the text left from before.
     */
    public String toStringDistance( double radius )
    {
        if (radius > 1)
        {
            mRadiusTakeOut = String.valueOf(radius) + " miles";

        } else if (radius == 1)
        {
            mRadiusTakeOut = String.valueOf(radius) + " mile";
        }
        return mRadiusTakeOut;

    }

    /**
     * Joins the selected price labels with ", " and no trailing separator; an empty selection
     * gives an empty string.
     */
    public String transformPricesSelectedToString()
    {
        String result = "";
        for (int i = 0; i < mFilter.getPricesFilterSelected().size(); i++)
        {
            result += mFilter.getPricesFilterSelected().get(i).label_option();
            if (((i + 1) != mFilter.getPricesFilterSelected().size()))
            {
                result += ", ";
            }
        }
        return result;
    }

    /**
     * Joins the selected cuisine names the same way, so Thai and Mexican give "Thai, Mexican"; the
     * selection list must not be null.
     */
    public String transformCuisinesSelectedToString()
    {
        String result = "";

        for (int i = 0; i < mFilter.getCuisineFilterSelected().size(); i++)
        {
            result += mFilter.getCuisineFilterSelected().get(i).name;
            if (((i + 1) != mFilter.getCuisineFilterSelected().size()))
            {
                result += ", ";
            }

        }
        return result;
    }

    /**
     * A count of 0 maps to type 0 and any other count maps to 1. Both stay below getViewTypeCount,
     * so the list recycles each row only into its own layout.
     */
    @Override
    public int getItemViewType( int position )
    {
        return (filters.get(position).count == 0) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    /**
     * Ignores buttons that have no tag or a tag other than open_now and delivery_free.
     */
    @Override
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
    {

        if (buttonView.getTag() != null)
        {
            if (buttonView.getTag().equals("open_now"))
            {
                mFilter.setOpenNow(isChecked);
            } else if (buttonView.getTag().equals("delivery_free"))
            {
                mFilter.setFreeDelivery(isChecked);
            }
        }

    }

}
