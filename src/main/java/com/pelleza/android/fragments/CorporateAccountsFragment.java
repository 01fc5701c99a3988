/*
 * Screen that fetches the user's corporate accounts once its activity is created and shows one
 * tappable row per account. The fetch runs as a ServiceTask with a progress dialog, sending the
 * stored access token; the success callback builds rows, a failure goes to the base class's
 * onFail, and the task is cancelled when the view goes away. A tapped row's tag is the account
 * handed to the callback.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.CorporateAccount;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.GetCorporateAccountsAction;
import com.pelleza.android.services.responses.GetCorporateAccountsResult;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.List;

/**
 * Lists the user's corporate accounts. Tapping one passes it to the callback and returns to the
 * previous screen.
 */
public class CorporateAccountsFragment extends BaseFragment implements OnClickListener{
	private LinearLayout vAccountsPanel;
	/**
	 * Kept so onDestroyView can cancel the running fetch.
	 */
	private ServiceTask mTask;
	@SuppressWarnings("unused")
	private String tag = getClass().getSimpleName();
	
	/**
	 * The tab index is kept in the arguments bundle, so it survives recreation of the fragment.
	 */
	public static CorporateAccountsFragment newInstance(int tab){
		Bundle args = new Bundle();
		args.putInt("tab", tab);
		CorporateAccountsFragment f = new CorporateAccountsFragment();
		f.setArguments(args);
		return f;
	}
	///CALLBACK
	public interface OnAccountSelected {
		void onAccountSelected(CorporateAccount account);
	}
	/**
	 * Set by the caller through setCallback; it is not saved in the arguments, so a recreated
	 * fragment starts with none.
	 */
	private OnAccountSelected callback = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgmt_corporate_account,
				container, false);
		vAccountsPanel = (LinearLayout)view.findViewById(R.id.addressesSavedAddressesContainer);
		// Starts with an empty container, so the only children are the rows that bindAccounts adds.
		vAccountsPanel.removeAllViews();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs on every activity creation, so a recreated fragment fetches again into its new,
		// empty panel.
		doGetCorporateAccounts();
	}
	
	/**
	 * Fetches the accounts using the stored access token as "oauth_token". Each successful
	 * response appends rows.
	 */
	private void doGetCorporateAccounts(){
		WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
		dialog.setMessage("Loading");
		mTask = new ServiceTask(getActivity(), dialog,
				new GetCorporateAccountsAction(getActivity()));
		mTask.setCallback(new TaskCallback<Result>() {
			@Override
			public void fail(Context context, Throwable caught) {
				// Errors are left to the base class's onFail, which receives the same context and
				// cause.
				onFail(context, caught);
            }
			@Override
			public void success(Context context, Result result) {
				// The action's result must be a GetCorporateAccountsResult for this cast to
				// succeed.
				GetCorporateAccountsResult aResult = (GetCorporateAccountsResult) result;
				// A null result list leaves the panel empty, and no message is shown.
				if(aResult.results!=null){
					List<CorporateAccount> accounts = aResult.results;
					bindAccounts(accounts);
				}
			}
		});
		
		// The token is read from stored preferences at call time, under the key accessToken.
		ApiParam authTokenParam = ApiParam.makeParam("oauth_token", SessionStore.getPreferenceValue(getActivity(), "accessToken"));
		mTask.execute(authTokenParam);
	}
	
	/**
	 * Inflates each row against the panel for its layout params but attaches it only through
	 * addView at the end of the loop.
	 */
	private void bindAccounts(List<CorporateAccount> accounts){
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		int i = 0;
		for (CorporateAccount account: accounts) {
			View vAccount = layoutInflater.inflate(R.layout.lst_corp_account_item,
					vAccountsPanel, false);
			TextView name = (TextView) vAccount.findViewById(R.id.menu_item_name);
			name.setText(account.number);
			
			// The tag is how onClick finds which account a row stands for.
			vAccount.setTag(account);
			vAccount.setOnClickListener(this);
			
			// Chooses the row background by position. A single row gets btn_menu. Otherwise the
			// first row is top, the last is bottom and the rest are middle; for example, three
			// accounts give top, middle, bottom.
			if(accounts.size()==1){
				vAccount.setBackgroundResource(R.drawable.btn_menu);
			}
			else if(i==0){
				vAccount.setBackgroundResource(R.drawable.btn_menu_top);
			}else if(i==accounts.size()-1){
				vAccount.setBackgroundResource(R.drawable.btn_menu_bottom);
			}else{
				vAccount.setBackgroundResource(R.drawable.btn_menu_middle);
			}
			// Rows are added in list order, so the order on screen matches the response.
			vAccountsPanel.addView(vAccount);
			i++;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only views with this id are treated as account rows; any other id goes to the base
		// class.
		case R.id.resto_item:{
			CorporateAccount account = (CorporateAccount)v.getTag();
			// With no callback set, a tap does nothing and the screen stays open.
			if(callback!=null){
				callback.onAccountSelected(account);
				// Leaves the screen through the activity's Back handling once the account is
				// delivered.
				getHomeActivity().onBackPressed();
			}
			break;}
		default:{
			super.onClick(v);
			break;
		}
		}
	}
	
	@Override
	protected String getActionBarTitle() {
		return "Select an Account";
	}
	
	@Override
	protected boolean hasActionBar() {
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the fetch so its callback cannot add rows after the view is gone.
		cancelWork(mTask);
	}

	public OnAccountSelected getCallback() {
		return callback;
	}

	public void setCallback(OnAccountSelected callback) {
		this.callback = callback;
	}

}
