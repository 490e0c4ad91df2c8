/*
 * Dialog click listener bound to one OAuth2Activity. A click on any button ends the dialog step by
 * calling that activity's finishAndContinue.
 */
package com.zaldavik.photouploader;

import android.content.DialogInterface;

/**
 * Any button in the dialog continues the flow; the button index is ignored.
 */
class SkipFolderClickListener implements DialogInterface.OnClickListener {
    final OAuth2Activity activity;
    
    SkipFolderClickListener(OAuth2Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	activity.finishAndContinue();
    }
}
