/*
 * Shows past orders as rows with the restaurant name, the requested delivery time or "ASAP", a
 * total labeled Delivery or Takeout, the restaurant's favorite star and its logo. The two-argument
 * constructor leaves the image worker and listener null. In that case bindView only logs instead
 * of loading logos, and star clicks are ignored. Star clicks go through mStarredsListener, which
 * reads the position bound to the star.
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
import com.pelleza.android.model.Service;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.Consts;

import java.util.Calendar;
import java.util.List;

public class OrdersAdapter extends BaseAdapter<Cart> {

	private String tag = this.getClass().getSimpleName();

	private ImageWorker mImageWorker;

	private CartListListener listener;

	public OrdersAdapter(Context context, List<Cart> orders) {
		super(context, 0, orders);
	}

	public OrdersAdapter(Context context, List<Cart> orders, ImageWorker imageWorker,
			CartListListener l) {
		super(context, 0, orders);
		mImageWorker = imageWorker;
		listener = l;
	}

	@Override
	protected View newView(int position, ViewGroup parent, Cart item) {
		View v = mInflater.inflate(R.layout.resto_item_replay, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) v.findViewById(R.id.resto_item_img);
		holder.name = (TextView) v.findViewById(R.id.resto_item_name);
		holder.desc = (TextView) v.findViewById(R.id.resto_item_asapOrLater);
		holder.deliveryTotal = (TextView) v.findViewById(R.id.resto_item_delivery_total);
		holder.favorite = (ImageButton) v.findViewById(R.id.resto_item_favorite);
		v.setTag(holder);
		return v;
	}

	@Override
	protected void bindView(View v, Cart item, int position) {
		ViewHolder holder = (ViewHolder) v.getTag();

		// Stops binding when the row has no ViewHolder or there is no cart to show.
		if(holder == null || item == null) {
			Log.e(tag, "bindView could not finish because either the holder or the item is null");
			return;
		}
		
		if (item.getResto() !=null) {
		holder.name.setText(item.getResto().name);
		} else {
			holder.name.setText("");
		}
		// delivery_requested_at is a Unix timestamp. Zero means no time was requested, which shows
		// "ASAP".
		if (item.delivery_requested_at != 0) {
			try {
				Calendar deliveryDate = AppUtils.convertUnixTimeStampToCalendar(item.delivery_requested_at);
				String format = Consts.deliveryTimeFormat.format(deliveryDate.getTime());
				holder.desc.setText(format);
			} catch (Exception e) {
				// On any failure the row keeps whatever text desc already had.
				Log.w(tag, "Could not parse format time");
			}
		} else {
			holder.desc.setText("ASAP");
		}
		// Compared against the enum constant's name. Any other service_type, including null, and a
		// cart without a restaurant show the takeout label.
		if(item.getResto() != null && Service.ServiceType.delivery.toString().equals(item.getResto().service_type)) {
			holder.deliveryTotal.setText("Delivery Total: $"+AppUtils.formatPrice(item.total));
		} else {
			holder.deliveryTotal.setText("Takeout Total: $"+AppUtils.formatPrice(item.total));
		}
		
		// The cart's own favorite flag is only logged here. The star below follows the
		// restaurant's flag.
		if(item.favorite) {
			Log.i(tag, "Favorite order...");
		}
		holder.favorite.setSelected(item.getResto() != null && item.getResto().favorite);
		// The shared star listener uses this tag to look up the cart, so it is reset on each bind.
		holder.favorite.setTag(position);
		holder.favorite.setOnClickListener(mStarredsListener);
		
		if (item != null && item.getResto() != null && item.getResto().logo_url != null) {
			if (mImageWorker == null) {
				Log.e(tag, "the image worker is null");
			} else {
				// The logo URL is used as given, without the base-domain prefix the other adapters
				// add.
				mImageWorker.loadImage(item.getResto().logo_url, holder.image);
			}
		} else {
			// Cleared so a reused row never keeps another restaurant's logo.
			holder.image.setImageDrawable(null);
		}
	}

	public interface CartListListener {
		public void onFavoriteChanged(Cart cart, int which, boolean favorite);
	}
	
	/**
	 * Passes the negation of the restaurant's favorite flag as the requested state. The adapter does not
	 * change the flag itself, so the listener must update it and refresh the list.
	 */
	private View.OnClickListener mStarredsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer pos = (Integer) v.getTag();

			Cart item = getItem(pos);

			if (item != null && item.getResto() != null && listener != null) {
				listener.onFavoriteChanged(item, pos, !item.getResto().favorite);
			}
		}
	};
	
	private static class ViewHolder {
		ImageView image;
		TextView name, desc, deliveryTotal;
		ImageButton favorite;
	}
}
