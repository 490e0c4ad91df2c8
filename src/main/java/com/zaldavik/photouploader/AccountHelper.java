/*
 * Wraps the platform AccountManager for Google-type accounts ("com.google"). A lazily created
 * single instance holds the manager, and its two methods either start the system add-account flow
 * or list existing accounts of that type. Later getInstance calls return the first instance and
 * ignore their context argument.
 */
package com.zaldavik.photouploader;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public final class AccountHelper {

    private static AccountHelper instance;
    private final AccountManager accountManager;

    private AccountHelper(Context context) {
        accountManager = AccountManager.get(context);
    }


    public static AccountHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AccountHelper(context);
        }
        return instance;
    }


    public AccountManagerFuture<Bundle> addGoogleAccount(
            String authTokenType,
            String[] requiredFeatures,
            Bundle options,
            Activity context,
            AccountManagerCallback<Bundle> callback,
            Handler callbackHandler
    ) {
        // Only the account type is fixed here; every other argument goes straight to
        // AccountManager.addAccount, which returns a future for the result Bundle and reports to
        // the callback on the given handler.
        return accountManager.addAccount(
                "com.google",
                authTokenType,
                requiredFeatures,
                options,
                context,
                callback,
                callbackHandler
        );
    }

    public Account[] getGoogleAccounts() {
        return accountManager.getAccountsByType("com.google");
    }

}
