/*
 * Opens the CreateFolder screen from a dialog button and asks for a result, which comes back to
 * the owning activity under request code 200.
 */
package com.zaldavik.photouploader;

import android.content.DialogInterface;
import android.content.Intent;

class CreateFolderClickListener implements  DialogInterface.OnClickListener
{
	final OAuth2Activity activity;
	
	CreateFolderClickListener(OAuth2Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent createFolderIntent = new Intent(activity.getApplicationContext(), CreateFolder.class);
		activity.startActivityForResult(createFolderIntent, 200);
	}
}
