/*
 * Lists VcsInstance objects as two-line rows: the label is the title, and a subtitle is composed
 * from the cutoff and delivery times. Rows are created and bound through BaseAdapter's newView and
 * bindView hooks.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.model.VcsInstance;

import java.util.List;

public class VcsInstanceAdapter extends BaseAdapter<VcsInstance> {

  public VcsInstanceAdapter(Context context, List<VcsInstance> objects) {
    super(context, 0, objects);
  }

  private static class ViewHolder {
    TextView name;
    TextView desc;
  }

  @Override
  protected View newView(final int position, ViewGroup parent, VcsInstance item) {
    // Passing the parent with false resolves layout parameters without attaching the row, because
    // the list attaches it itself.
    View v = mInflater.inflate(R.layout.lst_view_two_line_item, parent, false);

    ViewHolder holder = new ViewHolder();

    holder.name = (TextView) v.findViewById(R.id.menu_item_name);
    holder.desc = (TextView) v.findViewById(R.id.menu_item_desc);

    v.setTag(holder);

    return v;
  }

  @Override
  protected void bindView(View v, VcsInstance item, int position) {
    ViewHolder holder = (ViewHolder) v.getTag();

    holder.name.setText(item.label);
    // If getCutoffTime() returned "10am" and getDeliveryTime() returned "noon", the subtitle would
    // read "10am Cutoff for a noon Delivery".
    holder.desc.setText(item.getCutoffTime() + " Cutoff for a "
        + item.getDeliveryTime() + " Delivery");
  }

}
