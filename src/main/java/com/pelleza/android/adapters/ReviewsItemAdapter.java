/*
 * Lists a user's past orders, one Cart per row, showing the restaurant logo and name, the order
 * total and its formatted estimated delivery date. newView inflates a row and caches its views in
 * a ViewHolder, and bindView fills them, loading the logo through the supplied ImageWorker.
 * Pressing a row's star looks the cart up by the position tag set in bindView and passes its
 * inverted favorite state to the CartListListener. With the three-argument constructor there is no
 * worker or listener, so logos only log an error and star presses do nothing.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.utils.bitmaps.ImageWorker;
import com.tenda.android.R;
import com.pelleza.android.model.Cart;
import com.pelleza.android.utils.AppUtils;

import java.util.List;

public class ReviewsItemAdapter extends BaseAdapter<Cart> {

	private String tag = getClass().getSimpleName();

	/**
	 * Caches the row's child views, found once in newView and kept as the view's tag.
	 */
	private static class ViewHolder {
		ImageView image;
		TextView name;
		TextView price;
		TextView date;
		ImageButton favorite;
	}

	private CartListListener listener;
	private ImageWorker mImageWorker;

	public ReviewsItemAdapter(Context context, int resource, List<Cart> items) {
		super(context, resource, items);
	}

	public ReviewsItemAdapter(Context context, List<Cart> items,
			ImageWorker imageWorker, CartListListener listener) {
		super(context, 0, items);
		this.mImageWorker = imageWorker;
		this.listener = listener;
	}

	@Override
	protected View newView(int position, ViewGroup parent, Cart item) {
		View v = mInflater.inflate(R.layout.previous_order_item, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.date = (TextView) v.findViewById(R.id.resto_item_date);
		holder.image = (ImageView) v.findViewById(R.id.resto_item_img);
		holder.name = (TextView) v.findViewById(R.id.resto_item_name);
		holder.price = (TextView) v.findViewById(R.id.resto_item_price);
		holder.favorite = (ImageButton) v.findViewById(R.id.resto_item_favorite);
		v.setTag(holder);
		return v;
	}

	@Override
	protected void bindView(View v, Cart item, int position) {

		// Depends on the ViewHolder tag that newView stored.
		ViewHolder holder = (ViewHolder) v.getTag();

		// The logo is loaded only when the cart, its restaurant and the logo URL are all present;
		// otherwise a recycled row's logo is cleared.
		if (item != null && item.getResto() != null
				&& item.getResto().logo_url != null) {
			if (mImageWorker == null) {
				Log.e(tag, "the image worker is null");
			} else {
				mImageWorker.loadImage(item.getResto().logo_url, holder.image);
			}
		} else {
			// Clearing the drawable stops a recycled row from keeping another order's logo.
			holder.image.setImageDrawable(null);
		}

		holder.favorite.setSelected(item.favorite);
		holder.favorite.setTag(position);
		holder.favorite.setOnClickListener(mFavouriteClicked);

		holder.name.setText(item.getResto().name);
		// Always two decimals in the default locale, e.g. a total of 12.5 shows "$12.50".
		holder.price.setText(String.format("$%.2f", item.total));
		holder.date.setText(AppUtils.getFormatedDate(item.getEstimatedDeliveryDate()));
	}

	public interface CartListListener {
		public void onFavoriteChanged(Cart resto, int position, boolean isFavorite);
	}

	private View.OnClickListener mFavouriteClicked = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			Integer position = (Integer) view.getTag();
			// The position was stored as the star's tag in bindView, so it indexes this adapter's
			// current items.
			Cart item = getItem(position);

			if (item != null && listener != null) {
				listener.onFavoriteChanged(item, position, !item.favorite);
			}

		}
	};

}
