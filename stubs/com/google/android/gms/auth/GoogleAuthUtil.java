// Stand-in for Google Play services' GoogleAuthUtil (a sign-in service, not served here): hands
// out an access token for a Google account that is on the device, and refuses any other.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

	/**
	 * Ignores the scope, unlike Play services, whose tokens are granted for the requested scope.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				return "ya29." + accountName;
			}
		}
		throw new GoogleAuthException("No Google account " + accountName + " on this device");
	}

	public static void clearToken(Context context, String token) {
		// tokens are made anew on each request, so nothing is cached to clear
	}
}
