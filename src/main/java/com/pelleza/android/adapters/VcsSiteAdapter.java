/*
 * Lists VcsSite objects in the lst_vcs_site_item layout, with the site address's label as the
 * title and the site name as the subtitle. Rows are created and bound through BaseAdapter's
 * newView and bindView hooks.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.model.VcsSite;

import java.util.List;

public class VcsSiteAdapter extends BaseAdapter<VcsSite> {

  public VcsSiteAdapter(Context context, List<VcsSite> objects) {
    super(context, 0, objects);
  }

  private static class ViewHolder {
    TextView name;
    TextView desc;
  }

  @Override
  protected View newView(final int position, ViewGroup parent, VcsSite item) {
    View v = mInflater.inflate(R.layout.lst_vcs_site_item, parent, false);

    ViewHolder holder = new ViewHolder();

    holder.name = (TextView) v.findViewById(R.id.menu_item_name);
    holder.desc = (TextView) v.findViewById(R.id.menu_item_desc);

    v.setTag(holder);

    return v;
  }

  @Override
  protected void bindView(View v, VcsSite item, int position) {
    ViewHolder holder = (ViewHolder) v.getTag();

    // The title comes from the nested address object, so a site whose address is null cannot be
    // bound.
    holder.name.setText(item.address.label);
    holder.desc.setText(item.name);
  }

}
