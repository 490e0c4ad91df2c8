/*
 * Handles a tap on a row of the account list, where the row's own text decides the action. The
 * create-new-account label starts adding a Google account, and any other text is passed on as an
 * account name for a token fetch.
 */
package com.zaldavik.photouploader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class AccountItemClickListener implements AdapterView.OnItemClickListener{
	
	private final SwitchUserActivity activity;
	
	AccountItemClickListener(SwitchUserActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast assumes each row view is a TextView whose text is the account name shown.
		String clickedAccount = ((TextView)view).getText().toString();
		if(clickedAccount.equals(activity.getString(R.string.create_new_account))){
			// add a new account
			AccountHelper helper = AccountHelper.getInstance(activity.context);
			// The result comes back later through SwitchUserAccountCallback, which then calls the
			// same fetchAuthToken with the entered account.
			helper.addGoogleAccount("oauth2:https://www.googleapis.com/auth/drive", null, null, activity.activity, new SwitchUserAccountCallback(activity), null);
			return;
		}
		
		// switch to existing account
		activity.fetchAuthToken(clickedAccount);
	}
	
}
