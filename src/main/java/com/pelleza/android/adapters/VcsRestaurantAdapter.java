/*
 * Lists Restaurant objects as two-line rows, with the name as the title and the address as the
 * subtitle. Rows are created and bound through BaseAdapter's newView and bindView hooks.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.model.Restaurant;

import java.util.List;

public class VcsRestaurantAdapter extends BaseAdapter<Restaurant> {

  public VcsRestaurantAdapter(Context context, List<Restaurant> objects) {
    super(context, 0, objects);
  }

  /**
   * Caches the two text views found in newView so bindView can read them back from the row's tag.
   */
  private static class ViewHolder {
    TextView name;
    TextView desc;
  }

  @Override
  protected View newView(final int position, ViewGroup parent, Restaurant item) {
    View v = mInflater.inflate(R.layout.lst_view_two_line_item, parent, false);

    ViewHolder holder = new ViewHolder();

    holder.name = (TextView) v.findViewById(R.id.menu_item_name);
    holder.desc = (TextView) v.findViewById(R.id.menu_item_desc);

    v.setTag(holder);

    return v;
  }

  @Override
  protected void bindView(View v, Restaurant item, int position) {
    ViewHolder holder = (ViewHolder) v.getTag();

    holder.name.setText(item.name);
    holder.desc.setText(item.address);
  }

}
