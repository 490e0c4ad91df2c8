/*
 * Keeps the signed-in account name and an access token in a private SharedPreferences file named
 * after the package with a _credentials suffix, through one lazily created instance. Writes commit
 * synchronously, hasAccount treats a missing or blank name as no account, and clearAccount removes
 * only the name.
 */
package com.zaldavik.photouploader;

import android.content.Context;
import android.content.SharedPreferences;

public class CredentialStore {
	/**
	 * Evaluated when the class loads, so PhotoUploaderApp's instance must exist before
	 * CredentialStore is first used.
	 */
	private static final String PREFS_NAME = PhotoUploaderApp.getInstance().getPackageName()
			+ "_credentials";
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	private static CredentialStore instance;

	private CredentialStore(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public synchronized static CredentialStore getInstance() {
		if (instance == null) {
			instance = new CredentialStore(PhotoUploaderApp.getInstance()
					.getAppContext());
		}
		return instance;
	}

	public synchronized void saveAccessToken(String newToken) {
		editor.putString("access_token", newToken);
		editor.commit();
	}

	public synchronized void saveAccountName(String accountName) {
		editor.putString("account_name", accountName);
		editor.commit();
	}

	public synchronized boolean hasAccount() {
		if (AppUtils.isBlank(prefs.getString("account_name", null))) {
			return false;
		} else {
			return true;
		}
	}

	public synchronized String getAccountName() {
		return prefs.getString("account_name", null);
	}

	public synchronized void clearAccount() {
		editor.remove("account_name");
		editor.commit();
	}
}
