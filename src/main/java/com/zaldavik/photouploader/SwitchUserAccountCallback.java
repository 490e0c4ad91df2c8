package com.zaldavik.photouploader;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;

/**
 * Receives the add-account result and switches to the entered account, or shows a toast if the
 * result fails.
 */
class SwitchUserAccountCallback implements AccountManagerCallback<Bundle>{

	private final SwitchUserActivity activity;

	SwitchUserAccountCallback(SwitchUserActivity activity){
		this.activity = activity;
	}

	@Override
	public void run(AccountManagerFuture<Bundle> future) {
		boolean isError = false;
		// Authenticator and I/O failures keep this generic message; only a cancelled entry
		// replaces it.
		String errorStr = activity.getString(R.string.error_account_failure);

		try {
			// if an account was entered, run the token task
			Bundle result = future.getResult();
			String selectedAccount = result.getString(AccountManager.KEY_ACCOUNT_NAME);
			// The name from the result is passed straight through; it is not stored on this
			// callback.
			activity.fetchAuthToken(selectedAccount);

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
			if(isError){
				// error occurred
				Toast.makeText(activity.context, errorStr, Toast.LENGTH_LONG).show();
			}
			// else: on success or an unchecked exception, show nothing
		}
	}

}
