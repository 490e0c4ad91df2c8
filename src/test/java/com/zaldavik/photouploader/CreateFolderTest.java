/*
 * Tests the CreateFolder screen against DriveServer. A blank name is refused, and a trimmed name
 * creates a Drive folder that becomes the upload folder and is returned as the screen's result. A
 * refused or forbidden token signs the user out and finishes the screen. Any other failure keeps
 * the screen open with a failure toast.
 */
package com.zaldavik.photouploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CreateFolderTest extends AppHarness {
	private CreateFolder screen;

	@Before
	public void openScreen() {
		signIn();
		screen = Robolectric.buildActivity(CreateFolder.class).setup().get();
	}

	/**
	 * Passes a null View to the click handler, then settles so the background create and its
	 * UI-thread result both run.
	 */
	private void create(String name) {
		((EditText) screen.findViewById(R.id.editFolderName)).setText(name);
		screen.createOnClick(null);
		settle();
	}

	@Test
	public void blankNameIsRefusedAndNameCreatesDriveFolder() {
		// Three spaces count as blank, which gives a toast and no Drive call.
		create("   ");
		assertEquals(screen.getString(R.string.enter_valid_name), ShadowToast.getTextOfLatestToast());
		assertTrue(drive.files().isEmpty());

		// Leading and trailing spaces are trimmed from both the Drive title and the saved folder
		// name.
		create(" Camera uploads ");
		JsonObject folder = drive.files().get(0);
		assertEquals("Camera uploads", folder.get("title").getAsString());
		assertEquals("application/vnd.google-apps.folder", folder.get("mimeType").getAsString());
		assertEquals(folder.get("id").getAsString(), UserPrefs.getInstance().getUploadFolderId());
		assertEquals("Camera uploads", UserPrefs.getInstance().getUploadFolderName());
		assertEquals(screen.getString(R.string.folder_succes), ShadowToast.getTextOfLatestToast());
		// Result code 201, with the new folder's id and name as the folderID and folderName
		// extras.
		assertEquals(201, shadowOf(screen).getResultCode());
		assertEquals(folder.get("id").getAsString(), shadowOf(screen).getResultIntent().getStringExtra("folderID"));
		assertEquals("Camera uploads", shadowOf(screen).getResultIntent().getStringExtra("folderName"));
		assertTrue(screen.isFinishing());
	}

	/**
	 * Shared by the refused-token and forbidden-token tests. Both clear the account, drop
	 * authorization, toast the auth failure and finish.
	 */
	private void createSignsOutAndFinishes() {
		create("Photos");
		assertNull(CredentialStore.getInstance().getAccountName());
		assertFalse(app.isAuthorized());
		assertEquals(screen.getString(R.string.folder_failure_auth), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void refusedTokenSignsOutAndFinishes() throws Exception {
		revokeAccess();
		createSignsOutAndFinishes();
	}

	@Test
	public void forbiddenTokenSignsOutAndFinishes() throws Exception {
		withdrawRights();
		createSignsOutAndFinishes();
	}

	@Test
	public void otherFailureKeepsScreenOpen() {
		// With the server stopped the request fails without any auth answer, so the user stays
		// signed in.
		drive.stop();
		create("Photos");
		assertTrue(app.isAuthorized());
		assertEquals(screen.getString(R.string.folder_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}
}
