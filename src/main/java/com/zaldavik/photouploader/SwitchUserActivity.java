package com.zaldavik.photouploader;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class SwitchUserActivity extends Activity {
    Context context;
    Activity activity;
	ProgressDialog progressDialog;
	String accountName;
    private final String className = getClass().getSimpleName();
	
	/**
	 * progressDialog must be non-null here. dismiss() can throw once the window is gone, so that
	 * exception is swallowed.
	 */
	final void dismissProgress() {
		if (progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			}
			catch (Exception e) {
    			// in case the dialog was already closed
    		}
		}		
	}
	
	final void showPlayServicesErrorDialog(int errorCode, int requestCode) {
		runOnUiThread(new PlayServicesErrorDialogRunnable(this, errorCode, requestCode));
	}
	
	/**
	 * The list adds "create new account" last, so position accounts.length is not an existing
	 * account.
	 */
	private void loadAccounts(String accountName) {
		// if an account was already passed, move along
		if (accountName == null) {
			// get available google accounts
		    AccountHelper accountHelper = AccountHelper.getInstance(context);
		    Account[] accounts = accountHelper.getGoogleAccounts();
		    // display list of accounts
			ArrayList<String> accountNames = new ArrayList<String>();
			for (Account account : accounts) {
				accountNames.add(account.name);
			}
			accountNames.add(getString(R.string.create_new_account));
			
			ListView lv = (ListView) findViewById(R.id.accountListView);
			lv.setAdapter(new ArrayAdapter<String>(this, R.layout.oauth2_account_list_item, accountNames));
			lv.setOnItemClickListener(new AccountItemClickListener(this));
		}
		else {
			// an account was chosen, move to token fetch screen
			this.fetchAuthToken(accountName);
		}
	}
	
	/**
	 * A blank name is ignored. The name is kept so that onActivityResult can retry with it.
	 */
	final void fetchAuthToken(String accountName) {
		if (!AppUtils.isBlank(accountName)) {
    		// save the account name locally
    		this.accountName = accountName;
		    new SwitchUserTokenFetchTask(this).execute(accountName);
		}
	}
	
	/**
	 * Code 1 is the account-confirmation screen and code 2 a Play Services error dialog. Both
	 * retry with the saved accountName when the result is OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// after the account confirmation, try fetching the auth token again
	    if (requestCode == 1) {
	    	if (resultCode == RESULT_OK) {
	    		this.fetchAuthToken(accountName);
	    	}
	    	else {
	    		// if user has cancelled
	    		Toast.makeText(context, R.string.error_account_failure, Toast.LENGTH_LONG).show();
	    	}
	    }
	    
	    if (requestCode == 2) {
	    	if (resultCode == RESULT_OK) {
	    		this.fetchAuthToken(accountName);
	    	}
	    	else {
	    		// if user has cancelled
	    		Toast.makeText(context, R.string.error_gms_required, Toast.LENGTH_LONG).show();
	    	}
	    	
	    }
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        context = getApplicationContext();
        activity = this;
        setContentView(R.layout.switch_account_list_view);
        loadAccounts(null);
    }

}
