/*
 * Lists the cart items of a received order so each can be rated. A row shows the name, or the
 * description when the name is null, then the price to two decimals, the quantity in parentheses,
 * the photo or an add-photo placeholder, and the thumb controls chosen by showThumbs. All five
 * clickable views share mAddComment. It finds the item by the position stored in the view's tag,
 * picks a rating and passes it to CartItemListener. The four-argument constructor supplies the
 * image worker, listener, base URL and list that these steps read.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alteria.utils.bitmaps.ImageWorker;
import com.tenda.android.R;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.utils.AppUtils;

import java.util.List;

public class OrderReceiptReviewAdapter extends BaseAdapter<CartItem> {
	private final String tag = this.getClass().getSimpleName();
	private CartItemListener listener;
	private List<CartItem> list;
	private ImageWorker mImageWorker;
	private String baseUrl;
	/**
	 * rating holds the value chosen by the most recent click in mAddComment before it is passed to
	 * the listener.
	 */
	private int position, rating;

	public OrderReceiptReviewAdapter(Context context, int textViewResourceId, List<CartItem> values) {
		super(context, textViewResourceId, values);
	}

	public OrderReceiptReviewAdapter(Context context, List<CartItem> items,
			ImageWorker imageWorker, CartItemListener l) {
		super(context, 0, items);
		mImageWorker = imageWorker;
		listener = l;
		baseUrl = "http://" + AppUtils.getBaseDomain(context);
		list = items;
	}

	@Override
	protected View newView(int position, ViewGroup parent, CartItem item) {
		viewHolder holder = new viewHolder();

		View v = mInflater.inflate(R.layout.receipt_order_item, parent, false);

		holder.item_image = (ImageButton) v.findViewById(R.id.resto_item_img);

		holder.thumbsUp_btn = (ImageButton) v.findViewById(R.id.thumbsUp_btn);
		holder.thumbsDown_btn = (ImageButton) v.findViewById(R.id.thumbsDown_btn);

		holder.thumbsUp_rate = (ImageButton) v.findViewById(R.id.thumbsUpRate);
		holder.thumbsDown_rate = (ImageButton) v.findViewById(R.id.thumbsDownRate);

		holder.item_name = (TextView) v.findViewById(R.id.order_name_textView);
		holder.item_price = (TextView) v.findViewById(R.id.order_price);
		holder.item_quantity = (TextView) v.findViewById(R.id.quant_order_textView);

		holder.item_removed = (TextView) v.findViewById(R.id.item_removed);

		// Visibility and photo are applied here and again in bindView, so each item gets them
		// whether its row is new or reused.
		showThumbs(item, holder);
		showPhoto(item, holder);
		v.setTag(holder);

		return v;
	}

	/**
	 * A menu_item_id below 1 shows the removed label and hides the image and all thumbs; any other
	 * item shows the image without the label. A
	 * positive note shows only the thumbs-up mark, and a negative note shows only the thumbs-down
	 * mark. A zero note shows both buttons plus the thumbs-up mark. With no note, only the two
	 * buttons are shown.
	 */
	private void showThumbs(CartItem item, viewHolder holder) {
		// Resets the image and label first so a row that last showed a removed item is restored
		// before the branches below run.
		holder.item_image.setVisibility(View.VISIBLE);
		holder.item_removed.setVisibility(View.GONE);
		if (item.menu_item_id < 1) {
			holder.thumbsDown_btn.setVisibility(View.INVISIBLE);
			holder.thumbsUp_btn.setVisibility(View.INVISIBLE);
			holder.thumbsUp_rate.setVisibility(View.INVISIBLE);
			holder.thumbsDown_rate.setVisibility(View.INVISIBLE);
			holder.item_image.setVisibility(View.INVISIBLE);
			holder.item_removed.setVisibility(View.VISIBLE);
		} else if (item.getNote() != null) {
			if (item.getNote().getRating() > 0) {
				holder.thumbsDown_btn.setVisibility(View.INVISIBLE);
				holder.thumbsUp_btn.setVisibility(View.INVISIBLE);
				holder.thumbsUp_rate.setVisibility(View.VISIBLE);
				holder.thumbsDown_rate.setVisibility(View.INVISIBLE);
			} else if (item.getNote().getRating() < 0) {
				holder.thumbsDown_btn.setVisibility(View.INVISIBLE);
				holder.thumbsUp_btn.setVisibility(View.INVISIBLE);
				holder.thumbsDown_rate.setVisibility(View.VISIBLE);
				holder.thumbsUp_rate.setVisibility(View.INVISIBLE);
			} else {
				holder.thumbsDown_rate.setVisibility(View.INVISIBLE);
				holder.thumbsUp_rate.setVisibility(View.VISIBLE);
				holder.thumbsDown_btn.setVisibility(View.VISIBLE);
				holder.thumbsUp_btn.setVisibility(View.VISIBLE);
			}
		} else {
			holder.thumbsDown_btn.setVisibility(View.VISIBLE);
			holder.thumbsDown_rate.setVisibility(View.INVISIBLE);
			holder.thumbsUp_btn.setVisibility(View.VISIBLE);
			holder.thumbsUp_rate.setVisibility(View.INVISIBLE);
		}
	}

	private void showPhoto(CartItem item, viewHolder holder) {
		if (item.getPhoto() != null) {
			mImageWorker.loadImage(baseUrl + item.getPhoto().getSmall_photo_url(),
					holder.item_image);
		} else {
			holder.item_image.setImageResource(R.drawable.addphoto);
		}

	}

	@Override
	protected void bindView(View v, CartItem item, int position) {
		viewHolder holder = (viewHolder) v.getTag();

		if (item.name != null) {
			holder.item_name.setText(item.name);
		} else {
			holder.item_name.setText(item.description);
		}

		// Formats the price to two decimals in the default locale, so 4.5 becomes "$4.50".
		holder.item_price.setText(String.format("$%.2f", item.price));
		holder.item_quantity.setText("(" + item.quantity + ")");

		// Listeners are reattached on every bind, and each call replaces the view's previous
		// listener.
		setListener(holder);

		// Every clickable view gets this row's position as its tag, because mAddComment maps a
		// click back to an index of list.
		v.findViewById(R.id.resto_item_img).setTag(Integer.valueOf(position));

		v.findViewById(R.id.thumbsDown_btn).setTag(Integer.valueOf(position));
		v.findViewById(R.id.thumbsUp_btn).setTag(Integer.valueOf(position));
		v.findViewById(R.id.thumbsDownRate).setTag(Integer.valueOf(position));
		v.findViewById(R.id.thumbsUpRate).setTag(Integer.valueOf(position));
		showThumbs(item, holder);
		showPhoto(item, holder);
	}

	private void setListener(viewHolder holder) {
		holder.item_image.setOnClickListener(mAddComment);

		holder.thumbsUp_btn.setOnClickListener(mAddComment);
		holder.thumbsDown_btn.setOnClickListener(mAddComment);

		holder.thumbsUp_rate.setOnClickListener(mAddComment);
		holder.thumbsDown_rate.setOnClickListener(mAddComment);
	}

	private static class viewHolder {
		ImageButton thumbsUp_btn;
		ImageButton thumbsDown_btn;
		ImageButton thumbsUp_rate;
		ImageButton thumbsDown_rate;
		ImageButton item_image;
		TextView item_name;
		TextView item_price;
		TextView item_quantity;
		TextView item_removed;

	}

	public interface CartItemListener {
		public void onCommentsChanged(CartItem item, int what);
	}

	/**
	 * Both up controls give 1 and both down controls give -1. A tap on the image passes the
	 * existing note's rating, or 1 when there is no note. For example, an item with a note rated
	 * -1 reports -1 from its image.
	 */
	private View.OnClickListener mAddComment = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			CartItem item = list.get(((Integer) v.getTag()).intValue());
			Log.d(tag, "Add a comment");
			switch (v.getId()) {
			case R.id.thumbsUp_btn: {
				rating = 1;
				break;
			}

			case R.id.thumbsDown_btn: {
				rating = -1;
				break;
			}

			case R.id.thumbsDownRate: {
				rating = -1;
				break;
			}

			case R.id.thumbsUpRate: {
				rating = 1;
				break;
			}

			case R.id.resto_item_img: {
				// The same index as item above, read again from the tag.
				if (list.get(((Integer) v.getTag()).intValue()).getNote() != null) {
					rating = list.get(((Integer) v.getTag()).intValue()).getNote().getRating();
				} else {
					rating = 1;
				}
				break;
			}
			}
			Log.d(tag, "The position is " + position);
			// Called for every click, so the adapter must have been built with a listener.
			listener.onCommentsChanged(item, rating);
		}
	};
}
