package com.pelleza.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.tenda.android.R;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.utils.AppUtils;

import java.util.List;

public class MenuAdapter extends BaseAdapter<MenuItem> {

	private final String tag = this.getClass().getSimpleName();

	private MenuListListener listener;

	private String baseUrl;

	public ImageFetcher mImageWorker;

	/**
	 * getImageLogo runs before baseUrl is set, but neither value is read until rows are built.
	 */
	public MenuAdapter(Context context, List<MenuItem> favs, MenuListListener l) {
		super(context, 0, favs);
		listener = l;
		getImageLogo();
		baseUrl = "http://" + AppUtils.getBaseDomain(getContext());
	}

	@Override
	protected View newView(int position, ViewGroup parent, MenuItem item) {
		View v = mInflater.inflate(R.layout.lst_menu_item, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) v.findViewById(R.id.menu_item_name);
		holder.desc = (TextView) v.findViewById(R.id.menuItemDesc);
		holder.price = (TextView) v.findViewById(R.id.menuItemPrice);
		holder.image_item = (ImageView) v.findViewById(R.id.menu_item_image);
		holder.recommended = (ImageView) v.findViewById(R.id.recommended);
		holder.favorite = (ImageView) v.findViewById(R.id.menu_item_favorite);

		// Also done in bindView; both set the badge either way so a reused row never keeps a stale
		// badge.
		if (calculateRecommended(item)) {
			holder.recommended.setVisibility(View.VISIBLE);
		} else holder.recommended.setVisibility(View.GONE);

		if (item.getSmall_photo_url() != null) {
			if (mImageWorker == null) {
				Log.e(tag, "the image worker is null");
				holder.image_item.setVisibility(View.GONE);
			} else {
				//Make sure there's no residual color
				holder.image_item.setColorFilter(0);
				mImageWorker.loadImage(baseUrl + item.getSmall_photo_url(), holder.image_item);
			}
		} else {
			holder.image_item.setVisibility(View.GONE);
		}

		v.setTag(holder);
		return v;
	}

	/**
	 * An item is recommended when it has at least 10 notes and at least 70% of them are positive.
	 */
	public boolean calculateRecommended(MenuItem menuItem) {
		int total = 0, counter = 0;
		boolean response = false;
		if (menuItem.getNotes() != null && menuItem.getNotes().size() >= 10) {
			total = menuItem.getNotes().size();
			for (int i = 0; i < menuItem.getNotes().size(); i++) {
				if (menuItem.getNotes().get(i).getRating() > 0) {
					counter++;
				}
			}
			if (total > 0 && counter > 0) {
				// Integer division truncates. For example, 13 notes with 9 positive gives 900 / 13
				// = 69, which is not recommended, while 10 notes with 7 positive gives exactly 70,
				// which is. Ratings of zero or below never count as positive, and fewer than 10
				// notes is always false.
				if ((counter * 100 / (menuItem.getNotes().size())) >= 70) {
					response = true;
				} else {
					response = false;
				}
			}
		}
		return response;
	}

	@Override
	protected void bindView(View v, MenuItem item, int position) {
		// Relies on the ViewHolder that newView stored as the row's tag.
		ViewHolder holder = (ViewHolder) v.getTag();

		holder.name.setText(item.getName());
		holder.price.setText("$" + item.getFormatted_price());
		if (item.getDescription() != null && item.getDescription().length() > 0) {
			holder.desc.setText(item.getDescription());
			holder.desc.setVisibility(View.VISIBLE);
		} else {
			holder.desc.setVisibility(View.GONE);
		}
		if (calculateRecommended(item)) {
			holder.recommended.setVisibility(View.VISIBLE);
		} else holder.recommended.setVisibility(View.GONE);
		holder.favorite.setSelected(item.isFavorite());
		// The shared star listener reads this position back to find the item, so it must be reset
		// on every bind.
		holder.favorite.setTag(position);
		holder.favorite.setOnClickListener(mStarredsListener);

		if (item.getSmall_photo_url() != null) {
			if (mImageWorker == null) {
				Log.e(tag, "the image worker is null");
				holder.image_item.setVisibility(View.GONE);
			} else {
				// Made visible again because the same row view may have been hidden for an earlier
				// item without a photo.
				holder.image_item.setVisibility(View.VISIBLE);
				holder.image_item.setColorFilter(0);
				mImageWorker.loadImage(baseUrl + item.getSmall_photo_url(), holder.image_item);
			}
		} else {
			holder.image_item.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the image worker with a fixed size of 50 by 50 and an image cache named "restoImage",
	 * with fade-in enabled.
	 */
	private void getImageLogo() {
		mImageWorker = new ImageFetcher(getContext(), 50, 50);
		mImageWorker.setImageCache(new ImageCache(getContext(), "restoImage"));
		mImageWorker.setImageFadeIn(true);
	}

	public interface MenuListListener {
		public void onFavoriteChanged(MenuItem item, int which, boolean favorite);
	}

	private View.OnClickListener mStarredsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer pos = (Integer) v.getTag();

			MenuItem item = getItem(pos);

			if (item != null && listener != null) {
				listener.onFavoriteChanged(item, pos, !item.isFavorite());
			}
		}
	};

	private static class ViewHolder {
		ImageView image_item;
		TextView name, desc, price;
		ImageView recommended, favorite;
	}
}
