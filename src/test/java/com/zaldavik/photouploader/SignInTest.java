/*
 * Robolectric tests of the sign-in screen. Choosing an account on the device, or adding one
 * through the account manager, signs the user in. Signing in also stores the account and fetches
 * the quota, and then asks whether to create an upload folder. Either answer to that prompt,
 * including a return from CreateFolder, continues to the main screen because the screen is opened
 * with shouldStartMain. A cancelled account addition only shows a toast.
 */
package com.zaldavik.photouploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

public class SignInTest extends AppHarness {

	private OAuth2Activity openSignIn() {
		// shouldStartMain makes a finished sign-in continue to the main screen, which the tests
		// check.
		Intent intent = new Intent(app, OAuth2Activity.class).putExtra("shouldStartMain", true);
		return Robolectric.buildActivity(OAuth2Activity.class, intent).setup().get();
	}

	private void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private void assertSignedIn(OAuth2Activity activity) {
		assertTrue(app.isAuthorized());
		assertEquals(ACCOUNT, CredentialStore.getInstance().getAccountName());
		// Signing in fetches the quota, so on a fresh Drive the total is QUOTA_TOTAL and the used
		// space is 0.
		assertEquals(QUOTA_TOTAL, UserPrefs.getInstance().getAboutTotalQuota());
		assertEquals(0, UserPrefs.getInstance().getAboutUsedQuota());
		assertEquals(activity.getString(R.string.oauth_success), ShadowToast.getTextOfLatestToast());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals(activity.getString(R.string.do_you_want_to_create_folder),
				shadowOf(prompt).getMessage().toString());
	}

	@Test
	public void tappingAnAccountSignsInAndNoFolderContinuesToMainScreen() {
		addDeviceAccount(ACCOUNT);
		OAuth2Activity activity = openSignIn();
		tapRow(activity.findViewById(R.id.accountListView), 0);
		settle();
		assertSignedIn(activity);

		// Answering no skips folder creation and goes straight to the main screen, finishing
		// sign-in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(PhotoUploaderActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void createNewAccountRowAddsAccountThenSignsIn() {
		AccountManager accountManager = AccountManager.get(app);
		shadowOf(accountManager).addAuthenticator("com.google");
		OAuth2Activity activity = openSignIn();
		ListView accounts = activity.findViewById(R.id.accountListView);
		// With no Google account on the device, the only row is the one for creating a new
		// account.
		assertEquals(1, accounts.getAdapter().getCount());
		tapRow(accounts, 0);
		// The account is added after the tap, as if the add-account flow had completed, and
		// settling lets the sign-in go ahead with it.
		shadowOf(accountManager).addAccount(new Account(ACCOUNT, "com.google"));
		settle();
		assertSignedIn(activity);

		// yes opens CreateFolder for result 200; its return continues to the main screen
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CreateFolder.class.getName(), create.getComponent().getClassName());
		// Even an empty result with code 201 continues to the main screen.
		shadowOf(activity).receiveResult(create, 201, new Intent());
		assertEquals(PhotoUploaderActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancelledAccountAddShowsAccountRequired() {
		OAuth2Activity activity = openSignIn();
		// A future whose every method throws OperationCanceledException, as when the user backs
		// out of adding an account.
		@SuppressWarnings("unchecked")
		AccountManagerFuture<Bundle> cancelled = (AccountManagerFuture<Bundle>) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { AccountManagerFuture.class }, (proxy, method, args) -> {
					throw new OperationCanceledException();
				});
		new OAuth2AccountCallback(activity).run(cancelled);
		assertEquals(activity.getString(R.string.error_account_required), ShadowToast.getTextOfLatestToast());
		// The cancelled addition stores no account name.
		assertNull(CredentialStore.getInstance().getAccountName());
	}
}
