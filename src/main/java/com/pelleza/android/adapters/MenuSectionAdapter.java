/*
 * Shows menu sections as rows with the section name and an arrow. The arrow appears only when the
 * section has at least one item. Otherwise it is INVISIBLE rather than GONE, so the row keeps its
 * space and the names stay aligned.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.model.MenuSection;

import java.util.List;

public class MenuSectionAdapter extends BaseAdapter<MenuSection> {

	public MenuSectionAdapter(Context context, List<MenuSection> sections) {
		super(context, 0, sections);
	}

	@Override
	protected View newView(int position, ViewGroup parent, MenuSection item) {
		View v = mInflater.inflate(R.layout.lst_section_item, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) v.findViewById(R.id.menu_item_name);
		holder.arrow = (ImageView) v.findViewById(R.id.menu_item_arrow);

		v.setTag(holder);
		return v;
	}

	@Override
	protected void bindView(View v, MenuSection item, int position) {
		ViewHolder holder = (ViewHolder) v.getTag();

		holder.name.setText(item.getName());
		if (item.getItems() != null && item.getItems().size() > 0) {
			holder.arrow.setVisibility(View.VISIBLE);
		} else {
			holder.arrow.setVisibility(View.INVISIBLE);
		}
	}

	private static class ViewHolder {
		TextView name;
		ImageView arrow;
	}
}
