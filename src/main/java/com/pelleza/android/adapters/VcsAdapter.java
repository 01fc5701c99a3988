/*
 * Shows one row per day, where each SectionListItem wraps a list of Carts. A row's date label and
 * Today/Tomorrow marker come from the first cart's requested delivery time. Every cart that has
 * items is rendered as a nested header block with one inflated row per CartItem. Edit mode, read
 * while a row is being bound, adds a two-tap delete control to each item row. Taps on items and on
 * full delete buttons are reported through the CartItemSelected callback. The row is created by
 * newView and filled by bindView, which are hooks called by BaseAdapter.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.widgets.SectionListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class VcsAdapter extends BaseAdapter<SectionListItem> {

  public static interface CartItemSelected {

    void onCartItemSelected(Cart cart, CartItem item);

    void onCartItemDeleted(Cart cart, CartItem item);

  }

  private String tag = this.getClass().getSimpleName();
  /**
   * Captured once at construction, so Today/Tomorrow are judged against that moment rather than
   * the current time at bind time.
   */
  private Calendar now = Calendar.getInstance();
  private boolean mEditMode = false;
  private CartItemSelected cback;

  public VcsAdapter(Context context, List<SectionListItem> objects,
      CartItemSelected cback) {
    super(context, 0, objects);
    this.cback = cback;
  }

  private static class ViewHolder {
    TextView name;
    TextView vcsDayIndicator;
    LinearLayout cartContainer;
  }

  /**
   * Formats a date as the full weekday name followed by month/day, for example "Monday 03/14".
   */
  public static final SimpleDateFormat sdf = new SimpleDateFormat("EEEE MM/dd",
      Locale.US);

  @Override
  protected View newView(final int position, ViewGroup parent,
      SectionListItem item) {
    View v = mInflater.inflate(R.layout.lst_vcs_day_item, parent, false);

    ViewHolder holder = new ViewHolder();

    holder.name = (TextView) v.findViewById(R.id.menu_item_name);
    holder.vcsDayIndicator = (TextView) v.findViewById(R.id.vcs_day_today);
    holder.cartContainer = (LinearLayout) v.findViewById(R.id.vcsCartContainer);

    v.setTag(holder);

    return v;
  }

  @Override
  protected void bindView(View v, SectionListItem item, int position) {
    ViewHolder holder = (ViewHolder) v.getTag();

    // The item payload must be an ArrayList of Carts; the next line also requires it to be
    // non-empty, because get(0) on an empty list throws.
    ArrayList<Cart> carts = (ArrayList<Cart>) item.item;

    Cart c = carts.get(0);

    Calendar cal = AppUtils
        .convertUnixTimeStampToCalendar(c.delivery_requested_at);

    // Only the day of year is compared. If now is day 100, a cart on day 100 shows "(Today)", day
    // 101 shows "(Tomorrow)", and any other day hides the marker.
    int todayDay = now.get(Calendar.DAY_OF_YEAR);
    if (cal.get(Calendar.DAY_OF_YEAR) == todayDay) {
      holder.vcsDayIndicator.setText("(Today)");
      holder.vcsDayIndicator.setVisibility(View.VISIBLE);
    } else if (cal.get(Calendar.DAY_OF_YEAR) == todayDay + 1) {
      holder.vcsDayIndicator.setText("(Tomorrow)");
      holder.vcsDayIndicator.setVisibility(View.VISIBLE);
    } else {
      holder.vcsDayIndicator.setVisibility(View.GONE);
    }

    String dayString = sdf.format(cal.getTime());

    holder.name.setText(dayString);

    // check if any Cart holds items
    boolean hasItems = false;

    // clear all subviews
    holder.cartContainer.removeAllViews();
    
    // for every Cart bind it
    for (Cart cart : carts) {
      // Carts with a null or empty item list are skipped and get no header block.
      if (cart.getCartItems() != null && cart.getCartItems().size() > 0) {
        hasItems = true;
        bindCart(cart, holder.cartContainer);
      }
    }

    // If no cart contributed items, the container is hidden so the row shows only the date line.
    if (hasItems) {
      holder.cartContainer.setVisibility(View.VISIBLE);
    } else {
      holder.cartContainer.removeAllViews();
      holder.cartContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Builds one cart block and inserts it at index 0 of the container, so carts appear in the
   * reverse of their list order: binding carts A then B puts B above A.
   */
  private void bindCart(final Cart cart, LinearLayout container) {
    View headerView = mInflater.inflate(R.layout.vcs_cart_header, container,
        false);

    LinearLayout itemsContainer = (LinearLayout) headerView
        .findViewById(R.id.vcsCartItemsContainer);

    TextView vcsMealTyple = (TextView) headerView
        .findViewById(R.id.vcsMealTyple);

    // In the header this view keeps its space while invisible in edit mode and takes no space when
    // GONE otherwise.
    View editModeSpace = headerView.findViewById(R.id.addressesBtnDelete);
    if (mEditMode == true) {
      editModeSpace.setVisibility(View.INVISIBLE);
    } else {
      editModeSpace.setVisibility(View.GONE);
    }

    // Keeps the label text before its first comma, so a label must contain a comma. For example,
    // "Joe's Deli, 5 Main St" gives "Joe's Deli"; without a comma, indexOf returns -1 and
    // substring throws.
    String barName = cart.label.substring(0, cart.label.indexOf(','));

    vcsMealTyple.setText(cart.getVcsInstance().meal_name + " - " + barName);

    int j = 0;
    for (final CartItem i : cart.getCartItems()) {
      View optionView = mInflater.inflate(R.layout.lst_edit_menu_item, null);

      View itemView = optionView.findViewById(R.id.lstEditAddressItem);
      if (j == 0) {
        itemView.setBackgroundResource(R.drawable.btn_menu_top);
      } else {
        itemView.setBackgroundResource(R.drawable.btn_menu_middle);
      }

      TextView itemName = (TextView) optionView
          .findViewById(R.id.menu_item_name);

      TextView menuItemPrice = (TextView) optionView
          .findViewById(R.id.menuItemPrice);

      TextView menuItemCounter = (TextView) optionView
          .findViewById(R.id.menuItemCounter);

      final View delete = optionView.findViewById(R.id.addressesBtnDelete);
      final View deleteFull = optionView.findViewById(R.id.addressBtnDeleteFull);

      // In edit mode only the small delete toggle is shown; the full delete button stays hidden
      // until the toggle is tapped.
      if (mEditMode == true) {
        delete.setVisibility(View.VISIBLE);
        deleteFull.setVisibility(View.GONE);

        delete.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The toggle alternates on each tap: the first tap reveals the full delete button with
            // rotate and slide-in animations, and the next hides it with rotate-back and
            // slide-out.
            if (!deleteFull.isShown()) {
              deleteFull.setVisibility(View.VISIBLE);
              delete.startAnimation(AnimationUtils.loadAnimation(getContext(),
                  R.anim.rotate_90));

              deleteFull.startAnimation(AnimationUtils.loadAnimation(
                  getContext(), R.anim.slide_in_left));
            } else {
              deleteFull.setVisibility(View.GONE);
              delete.startAnimation(AnimationUtils.loadAnimation(getContext(),
                  R.anim.rotate_back));

              deleteFull.startAnimation(AnimationUtils.loadAnimation(
                  getContext(), android.R.anim.slide_out_right));
            }

          }
        });

        // Deletion is reported only from the revealed full button, so removing an item takes two
        // taps.
        deleteFull.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Log.i(tag, "onCartItem Click");
            if (cback != null) {
              cback.onCartItemDeleted(cart, i);
            }
          }
        });

      } else {
        delete.setVisibility(View.GONE);
        deleteFull.setVisibility(View.GONE);
      }

      // The price shown is a dollar sign followed by AppUtils.formatPrice of the item price.
      menuItemPrice.setText("$" + AppUtils.formatPrice(i.price));
      menuItemCounter.setText(String.valueOf(i.quantity));

      TextView menuOptionDesc = (TextView) optionView
          .findViewById(R.id.menu_item_desc);

      // Setting option description (addons)
      if (i.getOption_choice_prices() != null
          && i.getOption_choice_prices().size() > 0) {

        menuOptionDesc.setVisibility(View.VISIBLE);

        try {
          String t = i.description.substring(i.description.indexOf('('));
          itemName
              .setText(i.description.substring(0, i.description.indexOf('(')));
          menuOptionDesc.setText(t);
        } catch (Exception e) {
          e.printStackTrace();
          menuOptionDesc.setText(i.description);
        }

      } else {

        itemName.setText(i.description);

      }

      optionView.setTag(i);
      // A tap anywhere on the item row reports the captured cart and item as selected.
      optionView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Log.i(tag, "onCartItem Click");
          if (cback != null) {
            cback.onCartItemSelected(cart, i);
          }
        }
      });

      // last option view gets the bottom background, the others the middle one
      if (j == cart.getCartItems().size() - 1) {
        optionView.findViewById(R.id.lstEditAddressItem).setBackgroundResource(
            R.drawable.btn_menu_bottom);
      } else {
        optionView.findViewById(R.id.lstEditAddressItem).setBackgroundResource(
            R.drawable.btn_menu_middle);
      }

      itemsContainer.addView(optionView);

      // increase row number
      j++;
    }
    container.addView(headerView, 0);

  }

  /**
   * Only rows bound after this call reflect the new mode; rows already on screen keep their
   * controls until they are bound again.
   */
  public void setEditMode(boolean enable) {
    mEditMode = enable;
  }

}
