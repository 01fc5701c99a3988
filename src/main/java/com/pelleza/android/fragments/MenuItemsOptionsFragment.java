/*
 * Shows one menu item so the user can add it to a cart or change an existing cart line, together
 * with other users' notes, thumbs ratings and photos for that item. A factory method packs the
 * restaurant, item, cart or cart line into the arguments. onCreateView binds the views and starts
 * doGetMenu, which fetches the full menu, finds the matching item and renders its notes and
 * photos. onActivityCreated applies default, cart or chooser selections before doFillOptions
 * builds the option rows, and onResume refreshes price and instructions. Child screens report back
 * through callbacks that only store state (chosen options, instruction text, billing code), which
 * the next lifecycle pass or a retried call applies.
 */
package com.pelleza.android.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.fragments.base.ItemOptionChoserCallback;
import com.pelleza.android.model.Address;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.MenuOption;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.model.Note;
import com.pelleza.android.model.OptionChoice;
import com.pelleza.android.model.OptionChoices;
import com.pelleza.android.model.Photo;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.AddItemToCartAction;
import com.pelleza.android.services.actions.CreateCartAction;
import com.pelleza.android.services.actions.MenuAction;
import com.pelleza.android.services.actions.MenuItemCommentComplaints;
import com.pelleza.android.services.actions.MenuItemPhotoComplaints;
import com.pelleza.android.services.actions.UpdateItemInCartAction;
import com.pelleza.android.services.responses.AddItemToCartResult;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.CreateCartResult;
import com.pelleza.android.services.responses.MenuResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.GraphicsUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.MenuButtonsPanel;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Handles every click in the screen itself through onClick; rows and buttons built at runtime
 * carry tags (option, position, note id, user id) that onClick reads back to know what was
 * clicked.
 */
public class MenuItemsOptionsFragment extends BaseFragment implements View.OnClickListener {
	private String tag = getClass().getSimpleName();

	/**
	 * Quantity ordered, kept equal to seek bar progress plus one, so it is never below 1.
	 */
	protected int mQty = 1;
	/**
	 * Guards one-time application of default or cart-line choices. The fragment is retained, so
	 * onActivityCreated runs again after each child screen returns, and a second pass would
	 * overwrite what the user picked.
	 */
	private boolean savedMenuItem = false;
	/**
	 * Text the user typed in the instructions editor; null means not edited yet, and any non-null
	 * value wins over the item's own instructions.
	 */
	protected String mSpecialInstructionText = null;
	/**
	 * Pending result of the option chooser, set by its callback and applied, then cleared, in the
	 * next onActivityCreated.
	 */
	protected ArrayList<OptionChoices> mOptionChoices = null;
	protected MenuOption mMenuOption;
	/**
	 * Billing code picked for carts that require one; once non-null, checkBillingCodeRequired lets
	 * the retried add or update go ahead.
	 */
	protected String mSelectedBillingCode;
	private MenuButtonsPanel vOptionsPanel;
	private TextView vQtyIndicator;
	private TextView vPriceview;
	private SeekBar vQtySeekBar;
	private TextView specialInstructionsText;
	private View superView;
	// Instance fields
	private MenuItem menuItem;
	private ViewFlipper mViewFlipper;
	private LayoutInflater mInflater;
	private TextView quantity_notes, quantityBad, quantityGood, boxTitle;
	private RelativeLayout specialInstructions, buttons_empty;
	private ImageView thumbsDown, thumbsUp;
	private ImageButton thumbDownBtn, thumbUpBtn;
	private TextView beTheFirst;

	/**
	 * Minimum horizontal travel in pixels and minimum speed in pixels per second for a fling to
	 * change the photo page.
	 */
	private static final int SWIPE_MIN_DISTANCE = 60;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * True while the current photo is shown enlarged; taps toggle it and flings reapply it to the
	 * new page.
	 */
	public boolean isZoomIn;
	private ImageFetcher mWorkerRestoItems;
	/**
	 * Number of photo pages in the flipper, set by showPhotos; flings change pages only when it is
	 * above 1.
	 */
	public int counter;
	private ServiceTask mTask;

	private String baseUrl;

	/**
	 * Ids, as strings, of comments and photos mapped to whether they were reported in this
	 * session. Entries are put as false when rendered, and onClick unboxes get() results, so an id
	 * must be rendered before it can be flagged.
	 */
	private HashMap<String, Boolean> commentsReport;
	private HashMap<String, Boolean> photosReport;
	private boolean disable_comments;
	/**
	 * Comment rows currently in the note box, shown and hidden together by expand and collapse.
	 */
	private List<View> viewList;
	/**
	 * True when the fetched notes include one by the signed-in user; that hides the thumbs buttons
	 * that start a new note.
	 */
	private boolean userComment;
	private boolean isExpanded;
	/**
	 * Builds the add flow for a delivery address; the restaurant goes under "resto", the key
	 * getRestoItem and doGetMenu read.
	 */
	public static MenuItemsOptionsFragment newInstance(int tab,
			Address add, Restaurant resto, MenuSection section,
			MenuItem item, Calendar date) {
		Bundle args = new Bundle();
		args.putSerializable("resto", resto);
		args.putSerializable("address", add);
		args.putSerializable("menuSection", section);
		args.putSerializable("menuItem", item);
		args.putSerializable("date", date);
		args.putInt("tab", tab);
		MenuItemsOptionsFragment f = new MenuItemsOptionsFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Builds the add flow for a device location instead of an address; createCart then sends
	 * latitude and longitude rather than a postal code.
	 */
	public static Fragment newInstance(int tab, Location loc,
			Restaurant r, MenuSection section, MenuItem item,
			Calendar date) {
		Bundle args = new Bundle();
		args.putSerializable("resto", r);
		args.putParcelable("location", loc);
		args.putSerializable("menuSection", section);
		args.putSerializable("menuItem", item);
		args.putSerializable("date", date);
		args.putInt("tab", tab);
		MenuItemsOptionsFragment f = new MenuItemsOptionsFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Builds the add flow for an existing cart, so doAddItemToCart uses that cart's id and its
	 * billing code rules.
	 */
	public static Fragment newInstance(int tab, Restaurant r,
			MenuSection section, MenuItem item, Calendar date, Cart cart) {
		Bundle args = new Bundle();
		args.putSerializable("resto", r);
		args.putSerializable("menuItem", item);
		args.putSerializable("menuSection", section);
		args.putSerializable("cart", cart);
		args.putSerializable("date", date);
		args.putInt("tab", tab);
		MenuItemsOptionsFragment f = new MenuItemsOptionsFragment();
		f.setArguments(args);
		return f;

	}

	/**
	 * Builds the edit flow for one cart line; no restaurant is stored, so doGetMenu takes the
	 * restaurant from the cart.
	 */
	public static MenuItemsOptionsFragment newInstance(int tab,
			MenuItem item, Cart cart, CartItem cartItem) {
		Bundle args = new Bundle();
		args.putSerializable("menuItem", item);
		args.putSerializable("cartItem", cartItem);
		args.putSerializable("cart", cart);
		args.putInt("tab", tab);
		MenuItemsOptionsFragment f = new MenuItemsOptionsFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Null in every add flow; several branches test it to tell editing a cart line from adding a
	 * new one.
	 */
	public CartItem getCartItem() {
		return (CartItem) getArguments().getSerializable("cartItem");
	}

	@Override
	public MenuItem getMenuItem() {
		return (MenuItem) getArguments().getSerializable("menuItem");
	}

	@Override
	public Cart getCart() {
		return (Cart) getArguments().getSerializable("cart");
	}

	public Restaurant getRestoItem() {
		return (Restaurant) getArguments().getSerializable("resto");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disable_comments = false;
		setRetainInstance(true);

	}

	/**
	 * Sets the current photo's height to the given value and its scale type. Passing the image's
	 * own width makes it square: a 720 px wide image gets a height of 720.
	 */
	public void zoom(int width, ImageView.ScaleType scaleType) {
		ImageView food_photo = (ImageView) mViewFlipper.getCurrentView()
				.findViewById(R.id.food_image);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) food_photo
				.getLayoutParams();
		params.height = width;

		food_photo.setScaleType(scaleType);
		food_photo.setLayoutParams(params);
	}

	/**
	 * Sets the flipper's height; the value is used as a height even though the parameter is named
	 * width.
	 */
	public void changeSizeFlipper(int width) {
		LinearLayout.LayoutParams flipperLayout = (LinearLayout.LayoutParams) mViewFlipper
				.getLayoutParams();
		flipperLayout.height = width;
		mViewFlipper.setLayoutParams(flipperLayout);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Clicks on the buttons, the note box container and the thumbs buttons all go to onClick,
		// which tells them apart by view id.
		View view = inflater.inflate(R.layout.fgmt_menu_item_options,
				container, false);
		superView = view;
		view.findViewById(R.id.menuItemOptionsAddToCartBtn)
				.setOnClickListener(this);
		specialInstructions = (RelativeLayout) view
				.findViewById(R.id.menuItemSpecialInstructions);
		specialInstructions.setOnClickListener(this);
		View actionBarRightBtn = view.findViewById(R.id.actionbar_right_btn);
		actionBarRightBtn.setOnClickListener(this);
		view.findViewById(R.id.menuItemOptionsDeleteBtn).setOnClickListener(
				this);
		view.findViewById(R.id.menuItemOptionsUpdateBtn).setOnClickListener(
				this);
		view.findViewById(R.id.container).setOnClickListener(this);
		view.findViewById(R.id.thumbsDown_btn).setOnClickListener(this);
		view.findViewById(R.id.thumbsUp_btn).setOnClickListener(this);

		mViewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		menuItem = getMenuItem();
		quantity_notes = (TextView) view.findViewById(R.id.notes_quantity);
		quantityBad = (TextView) view.findViewById(R.id.thumbsDown_quantity);
		quantityGood = (TextView) view.findViewById(R.id.thumbsUp_quantity);
		boxTitle = (TextView) view.findViewById(R.id.note_textView);

		thumbsDown = (ImageView) view.findViewById(R.id.thumbsDown_image);
		thumbsUp = (ImageView) view.findViewById(R.id.thumbsUp_image);
		thumbDownBtn = (ImageButton) view.findViewById(R.id.thumbsDown_btn);
		thumbUpBtn = (ImageButton) view.findViewById(R.id.thumbsUp_btn);
		beTheFirst = (TextView) view.findViewById(R.id.text_beFirst);

		buttons_empty = (RelativeLayout) view
				.findViewById(R.id.buttons_empty_rating);
		viewList = new ArrayList<View>();

		// Creates the image fetcher that showPhotos uses, so it must exist before the menu request
		// started below completes.
		getImageLogo();

		buttons_empty.setVisibility(View.GONE);

		// Kept in a field because showComments and showPhotos inflate rows with it when the menu
		// arrives.
		mInflater = (LayoutInflater) getHomeActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Photo paths from the server are relative; showPhotos prefixes them with this scheme and
		// domain.
		baseUrl = "http://" + AppUtils.getBaseDomain(getActivity());

		commentsReport = new HashMap<String, Boolean>();
		photosReport = new HashMap<String, Boolean>();

		// Runs asynchronously; the notes and photos are drawn in its success callback.
		doGetMenu();

		// Every touch on the flipper goes to the gesture detector. Returning true consumes the
		// down event too, which is needed to receive the rest of the gesture and so its taps and
		// flings.
		mViewFlipper.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return true;
			}
		});

		vOptionsPanel = (MenuButtonsPanel) view
				.findViewById(R.id.menuItemOptionsContainer);
		vQtyIndicator = (TextView) view
				.findViewById(R.id.menuItemOptionsQuantityIndicator);
		vQtySeekBar = (SeekBar) view.findViewById(R.id.seekBar1);
		vPriceview = (TextView) view
				.findViewById(R.id.menuItemOptionsPriceTextView);
		specialInstructionsText = (TextView) view
				.findViewById(R.id.menuItemOptionSpecialInstructionsTextV);

		vQtySeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@SuppressLint("DefaultLocale")
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Progress starts at 0, so progress 2 means quantity 3; at a unit price of
						// 4.50 the total 13.5 is shown as "$13.50". Locale.US keeps a dot as the
						// decimal mark.
						vQtyIndicator.setText(String.valueOf(progress + 1));
						mQty = (progress + 1);
						String price = String.format(
								Locale.US,
								"%.2f",
								(getMenuItem().getCalculatedPrice() * (progress + 1)));
						vPriceview.setText("$" + price);
					}
				});

		return view;

	}

	/**
	 * The box reads "Notes" when there is at least one note, otherwise it invites the first
	 * rating.
	 */
	public void setNoteBoxTitle(boolean titleActivated) {
		if (titleActivated)
			boxTitle.setText("Notes");
		else
			boxTitle.setText("Add Ratings & Photos");

	}

	/**
	 * Replaces the flipper's pages with one per photo and starts each download with a spinner.
	 * When the list is null but the item has a large photo URL, the current pages stay as they
	 * are.
	 */
	public void showPhotos(List<Photo> photo, View view) {

		if (menuItem.getLarge_photo_url() == null && photo == null)
			mViewFlipper.setVisibility(View.GONE);
		if (photo != null) {
			mViewFlipper.removeAllViews();
			for (int i = 0; i < photo.size(); i++) {
				View photoView = mInflater.inflate(R.layout.user_images,
						null);
				ImageView food_image = (ImageView) photoView
						.findViewById(R.id.food_image);
				ImageView flag_image = (ImageView) photoView
						.findViewById(R.id.flag_image);
				 ProgressBar progress = (ProgressBar) photoView.findViewById(R.id.progressbar);

				progress.setIndeterminate(true);
				progress.setVisibility(View.VISIBLE);
				if (photo.get(i).flagged) {
					flag_image.setImageDrawable(getResources().getDrawable(
							R.drawable.flag_red_background));
					flag_image.setColorFilter(null);
				}
				// The position is stored, not the photo id; onClick uses it as an index into
				// menuItem.getPhotos(), so the list passed here must be that list.
				flag_image.setTag(i);
				flag_image.setOnClickListener(this);
				food_image.setTag(i);
				// Download function will run image task
				mWorkerRestoItems.loadImage(
						baseUrl + photo.get(i).getLarge_photo_url(),
						food_image, progress);

				mViewFlipper.addView(photoView);
				// Registers the photo as not yet reported so the flag branch of onClick can look
				// it up.
				photosReport.put(String.valueOf(photo.get(i).id), false);
				isZoomIn = false;
			}
			mViewFlipper.setVisibility(View.VISIBLE);
		}
		counter = mViewFlipper.getChildCount();

	}

	/**
	 * Fills the note box from the fetched notes: counts, per-note rows, and whether the thumbs
	 * buttons can start a new note. With null notes it shows only the invitation text.
	 */
	public void showComments(List<Note> notes, View view) {
		viewList.clear();
		// Compose box comments
		if (notes != null) {
			setNoteBoxTitle(notes.size() >= 1);
			setTextViewVisibility(View.VISIBLE, quantity_notes, quantityBad,
					quantityGood);
			quantity_notes.setText("(" + notes.size() + ")");
			quantityGood.setText(String.valueOf(getQuantityGoodNotes(notes)));
			// Bad is the remainder, so any rating of 0 or below counts as bad; 5 notes with 3 good
			// give 2 bad.
			quantityBad
					.setText(String.valueOf(getQuantityBadNotes(notes,
							getQuantityGoodNotes(notes))));
			setImageViewVisibility(View.VISIBLE, thumbsDown, thumbsUp);
			beTheFirst.setVisibility(View.GONE);
			// Moves the current user's note to the top
			List<Note> aux = notes;
			String userId = String.valueOf(SessionStore.getPreferenceValue(
					getHomeActivity(), "id"));
			userComment = false;
			for (int i = 0; i < aux.size(); i++) {
				if (String.valueOf(aux.get(i).getUser_profile_id()).equals(
						userId)) {

					aux.get(i).setUser_name("My note");
					aux.add(0, aux.get(i));
					aux.remove(i + 1);
					userComment = true;
				}

			}
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.note_box_layout);
			// findViewById returns one match at a time, so the loop removes old comment rows until
			// none is left; without it each refetch would add duplicate rows.
			boolean done = false;
			while (!done) {
				View userCommentRemove = layout
						.findViewById(R.id.users_comments);
				if (userCommentRemove != null) {
					layout.removeView(userCommentRemove);
				} else
					done = true;
			}
			for (int i = 0; i < aux.size(); i++) {
				View commentView = mInflater
						.inflate(R.layout.comment, null);
				// Holds the author's profile id, which the users_comments branch of onClick
				// compares with the signed-in user's id.
				commentView.setTag(aux.get(i).getUser_profile_id());
				TextView name = (TextView) commentView
						.findViewById(R.id.user_name);
				TextView comment = (TextView) commentView
						.findViewById(R.id.comment_textView);
				ImageView rating = (ImageView) commentView
						.findViewById(R.id.rating_thumb);

				ImageView flag = (ImageView) commentView
						.findViewById(R.id.flag_image_user);
				drawFlag(flag, aux.get(i));
				name.setVisibility(View.VISIBLE);
				name.setText(aux.get(i).getUser_name());
				// The literal text "null" is treated like a missing comment and stored as empty.
				if ((aux.get(i).getComments() == null)
						|| (aux.get(i).getComments().equals("null"))) {
					aux.get(i).setComments("");
					comment.setText("");
				} else
					comment.setText(aux.get(i).getComments());

				if (aux.get(i).getRating() > 0)
					rating.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_action_good));
				else
					rating.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_action_bad));
				commentView.findViewById(R.id.flag_image_user)
						.setOnClickListener(this);
				layout.addView(commentView);

				// Note id read back as an Integer by the flag branch of onClick.
				flag.setTag(aux.get(i).id);
				commentView.setOnClickListener(this);
				viewList.add(commentView);
				commentsReport.put(String.valueOf(notes.get(i).id), false);
			}
			// Users who already wrote a note edit it from their own row rather than starting a new
			// one.
			if (userComment) {
				thumbDownBtn.setVisibility(View.GONE);
				thumbUpBtn.setVisibility(View.GONE);
			} else {
				thumbDownBtn.setVisibility(View.VISIBLE);
				thumbUpBtn.setVisibility(View.VISIBLE);
			}
			// New rows start hidden; they appear only when the note box is expanded.
			if (viewList.size() > 0) {
				for (int i = 0; i < viewList.size(); i++) {
					viewList.get(i).setVisibility(View.GONE);
				}
			}

		} else {
 			setTextViewVisibility(View.INVISIBLE, quantity_notes, quantityBad,
					quantityGood);
			setImageViewVisibility(View.INVISIBLE, thumbsDown, thumbsUp);
			beTheFirst.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Hides the flag on the user's own note and on notes whose id is below 1; a note already
	 * flagged shows the red flag.
	 */
	private void drawFlag(ImageView flagImageView, Note note) {
		String userId = String.valueOf(SessionStore.getPreferenceValue(
				getHomeActivity(), "id"));
		if (userId.equals(String.valueOf(note.getUser_profile_id()))
				|| note.id < 1) {
			flagImageView.setVisibility(View.INVISIBLE);
		}
		if (note.flagged) {
			flagImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.flag_red_background));
			flagImageView.setColorFilter(null);
		}
	}

	/**
	 * Shows every comment row, and the rating buttons whenever the user has no note yet, including
	 * when there are no notes at all.
	 */
	private void expand() {
		if (menuItem.getNotes() == null || menuItem.getNotes().size() == 0) {
			showNoUserComments(View.VISIBLE);
		} else {
			if (!userComment) {
				showNoUserComments(View.VISIBLE);
			} else
				buttons_empty.setVisibility(View.GONE);

		}

		for (int i = 0; i < viewList.size(); i++) {
			viewList.get(i).setVisibility(View.VISIBLE);
		}
		isExpanded = true;

	}

	private void showNoUserComments(int visibility) {
		buttons_empty.setVisibility(visibility);
		thumbDownBtn.setVisibility(visibility);
		thumbUpBtn.setVisibility(visibility);
	}

	/**
	 * Hides the rating row and every comment row; callbacks call it before refetching so the
	 * refreshed list starts collapsed.
	 */
	private void collapse() {
		buttons_empty.setVisibility(View.GONE);
		for (int i = 0; i < viewList.size(); i++) {
			viewList.get(i).setVisibility(View.GONE);
		}
		isExpanded = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Posting defers the follow-up until the view is attached and laid out again.
		if (requestLogIn && mPostLoginRunnable != null)
			getView().post(mPostLoginRunnable);

		String price = String.format(Locale.US, "%.2f", getMenuItem()
				.getCalculatedPrice() * mQty);

		vPriceview.setText("$" + price);
		if (mSpecialInstructionText == null && getCartItem() == null && getMenuItem().getDefault_comments() != null)
			getMenuItem().setSpecialInstructions(
					getMenuItem().getDefault_comments());
		initSpecialInstructions(getMenuItem());
	}

	/**
	 * Counts notes with a rating above 0.
	 */
	public int getQuantityGoodNotes(List<Note> notes) {
		int quantityGoodNotes = 0;

		for (int i = 0; i < notes.size(); i++) {
			if (notes.get(i).getRating() > 0)
				quantityGoodNotes++;
		}
		return quantityGoodNotes;
	}

	/**
	 * Derived from the good count instead of a second scan.
	 */
	public int getQuantityBadNotes(List<Note> notes, int quantityGoodNotes) {
		int quantityBadNotes = 0;

		quantityBadNotes = notes.size() - quantityGoodNotes;

		return quantityBadNotes;
	}

	/**
	 * Applies one visibility to each view given; the same holds for the image view variant below.
	 */
	public void setTextViewVisibility(int mode, TextView... view) {
		for (int i = 0; i < view.length; i++) {
			view[i].setVisibility(mode);
		}
	}

	public void setImageViewVisibility(int mode, ImageView... view) {
		for (int i = 0; i < view.length; i++) {
			view[i].setVisibility(mode);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Server defaults are applied once, when an item is first shown for adding. Later they would
		// overwrite what the user picked, and a cart item has its own choices.
		if (hasPreviousOrderValues(getMenuItem()) && !savedMenuItem && getCartItem() == null) {
			updateDefaultOptions(getMenuItem());
			savedMenuItem = true;
		}

		// A restaurant means the add mode; without one this is a cart line edit, whose quantity,
		// instructions and choices are loaded before the rows are built.
		if (getRestaurant() != null) {
			getView().findViewById(R.id.menuItemOptionsAddToCartBtn)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.menuItemOptionUpdateContainer)
					.setVisibility(View.GONE);
		} else {
			getView().findViewById(R.id.menuItemOptionsAddToCartBtn)
					.setVisibility(View.GONE);
			getView().findViewById(R.id.menuItemOptionUpdateContainer)
					.setVisibility(View.VISIBLE);
			updateMenuItemOptions(getCartItem());
		}
		Log.v(tag, "onActivityCreated - Filling options...");
		// Copies the chooser's result onto the matching option by position: the i-th returned
		// choice sets the i-th original choice, so both lists must be in the same order. Clearing
		// afterwards keeps the result from being applied again on the next pass.
		if (mOptionChoices != null) {
			for (MenuOption mo : getMenuItem().getOptions()) {
				if (mo.getId().equals(mMenuOption.getId())) {
					Log.w(tag, "Updating menu option choices for menu option "
							+ mo.getName());
					for (int i = 0; i < mo.getChoices().size(); i++) {
						OptionChoices originalOc = mo.getChoices().get(i);
						OptionChoices updatedOc = mOptionChoices.get(i);
						originalOc.setSelected(updatedOc.isSelected());
					}
				}
			}
			mOptionChoices = null;
			mMenuOption = null;
		}
		// Builds the option rows from the selections set above, so it must run after them.
		doFillOptions();
	}

	/**
	 * True when the server sent default choice ids for this item.
	 */
	private boolean hasPreviousOrderValues(MenuItem menuItem) {
		return menuItem.getDefault_menu_item_option_choice_ids() != null;
	}

	/**
	 * Puts the cart line's quantity into the field and the seek bar; setProgress may also fire the
	 * seek bar listener, which sets the same quantity and total.
	 */
	private void updateMenuItemOptions(CartItem cartItem) {

		vQtyIndicator.setText(String.valueOf(cartItem.quantity));
		mQty = cartItem.quantity;
		vQtySeekBar.setProgress(mQty - 1);
		getMenuItem().setSpecialInstructions(cartItem.comments);

		if (cartItem.getOption_choice_prices() != null
				&& cartItem.getOption_choice_prices().size() > 0
				&& !savedMenuItem) {
			// Cart choice ids are numbers while option choice ids are strings, so they are
			// converted before matching.
			List<String> optionChoicesIds = new LinkedList<String>();
			for (OptionChoice o : cartItem.getOption_choice_prices()) {
				optionChoicesIds.add(String.valueOf(o.menu_item_option_choice_id));
			}
			doSelectOptionChoice(optionChoicesIds, getMenuItem());
			savedMenuItem = true;
		}

	}

	private void updateDefaultOptions(MenuItem menuItem) {

		doSelectOptionChoiceFromDefault(
				menuItem.getDefault_menu_item_option_choice_ids(), menuItem);
	}

	/**
	 * Only selects matching choices and never clears others, so earlier selections stay and
	 * exclusivity is not enforced here.
	 */
	private void doSelectOptionChoice(List<String> optionChoicesIds,
			MenuItem menuItem) {

		for (MenuOption mo : menuItem.getOptions()) {
			for (OptionChoices oc : mo.getChoices()) {
				if (optionChoicesIds.contains(oc.getId()))
					oc.setSelected(true);
			}
		}

	}

	/**
	 * Choice ids must be numeric strings, since Long.parseLong throws on anything else. For an
	 * exclusive option the current selection is cleared first, so if several defaults match one
	 * option only the last one stays selected.
	 */
	private void doSelectOptionChoiceFromDefault(
			ArrayList<Long> optionChoicesIds, MenuItem menuItem) {
		Log.i(tag, "Setting options from defaults " + optionChoicesIds);
		for (MenuOption mo : menuItem.getOptions()) {
			for (OptionChoices oc : mo.getChoices()) {
				Long ocId = Long.parseLong(oc.getId());
				if (optionChoicesIds.contains(ocId)) {
					if (mo.isExclusive()) {
						List<OptionChoices> selectedChoices = mo
								.getSelectedOptionChoices();
						if (selectedChoices != null
								&& selectedChoices.size() > 0) {
							for (OptionChoices choices : selectedChoices) {
								choices.setSelected(false);
							}
						}

					}
					oc.setSelected(true);
				}

			}
		}
	}

	/**
	 * Fills the Add Item Screen options
	 */
	private void doFillOptions() {
		// Sorting ascending by position and reversing gives descending order; each row is then
		// inserted at index 0, so the panel ends ascending. Positions 1,2,3 become 3,2,1 and
		// insert as [3], [2,3], [1,2,3]. The sort reorders the item's own option list.
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		final MenuItem item = getMenuItem();
		if (mSpecialInstructionText != null)
			initSpecialInstructions(getMenuItem());
		Comparator<MenuOption> comparator = new Comparator<MenuOption>() {
			@Override
			public int compare(MenuOption lhs, MenuOption rhs) {
				return lhs.getPosition() - rhs.getPosition();
			}

		};
		Collections.sort(item.getOptions(), comparator);
		Collections.reverse(item.getOptions());
		for (MenuOption o : item.getOptions()) {
			View optionView;
			// An exclusive option always shows one choice; with none selected, the first is
			// selected, so the option needs at least one choice.
			if (o.isExclusive()) {
				optionView = layoutInflater.inflate(
						R.layout.lst_section_two_line_item, vOptionsPanel,
						false);
				OptionChoices selected = o.getSelectedOptionChoice();
				TextView menuOptionDesc = (TextView) optionView
						.findViewById(R.id.menu_item_desc);
				if (selected == null) {
					o.getChoices().get(0).setSelected(true);
					menuOptionDesc.setText(o.getChoices().get(0).getName());
				} else {
					menuOptionDesc.setText(selected.getName());
				}
			} else {
				// A non-exclusive option shows one line when nothing is picked, otherwise the
				// picked names joined, such as "Cheese, Onions".
				List<OptionChoices> selected = o.getSelectedOptionChoices();
				if (selected == null || selected.size() == 0) {
					optionView = layoutInflater.inflate(R.layout.lst_section_item,
							null);
				} else {
					optionView = layoutInflater.inflate(
							R.layout.lst_section_two_line_item, null);
					TextView menuOptionDesc = (TextView) optionView
							.findViewById(R.id.menu_item_desc);
					boolean added = false;
					for (OptionChoices optionChoices : selected) {
						if (!added) {
							menuOptionDesc.setText(optionChoices.getName());
							added = true;
						} else {
							menuOptionDesc
									.append(", " + optionChoices.getName());
						}

					}
				}

			}

			TextView vOptionTitle = (TextView) optionView
					.findViewById(R.id.menu_item_name);
			vOptionTitle.setText(o.getName());
			// The option travels on the row; the resto_item branch of onClick casts the tag back
			// to MenuOption.
			optionView.setTag(o);
			optionView.setOnClickListener(this);
			vOptionsPanel.addView(optionView, 0);

		}
		// Shows the unit price; onResume runs later in the lifecycle and replaces it with the
		// price times the quantity.
		vPriceview.setText("$" + getMenuItem().getFormatted_price());
	}

	/**
	 * Chooses the displayed text: the user's edited text first, then the item's non-empty
	 * instructions, else the row is hidden.
	 */
	private void initSpecialInstructions(MenuItem item) {
		if (mSpecialInstructionText != null) {
			Log.d(tag, "Updating special instruction on item "
					+ mSpecialInstructionText);
			specialInstructionsText.setText(mSpecialInstructionText);
			specialInstructionsText.setVisibility(View.VISIBLE);
		} else if (item.getSpecialInstructions() != null
				&& item.getSpecialInstructions().length() > 0) {
			Log.d(tag, "Updating special instruction on item "
					+ item.getSpecialInstructions());
			specialInstructionsText.setText(item.getSpecialInstructions());
			specialInstructionsText.setVisibility(View.VISIBLE);
		} else {
			Log.w(tag, "The special instruction text is null or empty");
			specialInstructionsText.setVisibility(View.GONE);
		}

	}

	/**
	 * Work to run after a login started from this screen; onResume posts it while requestLogIn is
	 * true.
	 */
	private Runnable mPostLoginRunnable;
	private boolean requestLogIn;

	@Override
	public void onClick(View v) {
		String userId = SessionStore.getPreferenceValue(getActivity(),
				"id");
		switch (v.getId()) {
		// Same action as the bottom buttons: add when a restaurant is set, update otherwise.
		case R.id.actionbar_right_btn:

			if (getRestaurant() != null) {
				doAddItemToCart();
			} else {
				doUpdateItemInCart();
			}
			break;
		// Thumbs down opens the note editor with rating -1. When the note is saved, the callback
		// keeps the returned item, collapses the box and fetches the menu again so counts and rows
		// refresh.
		case R.id.thumbsDown_btn:
			// Ask for Signin
			if (AppUtils.isLoggedIn(getActivity())) {
				// If Signin, do goToAddFragment
				
				goToAddNoteFragment(menuItem, -1, userId,
						new OnReorderSelected() {
							@Override
							public void onReorderSelected(MenuItem menuItem) {
								MenuItemsOptionsFragment.this.menuItem = menuItem;
								collapse();
								doGetMenu();
							}

							@Override
							public void onReorderSelected() {

							}
						});

			} else {
				// Not signed in: remember the intent and open login. The runnable checks login
				// again, since the user may have backed out, and clears the flag either way so it
				// runs at most once.
				requestLogIn = true;
				mPostLoginRunnable = new Runnable() {
					@Override
					public void run() {
						if (AppUtils.isLoggedIn(getActivity())) {

							// If logged In, do GoToAddNoteFragment
							String userId = SessionStore.getPreferenceValue(
									getActivity(), "id");
							goToAddNoteFragment(menuItem, -1, userId,
									new OnReorderSelected() {
										@Override
										public void onReorderSelected(
												MenuItem menuItem) {
											MenuItemsOptionsFragment.this.menuItem = menuItem;
											collapse();
											doGetMenu();
										}

										@Override
										public void onReorderSelected() {

										}
									});

						}
						requestLogIn = false;
					}

				};
				goToLogin(getTab());

			}

			break;

		// Same as thumbs down with rating 1.
		case R.id.thumbsUp_btn:
			// Ask for Signin
			if (AppUtils.isLoggedIn(getActivity())) {
				// If Signin, do goToAddFragment
				goToAddNoteFragment(menuItem, 1, userId,
						new OnReorderSelected() {
							@Override
							public void onReorderSelected(MenuItem menuItem) {
								MenuItemsOptionsFragment.this.menuItem = menuItem;
								collapse();
								doGetMenu();
							}

							@Override
							public void onReorderSelected() {

							}
						});

			} else {
				requestLogIn = true;
				mPostLoginRunnable = new Runnable() {
					@Override
					public void run() {
						if (AppUtils.isLoggedIn(getActivity())) {

							// If logged In, do GoToAddNoteFragment
							String userId = SessionStore.getPreferenceValue(
									getActivity(), "id");

							goToAddNoteFragment(menuItem, 1, userId, new OnReorderSelected() {
										@Override
										public void onReorderSelected(
												MenuItem menuItem) {
											MenuItemsOptionsFragment.this.menuItem = menuItem;
											collapse();
											doGetMenu();
										}

										@Override
										public void onReorderSelected() {

										}
									});

						}
						requestLogIn = false;
					}

				};
				goToLogin(getTab());

			}

			break;
		// Toggles the note box; expand and collapse already set isExpanded, so the assignments
		// here repeat it.
		case R.id.container:
			if (isExpanded) {
				collapse();
				isExpanded = false;
			} else {
				expand();
				isExpanded = true;
			}
			break;

		// Only the signed-in user's own note opens the editor; clicks on other users' notes do
		// nothing.
		case R.id.users_comments:
			// Ask for Signin
			if (AppUtils.isLoggedIn(getActivity())) {
				// If Signin, do GoToAddNoteFragment
				if (v.getTag().toString().equals(userId)) {
					goToAddNoteFragment(menuItem, 1, userId, new OnReorderSelected() {

						@Override
						public void onReorderSelected() {
							Log.d(tag, "Deleting an image");
							collapse();
							doGetMenu();
						}

						@Override
						public void onReorderSelected(MenuItem menuItem) {
							collapse();
							doGetMenu();
							MenuItemsOptionsFragment.this.menuItem = menuItem;

						}
					});
				}

			} else
				goToLogin(getTab());
			break;
		// Flags another user's note after confirmation, skipping notes the server already marks
		// flagged and notes reported in this session.
		case R.id.flag_image_user:
			// Ask for Signin
			if (AppUtils.isLoggedIn(getActivity())) {
				// Get the component flag_image_user and Note id of note
				ImageView flag = (ImageView) v.findViewById(R.id.flag_image_user);
				int id = (Integer) flag.getTag();
				// Check if the flag was flagged already
				ArrayList<Note> aux = menuItem.getNotes();

				boolean isFlagged = false;
				for (int i = 0; i < aux.size(); i++) {
					if (aux.get(i).id == id && aux.get(i).flagged) {
						isFlagged = true;
						break;
					}
				}

				if (!isFlagged && !commentsReport.get(String.valueOf(id))) {
					reportWithDialog(false, String.valueOf(id),
							"Are you sure you want to flag this note as offensive/prohibited?",
							flag);
				}

			} else
				goToLogin(getTab());
			break;

		// Syncs the edited text and the item before opening the editor, so the editor starts from
		// the latest text; the callback stores the new text for initSpecialInstructions to show on
		// return.
		case R.id.menuItemSpecialInstructions:
			SpecialInstructionsFragment.SpecialInstructionChanged specialInstCallback = new SpecialInstructionsFragment.SpecialInstructionChanged() {

				@Override
				public void specialInstructionsChanged(MenuItem m,
						String specialInstructions) {
					Log.i(tag, "The special instructions text is "
							+ specialInstructions);
					mSpecialInstructionText = specialInstructions;

					getMenuItem().setSpecialInstructions(specialInstructions);
					Log.i(tag, "The special instructions text in the menu item is "
							+ getMenuItem().getSpecialInstructions());
				}
			};

			if (mSpecialInstructionText == null)
				mSpecialInstructionText = getMenuItem().getSpecialInstructions();
			else
				getMenuItem().setSpecialInstructions(mSpecialInstructionText);

			goToSpecialInstructions(getTab(), getMenuItem(),
					specialInstCallback);

			break;

		case R.id.menuItemOptionsAddToCartBtn:
			doAddItemToCart();
			break;
		case R.id.menuItemOptionsUpdateBtn:
			doUpdateItemInCart();
			break;
		case R.id.menuItemOptionsDeleteBtn:
			// Removes this cart line and, on success, returns to the previous screen.
			TaskCallback<Result> cback_1 = new TaskCallback<Result>() {
				@Override
				public void fail(Context context, Throwable caught) {
					onFail(context, caught);
				}

				@Override
				public void success(Context context, Result result) {
					Log.i(tag, "Cart has been updated");
					getActivity().onBackPressed();
				}
			};
			doDeleteItem(getCartItem(), cback_1);
			break;
		// Opens the chooser for the tapped option; its callback only stores the selection, which
		// onActivityCreated applies when this screen is shown again.
		case R.id.resto_item:
			Log.i(tag, "Click on menu option item");
			MenuOption mo = (MenuOption) v.getTag();
			ItemOptionChoserCallback cback2 = new ItemOptionChoserCallback() {
				@Override
				public void onItemOptionSelectionChanged(MenuOption menuOption,
						ArrayList<OptionChoices> choices) {
					mOptionChoices = choices;
					mMenuOption = menuOption;
				}
			};
			goToMenuItemOptionChoser(getTab(), getRestaurant(), getMenuSection(),
					getMenuItem(), mo, cback2);

			break;
		// The tag is the photo's position in menuItem.getPhotos(); the photo is reported only if
		// it is neither flagged on the server nor reported in this session.
		case R.id.flag_image:

			if (AppUtils.isLoggedIn(getActivity())) {
				ImageView flag_photo = (ImageView) v.findViewById(R.id.flag_image);
				final int p = (Integer) flag_photo.getTag();
				if (!menuItem.getPhotos().get(p).flagged
						&& !photosReport.get(String.valueOf(menuItem
								.getPhotos().get(p).id))) {
					reportWithDialog(true, String.valueOf(menuItem.getPhotos()
							.get(p).id),
							"Are you sure you want to flag this photo as offensive/prohibited?",
							flag_photo);
				}

			} else
				goToLogin(getTab());
			break;
		default:

			super.onClick(v);
		}

	}

	/**
	 * Sends a complaint for one note with the session's auth parameters plus the note id. On
	 * success the id is marked reported and the flag turns red; on failure a toast asks the user
	 * to retry.
	 */
	private void reportComment(final String commentId, final ImageView imageView) {
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(),
				R.style.CustomDialogTheme);
		ArrayList<ApiParam> params = setAuthParams();
		ServiceTask task = new ServiceTask(getActivity(), dialog,
				new MenuItemCommentComplaints(getActivity(), params
						.toArray(new ApiParam[params.size()])));
		task.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable caught) {
				Log.d(tag, "Fail on report comment");
				AppUtils.showToast(getActivity(),
						"An error has occurred. Please try again later",
						3);

			}

			@Override
			public void success(Context context, Result result) {
				Log.d(tag, "Success");
				commentsReport.put(commentId, true);
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.flag_red_background));
				imageView.setColorFilter(null);

			}
		});
		ApiParam p1 = ApiParam.makeParam("menu_item_comment_id", commentId);

		params.add(p1);
		ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
		task.execute(paramsArray);

	}

	/**
	 * Same as reportComment for a photo id; a failure is only logged.
	 */
	private void reportPhoto(final String photoId, final ImageView imageView) {
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(),
				R.style.CustomDialogTheme);
		ArrayList<ApiParam> params = setAuthParams();
		ServiceTask task = new ServiceTask(getActivity(), dialog,
				new MenuItemPhotoComplaints(getActivity(), params.toArray(new ApiParam[params.size()])));
		task.setCallback(new TaskCallback<Result>() {

			@Override
			public void success(Context context, Result result) {
				Log.d(tag, "Success");
				photosReport.put(photoId, true);
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.flag_red_background));
				imageView.setColorFilter(null);

			}

			@Override
			public void fail(Context context, Throwable caught) {
				Log.d(tag, "Fail");

			}
		});

		ApiParam p1 = ApiParam.makeParam("menu_item_photo_id", photoId);

		params.add(p1);
		ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
		task.execute(paramsArray);

	}

	/**
	 * Asks for confirmation before any report; "Yes" sends a photo or note complaint depending on
	 * isPhotoReport.
	 */
	private void reportWithDialog(final boolean isPhotoReport, final String itemId,
			String message, final ImageView imageView) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		// set dialog message
		alertDialogBuilder
				.setMessage(message)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								if (isPhotoReport) {
									reportPhoto(itemId, imageView);
								} else
									reportComment(itemId, imageView);
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * Creates a cart for this restaurant, then retries the add. On success the first returned
	 * cart's id and service id go to the session, so the retry passes doAddItemToCart's check when
	 * that service id equals the restaurant id; if no cart is returned, nothing is retried.
	 */
	private void createCart() {
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(),
				R.style.CustomDialogTheme);
		ArrayList<ApiParam> params = setAuthParams();
		mTask = new ServiceTask(getActivity(), dialog,
				new CreateCartAction(getActivity(), params.toArray(new ApiParam[params.size()])));
		mTask.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable caught) {
				onFail(context, caught);
			}

			@Override
			public void success(Context context, Result result) {
				Log.i(tag, "cart created");
				CreateCartResult res = (CreateCartResult) result;
				if ((res.updated.carts != null)
						&& (res.updated.carts.size() > 0)) {
					Cart c = res.updated.carts.get(0);
					SessionStore.setLongPreferenceValue(getActivity(),
							"cartId", c.id);
					SessionStore.setIntPreferenceValue(getActivity(),
							"cartServiceId", c.service_id);
					SessionStore.addSavedCart(getActivity(), c,
							AppUtils.getUserId(getActivity()));

					doAddItemToCart();
				}
			}
		});

		ApiParam p1 = ApiParam.makeParam(ApiParam.Key.serviceId, getRestaurant().id);
		// Without a location the address must be set, because its postal code is sent instead.
		if (getLocation() == null) {
			ApiParam p2 = ApiParam.makeParam("postal_code",
					getAddress().postal_code.name);
			params.add(p2);
		} else {
			ApiParam pLat = ApiParam.makeParam("latitude", getLocation()
					.getLatitude());
			ApiParam pLon = ApiParam.makeParam("longitude", getLocation()
					.getLongitude());
			params.add(pLat);
			params.add(pLon);
		}
		// The time stays null unless a date was chosen, in which case the restaurant's next
		// available slot is sent.
		Long timeValue = null;
		if (getSelectedDate() != null) {
			Log.i(tag, "Setting a time for delivery/takeout");
			timeValue = getRestaurant().next_available;
		}
		ApiParam p3 = ApiParam.makeParam("time", timeValue);
		if ((getAddress() != null) && (getAddress().address1 != null)) {
			ApiParam pAdd = ApiParam.makeParam("address1", getAddress().address1);
			params.add(pAdd);
		}
		params.addAll(Arrays.asList(new ApiParam[] { p1, p3 }));
		ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
		mTask.execute(paramsArray);
	}

	/**
	 * Sends the edited choices, quantity and instructions for this cart line and goes back on
	 * success. When the cart needs a billing code that is not chosen yet, a chooser opens instead
	 * and its callback stores the code and calls this method again, which then goes ahead.
	 */
	private void doUpdateItemInCart() {
		if (getCart() == null) {
			Log.w(tag, "The cart item is null, not updating item");
		} else {
			OptionChooserFragment.OnItemSelected onFilterSelected = new OptionChooserFragment.OnItemSelected() {
				@Override
				public void onSelected(String selected) {
					mSelectedBillingCode = selected;
					doUpdateItemInCart();
				}
			};
			if (!checkBillingCodeRequired(onFilterSelected)) {
				WaiterProgressDialog dialog = new WaiterProgressDialog(
						getActivity(), R.style.CustomDialogTheme);
				ArrayList<ApiParam> params = setAuthParams();
				mTask = new ServiceTask(getActivity(), dialog,
						new UpdateItemInCartAction(getActivity(), String
								.valueOf(getCartItem().id),
								params.toArray(new ApiParam[params.size()])));
				mTask.setCallback(new TaskCallback<Result>() {

					@Override
					public void fail(Context context, Throwable caught) {
						onFail(context, caught);
					}

					@Override
					public void success(Context context, Result result) {
						Log.i(tag, "Item updated on cart");
						ApiResponse response = (ApiResponse) result;
						getHomeActivity().onBackPressed();
					}
				});

				ApiParam p1 = ApiParam.makeParam("menu_item_id", getMenuItem()
						.getId());
				ApiParam p2 = ApiParam.makeParam("menu_item_option_choice_ids",
						getMenuItem().getOptionChoicesIds());
				ApiParam p3 = ApiParam.makeParam("quantity", mQty);
				// Text from the instructions editor takes priority over the item's stored
				// instructions.
				String specInstructions = getMenuItem().getSpecialInstructions();
				if (mSpecialInstructionText != null) {
					specInstructions = mSpecialInstructionText;
				}
				if (mSelectedBillingCode != null) {
					ApiParam pBc = ApiParam.makeParam(
							ApiParam.Key.billingCode, mSelectedBillingCode);
					params.add(pBc);
				}
				ApiParam p4 = ApiParam.makeParam("comments", specInstructions);
				params.addAll(Arrays.asList(new ApiParam[] { p1, p2, p3, p4 }));
				ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
				mTask.execute(paramsArray);
			}
		}
	}

	/**
	 * Without a cart argument the cart id saved in the session is used, but only when it exists
	 * and belongs to this restaurant; otherwise createCart runs first and calls back here. With a
	 * cart argument its id is used and a missing required billing code is asked for first.
	 */
	private void doAddItemToCart() {
		long restId = getRestaurant().id;
		int cartServiceId = SessionStore.getIntPreferenceValue(getActivity(),
				"cartServiceId");
		long currentCartId = SessionStore.getLongPreferenceValue(getActivity(),
				"cartId");
		if (getCart() == null) {
			if (!SessionStore.isPreferenceSet(getActivity(),
					"cartId")
					|| (restId != cartServiceId)) {
				createCart();
				return;
			}
		} else {
			currentCartId = getCart().id;
			// Chooser dialog for vcs billing code
			OptionChooserFragment.OnItemSelected onFilterSelected = new OptionChooserFragment.OnItemSelected() {

				@Override
				public void onSelected(String selected) {
					mSelectedBillingCode = selected;
					doAddItemToCart();
				}
			};
			// Check if billing code is required for vcs options
			if (checkBillingCodeRequired(onFilterSelected)) {
				return;
			}
		}

		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(),
				R.style.CustomDialogTheme);
		ArrayList<ApiParam> params = setAuthParams();
		mTask = new ServiceTask(getActivity(), dialog, new AddItemToCartAction(
				getActivity(), params.toArray(new ApiParam[params.size()])));
		mTask.setCallback(new TaskCallback<Result>() {

			@Override
			public void fail(Context context, Throwable caught) {
				onFail(context, caught);
			}

			@Override
			public void success(Context context, Result result) {
				Log.i(tag, "Item added to cart");
				AddItemToCartResult result1 = (AddItemToCartResult) result;

				// If we are adding the first item to the cart, save the
				// delivery address or location
				if (getCart() == null) {
					if (getAddress() != null)
						saveAddressToSessionPrefs(getAddress().address1,
								getAddress().postal_code.label,
								getAddress().postal_code.name);
					else if (getLocation() != null)
						saveLocationToSessionPrefs(getLocation().getLatitude(),
								getLocation().getLongitude());
				}
				getHomeActivity().onBackPressed();

			}
		});

		ApiParam p1 = ApiParam.makeParam("cart_id", currentCartId);
		ApiParam p2 = ApiParam.makeParam("menu_item_id", getMenuItem()
				.getId());
		ApiParam p3 = ApiParam.makeParam("menu_item_option_choice_ids",
				getMenuItem().getOptionChoicesIds());
		ApiParam p4 = ApiParam.makeParam("quantity", mQty);

		// The item's instructions are current here, because the editor callback writes the new
		// text into the item as well.
		ApiParam p5 = ApiParam.makeParam("comments",
				getMenuItem().getSpecialInstructions());

		if (mSelectedBillingCode != null) {
			ApiParam pBc = ApiParam.makeParam(ApiParam.Key.billingCode,
					mSelectedBillingCode);
			params.add(pBc);
		}
		params.addAll(Arrays.asList(new ApiParam[] { p1, p2, p3, p4, p5 }));
		ApiParam[] paramsArray = params.toArray(new ApiParam[params.size()]);
		mTask.execute(paramsArray);

	}

	/**
	 * Fetches the whole menu of the restaurant from the arguments, or else from the cart, so one
	 * of them must be present. On success it flattens the sections, finds this item by id, applies
	 * the section's comment rule and redraws notes and photos. Signed-in users send their access
	 * token, others send client credentials.
	 */
	public void doGetMenu() {

		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(),
				R.style.CustomDialogTheme);
		Restaurant aux = null;
		if (getRestoItem() != null) {
			aux = getRestoItem();
		} else if (getCart().getResto() != null) {
			aux = getCart().getResto();
		}
		dialog.show();

		ServiceTask mTask = new ServiceTask(getActivity(), dialog, new MenuAction(
				getActivity(), aux.menu_id));
		mTask.setCallback(new TaskCallback<Result>() {

			@Override
			public void success(Context context, Result result) {
				Log.i(tag, "Got the menu list");
				MenuResult res = (MenuResult) result;
				List<MenuSection> sections = res.getSections();
				List<MenuItem> items = new ArrayList<MenuItem>();
				fillItemList(items, sections);
				menuItem = findMenuItem(items);
				disableSpecialInstructions(sections);
				List<Note> notes = menuItem.getNotes();
				showComments(notes, superView);
				List<Photo> photos = menuItem.getPhotos();
				showPhotos(photos, superView);
			}

			@Override
			public void fail(Context context, Throwable caught) {
				onFail(context, caught);
			}

		});
		ApiParam oauthParam;
		ApiParam clientIdParam;
		ApiParam clientSecParam;
		String nullParam = null;
		if (AppUtils.isLoggedIn(getActivity())) {
			oauthParam = ApiParam.makeParam("oauth_token",
					SessionStore.getPreferenceValue(getActivity(),
							"accessToken"));
			clientIdParam = ApiParam.makeParam("client_id", nullParam);
			clientSecParam = ApiParam.makeParam("client_secret",
					nullParam);
		} else {
			oauthParam = ApiParam.makeParam("oauth_token", nullParam);
			clientIdParam = ApiParam.makeParam("client_id",
					"YOUR_CLIENT_ID");
			clientSecParam = ApiParam.makeParam("client_secret",
					"YOUR_CLIENT_SECRET");
		}
		mTask.execute(clientIdParam, clientSecParam, oauthParam);
	}

	/**
	 * Matches on the id of the item in the arguments; when ids repeat the last match wins, and
	 * null is returned when none matches.
	 */
	private MenuItem findMenuItem(List<MenuItem> items) {
		MenuItem item = null;

		for (int i = 0; i < items.size(); i++) {
			String id = getMenuItem().getId();
			String idd = items.get(i).getId();
			if (idd.equals(id)) {

				item = items.get(i);

			}

		}
		return item;

	}

	/**
	 * Appends every item of every section in menu order; null or empty sections add nothing.
	 */
	private void fillItemList(List<MenuItem> list, List<MenuSection> sections) {

		if ((sections != null) && (sections.size() > 0)) {
			// For each menu section
			for (int i = 0; i < sections.size(); i++) {
				if ((sections.get(i).getItems() != null)
						&& (sections.get(i).getItems().size() > 0)) {
					for (int j = 0; j < sections.get(i).getItems().size(); j++) {
						list.add(sections.get(i).getItems().get(j));
					}

				}
			}

		}
	}

	/**
	 * The first section holding this item decides: if it disables comments the instructions row is
	 * hidden. Nothing here shows the row again.
	 */
	private void disableSpecialInstructions(List<MenuSection> sections) {
		if (menuItem != null) {
			for (MenuSection section : sections) {
				if (section.getItems() != null) {
					for (MenuItem item : section.getItems()) {
						if (item.getId().equals(menuItem.getId())) {
							if (section.isDisableComment())
								specialInstructions.setVisibility(View.GONE);
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true when it opened a billing code picker, a list when codes exist or a text entry
	 * otherwise, and the caller must stop and wait for the callback. Returns false when the cart
	 * has no instance, the code is not both enabled and required, or a code was already chosen.
	 * getCart() must not be null.
	 */
	public boolean checkBillingCodeRequired(OptionChooserFragment.OnItemSelected callback) {
		if (getCart().getVcsInstance() != null) {
			Log.v(tag, "Vcs cart instance...");
			if (getCart().getVcsInstance().billing_code_enabled
					&& getCart().getVcsInstance().billing_code_required
					&& mSelectedBillingCode == null) {
				Log.v(tag, "Billing code enabled and required");
				if ((getCart().getVcsInstance().billing_codes != null)
						&& getCart().getVcsInstance().billing_codes
								.size() > 0)
				    goToOptionChooser("Select a billing code",
							getCart().getVcsInstance().billing_codes, callback);
				else
					goToEnterTextDialog("Billing Code", null, callback);
				return true;
			} else
				Log.v(tag, "Billing code not enabled");
		}

		return false;
	}

	/**
	 * Sets up the photo loader with a 200 by 100 target size, a cache named "restoImage" and
	 * fade-in.
	 */
	private void getImageLogo() {

		mWorkerRestoItems = new ImageFetcher(getHomeActivity(), 200, 100);
		mWorkerRestoItems.setImageCache(new ImageCache(getHomeActivity(),
				"restoImage"));
		mWorkerRestoItems.setImageFadeIn(true);
	}

	private final GestureDetector detector = new GestureDetector(getActivity(),
			new SwipeGestureDetector());

	/**
	 * Turns taps on the photo into zoom toggles and horizontal flings into page changes.
	 */
	class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			// Zooming in makes the flipper and the image as tall as the image is wide and hides
			// the flag; zooming out restores a 145 dp flipper and a cropped 100 dp image.
			if (!isZoomIn) {
				changeSizeFlipper(mViewFlipper.getCurrentView()
						.findViewById(R.id.food_image).getWidth());
				zoom(mViewFlipper.getCurrentView()
						.findViewById(R.id.food_image).getWidth(),
						ImageView.ScaleType.FIT_CENTER);
				mViewFlipper.getCurrentView().findViewById(R.id.flag_image)
						.setVisibility(View.GONE);
				isZoomIn = true;
			} else {
				mViewFlipper.getCurrentView().findViewById(R.id.flag_image)
						.setVisibility(View.VISIBLE);
				changeSizeFlipper((int) GraphicsUtils.dpToPx(145,
						getActivity()));
				zoom((int) GraphicsUtils.dpToPx(100, getActivity()),
						ImageView.ScaleType.CENTER_CROP);
				isZoomIn = false;
			}

			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// A fling from x=300 to x=200 travels 100 px, above 60, and at -800 px/s exceeds 200
			// in magnitude, so the next page slides in. Afterwards the zoom state is reapplied,
			// because each page has its own image sizes. Exceptions are printed rather than
			// thrown.
			try {
				if (counter > 1) {

					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						// right to left swipe
						mViewFlipper.setInAnimation(AnimationUtils
								.loadAnimation(getActivity(),
										R.anim.slide_in_left));
						mViewFlipper.setOutAnimation(AnimationUtils
								.loadAnimation(getActivity(),
										R.anim.slide_out_left));
						mViewFlipper.showNext();

					} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						// left to right swipe
						mViewFlipper.setInAnimation(AnimationUtils
								.loadAnimation(getActivity(),
										R.anim.slide_in_right));
						mViewFlipper.setOutAnimation(AnimationUtils
								.loadAnimation(getActivity(),
										R.anim.slide_out_right));
						mViewFlipper.showPrevious();
					}
				}

				if (isZoomIn) {
					changeSizeFlipper(mViewFlipper.getCurrentView()
							.findViewById(R.id.food_image).getWidth());
					zoom(mViewFlipper.getCurrentView()
							.findViewById(R.id.food_image).getWidth(),
							ImageView.ScaleType.FIT_CENTER);
					isZoomIn = true;
				} else {
					changeSizeFlipper((int) GraphicsUtils.dpToPx(145,
							getActivity()));
					zoom((int) GraphicsUtils.dpToPx(100, getActivity()),
							ImageView.ScaleType.CENTER_CROP);
					isZoomIn = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	@Override
	protected String getActionBarTitle() {
		// The action bar shows the name of the item from the arguments.
		return getMenuItem().getName();
	}

	@Override
	protected String getActionBarRightBtnText() {
		// The label follows the mode chosen in onActivityCreated: "Add" with a restaurant,
		// "Update" otherwise.
		return getRestaurant() != null ? "Add" : "Update";
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected int getActionBarRightBtnDrawableLeft() {
		// Only the add mode gets the cart icon; the update mode keeps the base class drawable.
		return (getRestaurant() != null) ? R.drawable.icn_add_to_cart
				: super.getActionBarRightBtnDrawableLeft();
	}

	@Override
	protected String getAnalyticsName() {
		// Reports the add and update modes as separate screens.
		return (getRestaurant() != null) ? "Add Item Screen"
				: "Update Item Screen";
	}

}
