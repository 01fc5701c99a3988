/*
 * Shows a frameless dialog that lists string options under a title; a tap reports the chosen
 * string to the OnItemSelected callback and closes the dialog. The caller must call setItems, and
 * optionally the three flag setters, before the view is built, because onCreateView and
 * onItemClick read the fields they set. When a promo code is set, isWddOrder and isWaiterBiller
 * are both false, and the first row reading "Cash" is tapped, a second alert also opens, and one
 * of its buttons sends RESULT_OK to the target fragment.
 */
package com.pelleza.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.adapters.OptionAdapter;

import java.util.ArrayList;
import java.util.List;

public class OptionChooserFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected final String TAG = getClass().getSimpleName();

    private List<String>           mOptions;
    private OnItemSelected         mOnItemSelected;
    private String                 title;

    private static final int QUIT_PROMOTION = 1;
    private boolean quitPromoCode = false;
    private boolean isPromoCode = false;
    private boolean isWddOrder = false;
    private boolean isWaiterBiller = false;

    /**
     * Creates a new instance of OptionChooserFragment.
     */
    public static OptionChooserFragment newInstance() {
        OptionChooserFragment f = new OptionChooserFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the standard dialog frame and title, so only the inflated layout's
        // own title bar shows, themed by FilterDialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FilterDialog);
    }

    /**
     * Must be called before the view is created, since onCreateView hands mOptions straight
     * to the adapter. The list is copied, so later changes to the caller's list do not show here.
     */
    public void setItems(String title, List<String> options, OnItemSelected onItemSelected){
        this.title=title;
        mOnItemSelected=onItemSelected;
        mOptions=new ArrayList<String>();
        mOptions.addAll(options);
    }

    private View vRoot;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vRoot = inflater.inflate(R.layout.fgmt_payment_method, container, false);

        ListView vList = (ListView) vRoot.findViewById(R.id.cuisines_type);
        // Rows follow mOptions order, so the position later passed to onItemClick indexes straight
        // into mOptions.
        vList.setAdapter(new OptionAdapter(getActivity(), mOptions));
        vList.setOnItemClickListener(this);

        TextView titleV = (TextView) vRoot.findViewById(R.id.actionbar_title);
        titleV.setText(title);

        return vRoot;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            default:
                Log.d("", "Click en id:"+v.getId());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The warning applies only to row 0, and only when a promo code is set and both isWddOrder
        // and isWaiterBiller are false; for example, with options ["Cash", "Card"] and a promo
        // code, a tap on row 0 opens the alert, while a tap on row 1 does not.
        if(isPromoCode()&&!isWddOrder&&!isWaiterBiller&&position==0) {
            if(mOptions.get(position)!=null && mOptions.get(position).equals("Cash")) {
                showPromoCodeAndCashDialog();
            }
        }
        // The alert does not block, so the selection is reported and this dialog is dismissed
        // right away, whichever alert button the user later picks.
        mOnItemSelected.onSelected(mOptions.get(position));
        dismiss();
    }

    public interface OnItemSelected{
        void onSelected(String value);
    }

    /**
     * Passes resultCode to the target fragment's onActivityResult with the target request code and
     * no intent data; without a target fragment it returns and does nothing.
     */
    private void sendResult(int resultCode)
    {
        Log.d("", "sendResult");

        if (getTargetFragment() == null)
            return;

        Log.d("", "onActivityREsult with reqCode "+getTargetRequestCode()+" resCode "+resultCode+" target "+getTargetFragment());
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, null);
        // dismiss runs only while this fragment is still attached to its activity.
        if (isAdded()) dismiss();
    }

    /**
     * Builds the alert with a plain TextView as its body. The negative button ("Use Cash without
     * the Promo Code") sets quitPromoCode and sends RESULT_OK to the target fragment; the positive
     * one only closes the alert.
     */
    private void showPromoCodeAndCashDialog() {
            TextView msg = new TextView(getActivity());
            msg.setText("Promo Codes can't be used with cash for takeout orders or when the restaurant delivers.");
            msg.setPadding(10, 10, 10, 10);
            msg.setGravity(Gravity.LEFT);
            msg.setTextSize(18);
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            String text2 = "Use Cash without the Promo Code";
            String text3 = "Don't use Cash";
            alert.setView(msg);
            alert.setNegativeButton(text2, new DialogInterface.OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialog, int which) {
                    quitPromoCode = true;
                    sendResult(Activity.RESULT_OK);
                }
            });
            alert.setPositiveButton(text3, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });
            alert.show();
    }

    private boolean isPromoCode() {
        return isPromoCode;
    }

    public void setIsWaiterBiller(boolean isWb){
        this.isWaiterBiller = isWb;
    }

    public void setPromoCode(boolean isPromoCode) {
        this.isPromoCode = isPromoCode;
    }

    public void setWddOrder(boolean isWddOrder) {
        this.isWddOrder = isWddOrder;
    }
}
