/*
 * Handles a tap in the account list. The tapped row's text either starts adding a new Google
 * account with Drive scope, or becomes the chosen account name, whose auth token is then fetched.
 */
package com.zaldavik.photouploader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class AccountClickListener implements AdapterView.OnItemClickListener {
	final OAuth2Activity activity;
	
	AccountClickListener(OAuth2Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
		// Each row must be a TextView, or this cast throws.
		String accountName = ((TextView)view).getText().toString();

		if (accountName.equals(activity.getString(R.string.create_new_account))) {
			AccountHelper.getInstance(activity.getApplicationContext())
				.addGoogleAccount("https://www.googleapis.com/auth/drive", null, null, activity.activity, new OAuth2AccountCallback(activity), null);
		}
		else
		{
			activity.accountName = accountName;
			activity.fetchAuthToken();
		}
	}
}
