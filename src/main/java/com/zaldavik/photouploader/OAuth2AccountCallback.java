/*
 * Receives the account picker's result. On success it stores the chosen account name on the
 * activity and starts the token fetch. On a cancel, authenticator or I/O failure it shows a long
 * toast instead, choosing the text by failure kind.
 */
package com.zaldavik.photouploader;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;

class OAuth2AccountCallback implements AccountManagerCallback<Bundle>{
	
	private final OAuth2Activity activity;
	
	OAuth2AccountCallback(OAuth2Activity activity){
		this.activity = activity;
	}
	
	@Override
	public void run(AccountManagerFuture<Bundle> future) {
		
		boolean isError = false;
		// This default text covers authenticator and I/O failures. Only a cancel replaces it with
		// the account-required message.
		String errorStr = activity.getString(R.string.error_account_failure);
		
		try {
			// if an account is selected, run the token task
			Bundle result = future.getResult();
			String selectedAccount = result.getString(AccountManager.KEY_ACCOUNT_NAME);
			// The name is stored on the activity before fetchAuthToken is called, because that
			// call takes no argument and starts from the activity's state.
			activity.accountName = selectedAccount;
			activity.fetchAuthToken();
			
		} catch (OperationCanceledException e) {
			isError = true;
			errorStr = activity.getString(R.string.error_account_required);
			e.printStackTrace();
			
		} catch (AuthenticatorException e) {
			isError = true;
			e.printStackTrace();
			
		} catch (IOException e) {
			isError = true;
			e.printStackTrace();
			
		} finally {
			// The toast is shown here, after whichever catch ran, so each checked failure produces
			// exactly one message.
			if(isError){
				// error occurred
				Toast.makeText(activity.getApplicationContext(), errorStr, Toast.LENGTH_LONG).show();
			}
			// else: on success or an unchecked exception, show nothing
		}
	}
	
}
