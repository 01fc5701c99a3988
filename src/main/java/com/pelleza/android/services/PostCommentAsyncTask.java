/*
 * Posts a menu-item note (text, rating and an optional photo) in the background and reports
 * success or failure through PostTaskCallback. The constructor creates the PostImageAction and
 * adds the stored access token, and the setters then add the URL, comment, rating and image to
 * that same action, so each must be called before execute. doInBackground may download a remote
 * image first and then sends the post; onPostExecute closes the dialog and decides the outcome
 * from the action's status code.
 */
package com.pelleza.android.services;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.alteria.restapi.core.JacksonParser;
import com.alteria.restapi.core.ParseResultException;
import com.alteria.restapi.core.PostImageAction;
import com.alteria.restapi.core.Result;
import com.alteria.utils.bitmaps.ImageFetcher;
import com.pelleza.android.services.responses.PostCommentResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class PostCommentAsyncTask extends
		AsyncTask<Void, Void, PostCommentResponse> {

	private final String tag = getClass().getSimpleName();
	private static final String datePattern = "yyyy-MM-dd'T'HH:mm:ss";
	private String menu_item_id;
	private PostImageAction action;
	private Context mContext;
	private String mComment;
	private String mRating;
	private Bitmap attachImage;
	private JacksonParser<PostCommentResponse> parser;
	private PostTaskCallback mCallback;

	private File file;
	private String image_url = null;
	private AlertDialog mDialog;
	protected ProgressDialog progressDialog;

	ByteArrayOutputStream responseData;

	public PostCommentAsyncTask(Context context,AlertDialog dialog) {
		mContext = context;

		parser = new JacksonParser<PostCommentResponse>(PostCommentResponse.class,
				Result.class, datePattern) {
		};
		mCallback = null;
		mDialog = dialog;
		action = new PostImageAction();
		action.setParams(ApiParam.Key.accessToken, SessionStore.getPreferenceValue(mContext, SessionStore.KEY_ACCESS_TOKEN));
	}

	@Override
	protected void onPreExecute() {
		if(mDialog!=null)
		mDialog.show();
	}

	@Override
	protected PostCommentResponse doInBackground(Void... params) {

		PostCommentResponse r = null;

		try {
			// Without a local bitmap, fetch the remote image and attach it
			if (attachImage==null && image_url!=null){
				File downloaded = ImageFetcher.downloadBitmap(mContext, image_url);
				
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();			        
				Bitmap tempPicture = downloaded == null ? null : BitmapFactory.decodeFile(downloaded.getAbsolutePath(), bmOptions);
				if (tempPicture!=null)
					action.setImageWithParam("photo", tempPicture);		
			}
			action.postCommentByHttpURLConnection();


		} catch (IllegalStateException e) {
			// Only IllegalStateException is caught and logged; any other unchecked exception
			// leaves doInBackground.
			Log.d(tag, e.getLocalizedMessage());
		}

		// r is never assigned, so this returns null, and onPostExecute does not read its argument.
		return r;
	}

	@Override
	protected void onPostExecute(PostCommentResponse result) {
		
		if(mDialog!=null && mDialog.isShowing()){
			mDialog.dismiss();
		}
		
		if (mCallback!=null){
			// Success means exactly status 200 from the action; anything else, including other 2xx
			// codes, calls fail.
			if (action.getStatusCode()==200)
				mCallback.success(mContext);
			else
				mCallback.fail(mContext);
		}
	}

	public void setMenuItemId(String newMenuItemId) {
		this.menu_item_id = newMenuItemId;
		// Builds the endpoint from the server URL, for example base + menu_items/42/note for id
		// 42; set it before execute, since doInBackground posts to whatever URL the action holds.
		action.setUrl(AppUtils.getServerUrl(mContext) + "menu_items/"
				+ menu_item_id + "/note");
	}

	/**
	 * Attaching a bitmap here also makes doInBackground skip the image_url download, so a local
	 * image wins over a remote one.
	 */
	public void setImage(Bitmap newBitmap) {
		this.attachImage = newBitmap;
		action.setImageWithParam("photo", this.attachImage);
	}

	public void setComment(String newComment) {
		mComment = newComment;
		action.setParams(ApiParam.Key.comments, mComment);
	}

	public void setRating(String newRating) {
		mRating = newRating;
		action.setParams(ApiParam.Key.rating, mRating);
	}

	public void setCallback(PostTaskCallback newCallback) {
		mCallback = newCallback;
	}
	public void setImageURL(String url){
		this.image_url=url;
	}

	public interface PostTaskCallback {

		public void success(Context context);

		public void fail(Context context);

	}

	/**
	 * Returns null when the parser throws ParseResultException, after logging it; IO and state
	 * errors propagate to the caller.
	 */
	private PostCommentResponse parseResponse(InputStream is)
			throws IllegalStateException, IOException {
		PostCommentResponse result = null;
		try {
			result = parser.parse(is, Charset.forName("UTF-8"));
		} catch (ParseResultException e) {
			Log.d(tag, String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds the same user-agent format as ApiServiceAction, from the app version code, kernel
	 * version, device and model.
	 */
	private String getUserAgent() {
		String uAgent = "com.pelleza/" + AppUtils.getAppVersionCode(mContext);
		final String androidVersion = System.getProperty("os.version");
		final String deviceStr = Build.DEVICE;
		final String modelStr = Build.MODEL;

		uAgent += " (Android OS: " + androidVersion + ", device: " + deviceStr
				+ ", model: " + modelStr + ")";
		return uAgent;

	}

}
