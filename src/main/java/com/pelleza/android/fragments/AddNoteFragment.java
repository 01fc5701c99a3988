/*
 * Lets the user add, edit or delete their own note on a dish. A note is a comment, a thumbs-up or
 * thumbs-down rating and an optional photo, and the dish is either a cart item or a menu item. A
 * newInstance factory fills the fields before the fragment is shown: the cart-item variant copies
 * the note and photo straight from the item, the menu-item variant picks the current user's note
 * and photo out of the item's lists, and setMode then switches to edit mode when a note exists.
 * onCreateView and onActivityCreated fill the header, and onResume fills the picture and the
 * comment. A new photo goes from the chooser dialog to the camera or gallery, then through
 * onActivityResult to the photo editor, whose callback leaves the edited bitmap in tempPicture.
 * Save and delete run background tasks and finish the host activity with RESULT_OK when they
 * succeed.
 */
package com.pelleza.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.commonsware.cwac.cam2.CameraActivity;
import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.alteria.utils.bitmaps.ImageCache;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.Note;
import com.pelleza.android.model.Photo;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.PostCommentAsyncTask;
import com.pelleza.android.services.actions.DeleteMenuItemsNoteAction;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the rate, cancel and save buttons itself; the photo button gets its own
 * anonymous listener in onCreateView.
 */
public class AddNoteFragment extends BaseFragment implements OnClickListener {

    /**
     * Log tag used by the delete callbacks and the camera check.
     */
    private final String tag = this.getClass().getSimpleName();

    private TextView item_name, item_desc, item_price;
    /**
     * Fallback file path that previewCapturedImage decodes when uriSavedImage is null.
     */
    private String path;
    private Button cancel, save;
    private EditText comment;
    private ImageButton add_pic;
    private ImageButton rate;
    private CartItem vCartItem;
    private MenuItem vMenuItem;
    /**
     * Only the sign matters to the UI: a negative value shows thumbs-down. The rate button toggles
     * it between -1 and 1, and it is sent to the server as a string.
     */
    private int rating;
    /**
     * Set only by setMode; it turns Cancel into Delete and changes the title.
     */
    private boolean isEditMode;
    /**
     * Created in onCreateView by getImageLogo, which runs before onResume loads existing photos
     * through it.
     */
    private ImageFetcher mWorkerRestoItems;
    /**
     * The user's existing note, or null when adding a new one. postNote(MenuItem) replaces it with
     * the copy it just sent.
     */
    private Note note;
    private Photo photo;
    /**
     * Compared as a string against each note's and photo's user_profile_id; postNote(MenuItem)
     * also parses it as an int.
     */
    private String userId;

    public static File dir;
    public static File file;
    /**
     * File URI set by prepareFileImage. It is given to the camera as the output target and decoded
     * afterwards.
     */
    private Uri uriSavedImage;
    private File mFile;

    /**
     * Holds the most recently decoded camera or gallery bitmap before it is passed to the photo
     * editor.
     */
    public static Bitmap bitmap;
    /**
     * Edited bitmap returned by the photo editor. It takes priority over image_url both when
     * displaying and when posting.
     */
    Bitmap tempPicture;
    /**
     * URL of the existing photo, set in onResume. It is resent on save when no new picture was
     * taken.
     */
    private String image_url = null;
    private Intent pictureActionIntent = null;
    /**
     * Request code for the camera; onActivityResult matches on it.
     */
    private final static int CAMERA_PICTURE = 0;
    private final static int GALERY_PICTURE = 1;
    /**
     * Request code for the gallery, used by startDialog and onActivityResult.
     */
    protected static final int GALLERY_PICTURE = 1;


    /**
     * setNote must come before setMode, because setMode decides edit mode from whether a note is
     * set.
     */
    public static AddNoteFragment newInstance(CartItem item, int rating) {
        AddNoteFragment newFragment = new AddNoteFragment();
        newFragment.setCartItem(item);
        newFragment.setRating(rating);
        newFragment.setNote(item.getNote());
        newFragment.setPhoto(item.getPhoto());
        newFragment.setMode();
        return newFragment;
    }

    /**
     * setUserId has to run before setNoteMenuItem and setPhotoMenuItem, since both match entries
     * against userId. setMode runs last so it sees the note they picked.
     */
    public static AddNoteFragment newInstance(MenuItem item, int rating, String user_id) {
        AddNoteFragment newFragment = new AddNoteFragment();
        newFragment.setMenuItem(item);
        newFragment.setRating(rating);
        newFragment.setUserId(user_id);
        newFragment.setNoteMenuItem(item.getNotes());
        newFragment.setPhotoMenuItem(item.getPhotos());
        newFragment.setMode();
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Closes the soft keyboard before the fragment leaves the screen.
        hideKeyboard();
        super.onPause();
    }

    /**
     * Picks one source for the picture and comment, in priority order: a freshly edited picture,
     * then the cart item's photo and note, then the menu item's note and photo, otherwise the
     * placeholder image.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.showKeyboard();

        // When a new picture exists, the stored comment is not reloaded, so text typed before
        // opening the camera or gallery stays in the field.
        if (tempPicture != null) {
            add_pic.setImageBitmap(tempPicture);
        } else if (vCartItem != null) {
            if (vCartItem.getPhoto() != null) {
                // The URL is the base domain plus the photo's relative small-photo path. Storing
                // it in image_url lets a save without a new picture resend the same photo.
                String url = "http://" + AppUtils.getBaseDomain(getActivity())
                        + vCartItem.getPhoto().getSmall_photo_url();
                mWorkerRestoItems.loadImage(url, add_pic);
                this.image_url = url;
            }
            // A comment stored as the literal text "null" is treated as no comment.
            if (vCartItem.getNote() != null && vCartItem.getNote().getComments() != null
                    && !vCartItem.getNote().getComments().equals("null")) {
                comment.setText(vCartItem.getNote().getComments());
            }
        } else if (note != null) {
            // In this branch the photo is shown only when the user also has a note.
            if (photo != null) {
                String url = "http://" + AppUtils.getBaseDomain(getActivity())
                        + photo.getSmall_photo_url();
                mWorkerRestoItems.loadImage(url, add_pic);
                this.image_url = url;
            }
            if (note.getComments() != null && note.getComments().length() > 0
                    && !note.getComments().equals("null")) {
                comment.setText(note.getComments().toString());
            }
        } else {
            // Reached only when there is no new picture, no cart item and no note.
            add_pic.setImageDrawable(getResources().getDrawable(R.drawable.addphoto));
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fgmt_addnote, container, false);
        item_name = (TextView) v.findViewById(R.id.item_name_textView);
        item_desc = (TextView) v.findViewById(R.id.item_description_textView);
        item_price = (TextView) v.findViewById(R.id.item_price_textView);
        cancel = (Button) v.findViewById(R.id.cancel_btn);
        save = (Button) v.findViewById(R.id.save_btn);
        comment = (EditText) v.findViewById(R.id.write_comment_editText);
        add_pic = (ImageButton) v.findViewById(R.id.add_photo_img);
        rate = (ImageButton) v.findViewById(R.id.rate_btn);
        TextView title = (TextView) v.findViewById(R.id.title);
        // When both a cart item and a menu item are set, getMenuItemDescription returns the cart
        // item's description.
        item_desc.setText(this.getMenuItemDescription());

        if (isEditMode) {
            cancel.setText("Delete");
            title.setText("Edit a Note");
        } else {
            cancel.setText("Cancel");
            title.setText("Add a Note");
        }

        // Only a negative rating changes the icon here; zero or positive keeps the layout's
        // default image.
        if (rating < 0) {
            rate.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_bad));
        }
        rate.setOnClickListener(this);
        cancel.setOnClickListener(this);
        save.setOnClickListener(this);

        add_pic.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Closes the keyboard so it is not open while the chooser dialog is shown.
                hideKeyboard();
                startDialog();
            }
        });

        // Must run here, before onResume uses mWorkerRestoItems.
        getImageLogo();

        return v;
    }

    /**
     * Shows a two-item chooser. Index 0 starts the camera flow, and index 1 opens any app that
     * returns image content, whose result comes back with GALLERY_PICTURE.
     */
    private void startDialog() {

        final CharSequence[] items = {"Camera", "Photo Library"};

        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle("Add a Photo");

        myAlertDialog.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        takeAPicture();
                        break;
                    case 1:
                        pictureActionIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
                        pictureActionIntent.setType("image/*");
                        pictureActionIntent.putExtra("return-data", true);
                        startActivityForResult(pictureActionIntent, GALLERY_PICTURE);
                        break;
                }
            }
        });
        myAlertDialog.show();
    }

    /**
     * A cancelled result is ignored. Otherwise the image is decoded according to the request code
     * and handed to the photo editor. The editor's choice lands in tempPicture, which onResume
     * shows once this fragment is visible again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_CANCELED) {
            // user cancelled Image capture
        } else {
            if (requestCode == CAMERA_PICTURE) {
                bitmap = this.previewCapturedImage();
            }

            if (requestCode == GALLERY_PICTURE) {
                bitmap = this.previewLibraryImage(data);

            }

            PhotoEditionFragment.OnUseSelected callback = new PhotoEditionFragment.OnUseSelected() {

                public void OnUseBtnSelected(Bitmap bmp) {
                    // Only stores the bitmap; the view is updated later in onResume, not here.
                    tempPicture = bmp;
                }
            };

            this.goToPhotoEditorFragment(bitmap, callback);
        }
    }

    public void setMenuItem(MenuItem newItem) {
        this.vMenuItem = newItem;
    }

    /**
     * Linear scan for the note whose user_profile_id matches userId. Both sides go through
     * String.valueOf, so a null userId is compared as "null". If several notes match, the last one
     * wins. A match also overrides the rating passed to the factory; for example, a factory rating
     * of 0 and a matching note rated -1 leave rating at -1, so the thumbs-down icon shows.
     */
    public void setNoteMenuItem(List<Note> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (String.valueOf(list.get(i).getUser_profile_id()).equals(
                        String.valueOf(this.userId))) {
                    this.note = list.get(i);
                    this.rating = list.get(i).getRating();
                }
            }
        }
    }

    /**
     * Same matching as setNoteMenuItem, for photos; the last matching photo wins.
     */
    public void setPhotoMenuItem(List<Photo> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (String.valueOf(list.get(i).getUser_profile_id()).equals(
                        String.valueOf(this.userId))) {
                    this.photo = list.get(i);
                }
            }
        }
    }

    /**
     * Returns an empty string when neither item is set. The cart item is checked second, so its
     * description wins.
     */
    public String getMenuItemDescription() {
        String desc = "";
        if (vMenuItem != null) {
            desc = vMenuItem.getDescription();
        }
        if (vCartItem != null) {
            desc = vCartItem.description;
        }
        return desc;
    }

    public void setRating(int rate) {
        this.rating = rate;
    }

    public int getRating() {
        return this.rating;
    }

    public void setNote(Note newNote) {
        this.note = newNote;
    }

    public Note getNote() {
        return this.note;
    }

    public void setPhoto(Photo newPhoto) {
        this.photo = newPhoto;
    }

    public Photo getPhoto() {
        return this.photo;
    }

    public void setUserId(String newUserId) {
        this.userId = newUserId;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Reads the content URI returned by the picker through the content resolver and decodes it
     * from a buffered stream.
     */
    private Bitmap previewLibraryImage(Intent result) {
        Uri selectedImage = result.getData();
        Bitmap bitmapPre = null;
        InputStream input;
        try {
            input = getActivity().getApplicationContext().getContentResolver()
                    .openInputStream(selectedImage);
            BufferedInputStream bis = new BufferedInputStream(input);
            bitmapPre = BitmapFactory.decodeStream(bis);
            Bitmap yourBitmap = bitmapPre;
            // Always scaled to a 2030 x 2030 square, whatever the source aspect ratio. If the
            // stream can't be opened or decoded, the method returns null.
            if (yourBitmap != null)
                bitmapPre = Bitmap.createScaledBitmap(yourBitmap, 2030, 2030, true);

        } catch (FileNotFoundException e) {

        }

        return bitmapPre;
    }

    /**
     * Decodes the file the camera wrote to uriSavedImage, or path as a fallback. Returns null when
     * neither is set.
     */
    private Bitmap previewCapturedImage() {
        Bitmap bitmapPre = null;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // down sizing image as it throws OutOfMemory Exception for larger
            // images
            options.inSampleSize = 3;

            if (uriSavedImage != null) {
                bitmapPre = BitmapFactory.decodeFile(uriSavedImage.getPath(), options);
            } else if (path != null && path != "") {
                bitmapPre = BitmapFactory.decodeFile(path, options);
            }

        } catch (NullPointerException e) {

            e.printStackTrace();
        }

        return bitmapPre;
    }

    /**
     * Focuses the comment field, then shows the keyboard 400 ms later from the view's queue. It
     * skips this if the fragment is no longer attached by then. Called from both onActivityCreated
     * and onResume.
     */
    private void showKeyboard() {
        comment.requestFocus();

        comment.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(comment, InputMethodManager.SHOW_FORCED);
                }
            }
        }, 400L);
    }

    /**
     * Hides the keyboard using the comment field's window token. Needs an attached activity, since
     * it calls getActivity() directly.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
    }

    /**
     * Fills the name and price once the activity exists. For a cart item without a name, the
     * description is shown as the name and the separate description view is hidden.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.showKeyboard();

        if (vCartItem != null) {
            if (vCartItem.name != null) {
                item_name.setText(vCartItem.name);
            } else {
                item_name.setText(vCartItem.description);
                item_desc.setVisibility(View.INVISIBLE);
            }
        } else if (vMenuItem != null) {
            item_name.setText(vMenuItem.getName());
        }
        if (vCartItem != null) {
            if (vCartItem.formatted_price != null) {
                item_price.setText("$" + vCartItem.formatted_price);
            } else {
                // Without a preformatted price, the raw price is shown with two decimals; for
                // example, 12.5 becomes "$12.50".
                item_price.setText(String.format("$%.2f", vCartItem.price));
            }
        } else if (vMenuItem != null) {
            item_price.setText("$" + vMenuItem.getFormatted_price());
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {

            // In edit mode the button reads Delete and asks for confirmation; otherwise it just
            // goes back.
            case R.id.cancel_btn:
                hideKeyboard();
                if (isEditMode) {
                    alertDialog();
                } else {
                    getActivity().onBackPressed();
                }
                break;

            case R.id.save_btn:
                hideKeyboard();
                // The cart item is checked first, matching the priority used elsewhere in this
                // class.
                if (vCartItem != null) {
                    this.postNote(vCartItem);
                } else if (vMenuItem != null) {
                    this.postNote(vMenuItem);
                }
                break;

            case R.id.rate_btn:
                // Toggles the rating: positive becomes -1, and negative or zero becomes 1. For
                // example, an unrated note (0) becomes thumbs-up on the first tap.
                if (rating > 0) {
                    setThumb(-1);
                } else if (rating < 0) {
                    setThumb(1);
                } else {
                    setThumb(1);
                }
                break;

        }
    }

    /**
     * Stores the given value and updates the icon. Any value other than -1 shows thumbs-up.
     */
    private void setThumb(int rating) {

        switch (rating) {
            case -1:
                rate.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_bad));
                this.rating = rating;
                break;
            case 1:
                rate.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_good));
                this.rating = rating;
                break;
            default:
                rate.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_good));
                this.rating = rating;
                break;
        }

    }

    /**
     * Sends the delete request with the authentication parameters and the menu item id as a
     * string. On success the host activity finishes with RESULT_OK; on failure a toast is shown
     * and the screen stays open.
     */
    public void deleteNote(long menu_item_id) {

        WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(),
                R.style.CustomDialogTheme);
        dialog.setMessage("Loaging");
        ArrayList<ApiParam> params = this.setAuthParams();
        ServiceTask mTask = new ServiceTask(getActivity(), dialog, new DeleteMenuItemsNoteAction(
                getActivity(), String.valueOf(menu_item_id), params.toArray(new ApiParam[params
                .size()])));

        mTask.setCallback(new TaskCallback<Result>() {

            @Override
            public void success(Context context, Result result) {
                Log.d(AddNoteFragment.this.tag, "Successfully deleted");
                AddNoteFragment.this.getActivity().setResult(Activity.RESULT_OK);
                AddNoteFragment.this.getActivity().finish();

            }

            @Override
            public void fail(Context context, Throwable caught) {
                AppUtils.showToast(context, "Fail to delete note", 1000);
                Log.d(AddNoteFragment.this.tag, "Fail to delete");
            }
        });

        mTask.execute();

    }

    /**
     * The comment is sent only when non-empty. A new bitmap takes priority over the existing photo
     * URL, and neither is sent when both are absent. The cart item's menu_item_id identifies the
     * dish.
     */
    public void postNote(CartItem item) {

        WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(),
                R.style.CustomDialogTheme);
        dialog.setMessage("Loading");

        PostCommentAsyncTask post = new PostCommentAsyncTask(getActivity(), dialog);

        PostCommentAsyncTask.PostTaskCallback postCallback = new PostCommentAsyncTask.PostTaskCallback() {
            @Override
            public void success(Context context) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void fail(Context context) {
                AppUtils.showToast(getActivity(),
                        "The note has NOT been added. Please try again later.", 3000);
            }
        };

        post.setCallback(postCallback);

        if (comment.getText().toString().length() > 0) {
            post.setComment(comment.getText().toString());
        }

        post.setRating(String.valueOf(rating));
        if (tempPicture != null) {
            post.setImage(tempPicture);
        } else if (this.image_url != null) {
            post.setImageURL(this.image_url);
        }
        post.setMenuItemId(String.valueOf(item.menu_item_id));
        post.execute();

    }

    /**
     * The local copy of the note takes the place of the user's note in the menu item's notes before
     * the request is sent. On success it goes back to the caller in the "menuItem" extra.
     */
    public void postNote(MenuItem item) {

        WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(),
                R.style.CustomDialogTheme);
        dialog.setMessage("Loading");

        PostCommentAsyncTask post = new PostCommentAsyncTask(getActivity(), dialog);

        PostCommentAsyncTask.PostTaskCallback postCallback = new PostCommentAsyncTask.PostTaskCallback() {
            @Override
            public void success(Context context) {
                getActivity().getIntent().putExtra("menuItem", vMenuItem);
                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
                getActivity().finish();
            }

            @Override
            public void fail(Context context) {
                AppUtils.showToast(getActivity(),
                        "The note has NOT been added. Please try again later.", 3000);
            }
        };

        post.setCallback(postCallback);

        // Local copy of the note, built from the same values that are sent in the request.
        Note noteAux = new Note();
        if (comment.getText().toString().length() > 0) {
            post.setComment(comment.getText().toString());
            noteAux.setComments(comment.getText().toString());
        }

        post.setRating(String.valueOf(rating));
        noteAux.setRating(rating);
        // Throws NumberFormatException if userId is not a decimal integer.
        noteAux.setUser_profile_id(Integer.parseInt(userId));
        noteAux.setUser_name(SessionStore.getPreferenceValue(getActivity(), "firstName"));
        if (tempPicture != null) {
            post.setImage(tempPicture);
        } else if (this.image_url != null) {
            post.setImageURL(this.image_url);
        }

        // Removes the user's earlier note (the one chosen by setNoteMenuItem) before appending the
        // new copy.
        ArrayList<Note> aux = vMenuItem.getNotes();
        if (aux == null) {
            aux = new ArrayList<Note>();
            aux.add(noteAux);
        } else {
            aux.remove(note);
            aux.add(noteAux);
        }
        vMenuItem.setNotes(aux);
        // Makes a second save in the same session replace this copy rather than the original note.
        note = noteAux;
        post.setMenuItemId(vMenuItem.getId());
        post.execute();

    }

    /**
     * Requires a back or front camera. prepareFileImage sets uriSavedImage first, and the camera
     * is launched only when that URI exists. The camera writes straight to that file, skips its
     * confirmation screen and adds the photo to the media store.
     */
    private void takeAPicture() {
        final PackageManager pm = getActivity().getPackageManager();
        // if device support camera?
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {

            this.prepareFileImage();
            if (uriSavedImage != null) {
                final Intent i = new CameraActivity.IntentBuilder(getActivity()).skipConfirm()
                        .to(uriSavedImage).debug().updateMediaStore().build();
                startActivityForResult(i, CAMERA_PICTURE);
            }
        } else {
            Log.d(tag, "The camera isn't available");
            showMessageDialog(getActivity(), "Sorry",
                    "The camera isn't available in your device.");
        }

    }

    /**
     * Builds a .png file inside a "MyImages" folder at the external storage root. The folder is
     * created if needed, and AppUtils supplies a unique part of the name.
     */
    private void prepareFileImage() {
        // Create an image file name
        File imagesFolder = new File(Environment.getExternalStorageDirectory(), "MyImages");
        imagesFolder.mkdirs();
        String filename = "image_" + AppUtils.getUniqueImageName(getActivity()) + ".png";
        File image = new File(imagesFolder, filename);
        mFile = image;

        uriSavedImage = Uri.fromFile(image);
    }

    public void setCartItem(CartItem ci) {
        this.vCartItem = ci;
    }

    /**
     * Depends on note, so it must run after note has been set.
     */
    public void setMode() {
        if (this.note != null) {
            isEditMode = true;
        } else {
            isEditMode = false;
        }
    }

    /**
     * Yes deletes using the cart item's menu_item_id, or the menu item's id parsed as a long; No
     * only dismisses the dialog.
     */
    public void alertDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setMessage("Are you sure you want to delete this note?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        if (vCartItem != null) {
                            deleteNote(vCartItem.menu_item_id);
                        } else {
                            deleteNote(Long.parseLong(vMenuItem.getId()));
                        }

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /**
     * Sizes image loading to the item-image dimension resources and attaches a cache named
     * "restos", with a fade-in when images appear.
     */
    private void getImageLogo() {
        int mImgRestoWidth = getResources().getDimensionPixelSize(R.dimen.resto_item_img_w);
        int mImgRestoHeight = getResources().getDimensionPixelSize(R.dimen.resto_item_img_h);

        mWorkerRestoItems = new ImageFetcher(getActivity(), mImgRestoWidth, mImgRestoHeight);
        mWorkerRestoItems.setImageCache(new ImageCache(getActivity(), "restos"));
        mWorkerRestoItems.setImageFadeIn(true);
    }

}
