package com.pelleza.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.commonsware.cwac.cam2.CameraActivity;
import com.edmodo.cropper.CropImageView;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Lets the user crop and rotate an image, or replace it from the camera or gallery, and hands the
 * result to an OnUseSelected listener.
 */
public class PhotoEditionFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Tag of the current class
	 */
	private final String tag = getClass().getSimpleName();
	
	/**
	 * Interface that must be implemented to got the image processed by this fragment
	 */
	public interface OnUseSelected {
		/**
		 * Receives the cropped image, with its longer side capped at 1024 pixels by
		 * getScaledBitmap.
		 */
		public void OnUseBtnSelected(Bitmap bitmap);
	}
	
	/**
	 * Used to hold the listener of this fragment
	 */
	private OnUseSelected mOnUseSelectedListener;
	
	/**
	 * View for Editing photo
	 */
	private CropImageView mImageView;
	
	private TextView title;
	
	private Button cancel;
	
	private Button retake;
	
	private Button use;
	
	private ImageButton rotate;
	
	/** 
	 * Taken image's URI
	 */
	private Uri uriSavedImage;
	
	/**
	 * Original image taken that must be edited
	 */
	private Bitmap image;
	
	/**
	 * Constant passed into startActivityForResult to identify the photo-taking activity
	 */
	private static final int CAMERA_PICTURE = 0;

	/**
	 * Constant passed into startActivityForResult to identify the photo-choosing activity
	 */
	protected static final int GALLERY_PICTURE = 1;
	
	/**
	 * Constant for photo rotation
	 */
	private static final int ROTATE_NINETY_DEGREES = 90;

	/**
	 * Intent to take a Picture from either the camera or the gallery
	 */
	private Intent pictureActionIntent = null;

	/**
	 * The only needed constructor
	 * @param img Original image taken that must be edited
	 * @param listener Listener-. Use 'use' button callback
	 */
	public static PhotoEditionFragment newInstance(Bitmap img, OnUseSelected listener) {
		// The image and listener are kept in fields, not in the arguments bundle.
		PhotoEditionFragment f = new PhotoEditionFragment();
		f.setImage(img);
		f.setListener(listener);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera may return to a recreated fragment, which must still know the file to read.
		if (savedInstanceState != null) {
			uriSavedImage = savedInstanceState.getParcelable("uriSavedImage");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fgmt_photo_editor, container, false);
		
		title = (TextView)v.findViewById(R.id.title);
		
		cancel = (Button)v.findViewById(R.id.cancel_btn);
		
		retake = (Button)v.findViewById(R.id.retake_btn);
		
		use = (Button)v.findViewById(R.id.use_btn);
		
		rotate = (ImageButton)v.findViewById(R.id.rotate_btn);
		
		retake.setOnClickListener(this);
		cancel.setOnClickListener(this);
		use.setOnClickListener(this);
		rotate.setOnClickListener(this);
		
		mImageView = (CropImageView)v.findViewById(R.id.image_crop);
		// Keeps the crop frame at a fixed aspect ratio while the user drags it.
		mImageView.setFixedAspectRatio(true);

		return v;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The image may be set through newInstance before the view exists, so it is pushed into
		// the crop view only here, once the view hierarchy is built.
		if (image != null) {
			mImageView.setImageBitmap(image);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("uriSavedImage", uriSavedImage);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {

			case R.id.cancel_btn: {
				getCommentsActivity().onBackPressed();
				break;
			}
			
			case R.id.retake_btn: {
				startDialog();
				break;
			}
			case R.id.rotate_btn:{
				mImageView.rotateImage(ROTATE_NINETY_DEGREES);
				break;
			}	
			case R.id.use_btn: {
				// The listener must be set before this, since it is called without a null check.
				// The crop is scaled before the screen is closed.
				mOnUseSelectedListener.OnUseBtnSelected(getScaledBitmap(1024,mImageView.getCroppedImage()));
				getCommentsActivity().onBackPressed();
				break;
			}
		}
	}
	
	/**
	 * Manegement of the selected image from library or tacken from Camera
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled camera or gallery leaves the current image in place.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		Bitmap picked = null;
		// IF we are back from taking a picture in camera intent
		if (requestCode == CAMERA_PICTURE) {
			// Reads the file the camera wrote to uriSavedImage, so takeAPicture must have set it
			// first.
			picked = previewCapturedImage();
		}
		// IF returning from choossing a picture from the gallery
		if (requestCode == GALLERY_PICTURE) {
			picked = previewLibraryImage(data);
		}

		// A picture that can't be read also leaves the current image in place.
		if (picked != null) {
			image = picked;
			// Prepare the image view
			mImageView.setImageBitmap(image);
		}
	}
	
	/**
	 * Starts the process of taking/choosing a photo
	 */
	private void startDialog() {
		CharSequence[] items = { "Camera", "Photo Library" };

		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
				getActivity());
		myAlertDialog.setTitle("Add a Photo");

		myAlertDialog.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				// Cases 0 and 1 follow the order of items above; change both together.
				case 0:
					takeAPicture();
					break;
				case 1:
					pictureActionIntent = new Intent(
							Intent.ACTION_GET_CONTENT, null);
					pictureActionIntent.setType("image/*");
					pictureActionIntent.putExtra("return-data", true);

					startActivityForResult(pictureActionIntent,
							GALLERY_PICTURE);
					break;
				}
			}

		});
		myAlertDialog.show();
	}
	
	/**
	 * The action of take a picture using the custom camera
	 */
	private void takeAPicture() {
		
		PackageManager pm = getActivity().getPackageManager();
		// Either a back or a front camera is enough to continue.
		if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				&& !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			// NO CAMERA
			Log.d(tag, "The device hasn't a camera.");
			showMessageDialog(getActivity(), "Sorry",
					"The camera isn't available in your device.");

		} else {
			
			prepareFileImage();
			
			// Without a target file the camera is never launched.
			if(uriSavedImage != null) {

				// the intent to capture the photo (data will return on: public void onActivityResult(int requestCode, int resultCode, Intent data))
				Intent i = new CameraActivity.IntentBuilder(getActivity())
						.skipConfirm()
						.to(uriSavedImage)
						.debug()
						.updateMediaStore()
						.build();

				// The result comes back to onActivityResult under CAMERA_PICTURE.
				startActivityForResult(i, CAMERA_PICTURE);
			}
		}
	}

	/**
	 * Prepare the file where the captured image will be stored
	 */
	private void prepareFileImage() {
		
		// prepare the location on the external storage
		File imagesFolder = new File(Environment.getExternalStorageDirectory(),
				"MyImages");
		imagesFolder.mkdirs(); 
		
		// AppUtils supplies the unique part of the name, so each capture gets its own file.
		String fileName = "image_"+AppUtils.getUniqueImageName(getActivity())+".png";
		File image = new File(imagesFolder, fileName);
		uriSavedImage = Uri.fromFile(image);
	}
	
	/**
	 * Get a preview of the captured image from Gallery
	 * @param data Data request
	 * @return The image as bitmap
	 */
	private Bitmap previewLibraryImage(Intent data) {
		
		// no data comes back when the picker was cancelled
		if (data == null) {
			return null;
		}
		
		// get a URI from the Intent data
		Uri selectedImage = data.getData();
		Bitmap bitmapPre = null;
		// now we will create a Bitmap from it that we want to send to the
		// cropping control
		try {
			InputStream is = getActivity()
					.getApplicationContext().getContentResolver()
					.openInputStream(selectedImage);
			BufferedInputStream bis = new BufferedInputStream(is);
			bitmapPre = BitmapFactory.decodeStream(bis);
			// The decoded picture is stretched to a fixed 2030 by 2030 square, whatever its source
			// shape.
			if (bitmapPre != null) {
				bitmapPre = Bitmap.createScaledBitmap(bitmapPre, 2030,2030,true);
			}
		} catch (FileNotFoundException e) {
		}
		// Stays null when the stream can't be opened or holds no image.
		return bitmapPre;	
	}
	
	/**
	 * Get a preview of the captured image from Camera 
	 * @return The image as bitmap
	 */
	private Bitmap previewCapturedImage() {
		
		Bitmap imagePrev = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();

			// Decodes a subsampled copy to limit memory before the 1024 cap below.
			options.inSampleSize = 3;

			imagePrev = BitmapFactory.decodeFile(uriSavedImage.getPath(),
					options);
			
			imagePrev = getScaledBitmap(1024, imagePrev);

		} catch(NullPointerException e) {
			e.printStackTrace();
		}
		
		return imagePrev;
	}
	
	/**
	 * Caps the longer side at valueMax and divides the other side by the ratio of the two sides,
	 * keeping the shape. For example, 1500x1200 with valueMax 1024 gives ratio 1.25 and 1024x819.
	 * Returns oldBitmap itself when no side exceeds valueMax. Returns null when valueMax or either side is
	 * 1 or less. oldBitmap must not be null.
	 */
	public Bitmap getScaledBitmap(int valueMax, Bitmap oldBitmap)
	{
		Bitmap result = null;
		
		if(valueMax > 1 && oldBitmap.getHeight() > 1 && oldBitmap.getWidth() > 1)
		{
			if(oldBitmap.getHeight() > oldBitmap.getWidth() && valueMax < oldBitmap.getHeight())
			{
				//Scaled by height
				float ratio = (float) oldBitmap.getHeight() / oldBitmap.getWidth();
				
				int newHeight = valueMax;
				int newWidth = (int) (newHeight / ratio);
				
				// Scaled without filtering.
				result = Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight, false);
			}
			else if(oldBitmap.getWidth() > oldBitmap.getHeight() && valueMax < oldBitmap.getWidth())
			{
				//Scaled by width
				float ratio = (float) oldBitmap.getWidth() / oldBitmap.getHeight();
				
				int newWidth = valueMax;
				int newHeight = (int) (newWidth / ratio);
				
				result = Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight, false);
			}
			else if(oldBitmap.getHeight() == oldBitmap.getWidth() && valueMax < oldBitmap.getHeight())
			{
				int newWidth = valueMax;
				int newHeight = valueMax;
				
				result = Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight, false);
			}
			else
			{
				result = oldBitmap;
			}
		}
		
		return result;
	}

	/**
	 * A way of passing the image from the caller component outside this
	 * fragment
	 * @param img Original image taken that must be edited
	 */
	public void setImage(Bitmap img) {
		image = img;
	}

	/**
	 * Get the image that this fragment will edit
	 * @return The image edited
	 */
	public Bitmap getImage() {
		return image;
	}

	public OnUseSelected getListener() {
		return mOnUseSelectedListener;
	}

	public void setListener(OnUseSelected listener) {
		this.mOnUseSelectedListener = listener;
	}
	
}
