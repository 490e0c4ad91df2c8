/*
 * Builds and shows the app's single status notification. A lazily created singleton keeps the
 * notification manager and fixed pending intents to the main and sign-in screens. Every notify
 * method builds a fresh notification and posts it under id 1234, so each call replaces whatever
 * was shown before. The variants differ in target screen, icon, ticker text and whether the
 * notification is ongoing.
 */
package com.zaldavik.photouploader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {
	private static final String tag = NotificationHelper.class.getSimpleName();

	/**
	 * Created on the first getInstance call with the application context.
	 */
	private static NotificationHelper instance = null;

    private Context context;
    private NotificationManager notificationManager;
    private PendingIntent mainPendingIntent;
    private PendingIntent authPendingIntent;
    private PendingIntent callbackPendingIntent;
    private Notification notification;
       
    private NotificationHelper(Context context) {
    	this.context = context;
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both intents use request code 0 but target different classes, so they are separate
        // pending intents and do not overwrite each other.
        mainPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, PhotoUploaderActivity.class),
                2);
        authPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, OAuth2Activity.class),
                2);
        // An empty placeholder, so getNotification has a value before any notify call.
        notification = new Notification();
    }

    public static NotificationHelper getInstance() {
	  if(instance == null) {
		  instance = new NotificationHelper(PhotoUploaderApp.getInstance().getAppContext());
	  }
	  return instance;
	}
    
    /**
     * Blank wins over dark: with both preferences on, 0 is returned instead of a drawable id.
     */
    private static int getNormalIcon(){
        if(AppPreferences.getInstance().isBlankIconEnabled()) {
            return 0;
        }
        if(AppPreferences.getInstance().isDarkIconEnabled()) {
            return R.drawable.ic_stat_notify_normal_dark;
        } else {
            return R.drawable.ic_stat_notify_normal;
        }
    }

    /**
     * The blank-icon preference is not read here, so uploading shows one of the two drawables
     * whatever that setting is.
     */
    private static int getUploadingIcon(){
        if(AppPreferences.getInstance().isDarkIconEnabled()){
            return R.drawable.notif_icon_uploading_animation_dark;
        } else {
            return R.drawable.notif_icon_uploading_animation;
        }
    }
    
    public void notifyWithIntent(Intent intent) {
        // Built again on each call, because the target Intent is given by the caller. An earlier
        // one for the same target gets the new extras.
        callbackPendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Ongoing keeps it from being swiped away, while auto-cancel removes it once tapped, so it
        // stays until the user opens the target.
        notification = new NotificationCompat.Builder(context)
        		.setContentIntent(callbackPendingIntent)
                .setSmallIcon(R.drawable.ic_stat_notify_auth)
                .setTicker(context.getString(R.string.notification_description_gms))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.notification_description_gms))
                .setOngoing(true)
                .setAutoCancel(true)
                .build();
        
        notificationManager.notify(1234, notification);
    }
    
    /**
     * Not ongoing, so the user can dismiss it while uploads run.
     */
    public void notifyUploading() {
        notification = new NotificationCompat.Builder(context)
        		.setContentIntent(mainPendingIntent)
                .setSmallIcon(getUploadingIcon())
                .setTicker(context.getString(R.string.notification_description_uploading))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.notification_description_uploading))
                .setOngoing(false)
                .build();
        
        notificationManager.notify(1234, notification);
    }
    
    /**
     * Posted when Drive rejects the credentials; tapping it opens the sign-in screen and clears
     * the notification.
     */
    public void notifyAuth() {
        notification = new NotificationCompat.Builder(context)
        		.setContentIntent(authPendingIntent)
                .setSmallIcon(R.drawable.ic_stat_notify_auth)
                .setTicker(context.getString(R.string.notification_description_auth))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.notification_description_auth))
                .setOngoing(true)
                .setAutoCancel(true)
                .build();
        
        notificationManager.notify(1234, notification);
    }
    
    /**
     * A null ticker, so posting shows no ticker text, unlike the uploading and sign-in variants.
     */
    public void notifyOngoing() {
        notification = new NotificationCompat.Builder(context)
        		.setContentIntent(mainPendingIntent)
                .setSmallIcon(getNormalIcon())
                .setTicker(null)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.notification_description_normal))
                .setOngoing(true)
                .build();
        
        notificationManager.notify(1234, notification);
    }
    
    /**
     * Same as notifyOngoing but not ongoing, so it can be dismissed.
     */
    public void notifyStatus() {
        notification = new NotificationCompat.Builder(context)
        		.setContentIntent(mainPendingIntent)
                .setSmallIcon(getNormalIcon())
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.notification_description_normal))
        		.build();
        
        notificationManager.notify(1234, notification);
    }
    
    /**
     * The last notification built, or the empty one from the constructor if no notify method has
     * run yet.
     */
    public Notification getNotification() {
    	return this.notification;
    }
}
