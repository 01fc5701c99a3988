/*
 * Shows a title-less, non-cancelable alert dialog built from a custom layout whose spinner image
 * rotates while it is visible. The constructor inflates the layout and finds its views, onCreate
 * only attaches it, and show starts the animation. The title setters write into the layout's own
 * text view, not the window title. The icon stays as the layout sets it until setDialogIcon is
 * called.
 */
package com.pelleza.android.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tenda.android.R;

/**
 * Custom progress dialog with a rotating spinner.
 */

public class WaiterProgressDialog extends AlertDialog{
	
	public static final String TAG = "ProgressDialog";
	
	private Context context;
	private LayoutInflater mInflater;
	private View layout;
	private ImageView spinner;
	private ImageView mIcon;
	private TextView mTitle;
	private TextView mMsg;

	public WaiterProgressDialog(Context context, int theme){
		super(context, theme);
		// The dialog cannot be dismissed with the back key, so the caller must dismiss it.
		super.setCancelable(false);
		// Must be requested before content is set, which happens later in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Log.i(TAG,"Creating progress dialog");
		
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		// Inflated here so spinner, icon and title exist once the dialog is constructed; onCreate
		// only attaches it.
		layout = mInflater.inflate(R.layout.dialog_custom_progress, null);
		spinner=(ImageView)layout.findViewById(R.id.dialogProgress);
		mIcon=(ImageView)layout.findViewById(R.id.dialogIcon);
		mTitle=(TextView)layout.findViewById(R.id.dialogTitle);
	}

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
    }

	@Override
	public void show(){
		super.show();
		// Started on every show, after the superclass call.
		spinner.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
	}
	
	public void setDialogIcon(int icon){
		// Expects a drawable resource id.
		mIcon.setImageDrawable(context.getResources().getDrawable(icon));
		mIcon.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setTitle(CharSequence title){
		mTitle.setText(title);
	}
	
	@Override
	public void setTitle(int titleId){
		// Resolves the string and goes through the CharSequence overload, so the layout's title
		// view is used.
		setTitle(context.getString(titleId));
	}
	
	public TextView getMsg() {
		return mMsg;
	}
	
	/**
	 * This view is only stored and returned; it is never taken from the inflated layout.
	 */
	public void setMsg(TextView mMsg) {
		this.mMsg = mMsg;
	}

}
