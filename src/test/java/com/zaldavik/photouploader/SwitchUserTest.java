/*
 * Checks that SwitchUserActivity switches the signed-in user, both by tapping a device account and
 * by the row that follows the accounts. It also checks that a Play services error shows a dialog,
 * and that the dialog's result either toasts or retries. assertSwitchedTo collects what a finished
 * switch must leave behind: the account in CredentialStore, a per-user preferences file named
 * after the account, the token from GoogleAuthUtil stored as access_token, the app authorized, the
 * oauth_success toast and result code 101.
 */
package com.zaldavik.photouploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SwitchUserTest extends AppHarness {

	private void tapRow(ListView list, int position) {
		// getView builds a fresh row view for the position. The position is also passed as the row
		// id, so the click listener sees the same number either way.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	private void assertSwitchedTo(SwitchUserActivity screen, String account) throws Exception {
		assertEquals(account, CredentialStore.getInstance().getAccountName());
		assertEquals(account, app.getSharedPreferences(app.getPackageName() + "_user_" + account, Context.MODE_PRIVATE)
				.getString("account_name", null));
		assertEquals(GoogleAuthUtil.getToken(app, account, "oauth2:https://www.googleapis.com/auth/drive"), app.getSharedPreferences(app.getPackageName() + "_credentials",
				Context.MODE_PRIVATE).getString("access_token", null));
		assertTrue(app.isAuthorized());
		assertEquals(screen.getString(R.string.oauth_success), ShadowToast.getTextOfLatestToast());
		assertEquals(101, shadowOf(screen).getResultCode());
	}

	@Test
	public void tappingAccountOrCreatingOneSwitchesToIt() throws Exception {
		signIn();
		addDeviceAccount("other@gmail.com");
		AccountManager accountManager = AccountManager.get(app);
		shadowOf(accountManager).addAuthenticator("com.google");
		SwitchUserActivity screen = Robolectric.buildActivity(SwitchUserActivity.class).setup().get();
		ListView accounts = screen.findViewById(R.id.accountListView);
		// The count includes one row beyond the device accounts; index 2 is clicked below to add
		// an account.
		assertEquals(3, accounts.getAdapter().getCount());

		tapRow(accounts, 1);
		assertSwitchedTo(screen, "other@gmail.com");

		accounts.performItemClick(accounts.getAdapter().getView(2, null, accounts), 2, 2);
		shadowOf(accountManager).addAccount(new Account("third@gmail.com", "com.google"));
		settle();
		assertSwitchedTo(screen, "third@gmail.com");
	}

	@Test
	public void playServicesErrorShowsItsDialogAndItsResultRetriesOrToasts() throws Exception {
		addDeviceAccount(ACCOUNT);
		SwitchUserActivity screen = Robolectric.buildActivity(SwitchUserActivity.class).setup().get();
		// Set directly so that the retry after RESULT_OK has an account to switch to.
		screen.accountName = ACCOUNT;
		screen.showPlayServicesErrorDialog(ConnectionResult.SERVICE_MISSING, 2);
		settle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Both results come back with the request code 2 given above. RESULT_CANCELED gives the
		// error_gms_required toast, and the RESULT_OK that follows retries, so the full switch is
		// then checked.
		screen.onActivityResult(2, Activity.RESULT_CANCELED, null);
		assertEquals(screen.getString(R.string.error_gms_required), ShadowToast.getTextOfLatestToast());
		screen.onActivityResult(2, Activity.RESULT_OK, null);
		settle();
		assertSwitchedTo(screen, ACCOUNT);
	}
}
