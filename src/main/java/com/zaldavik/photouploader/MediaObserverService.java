package com.zaldavik.photouploader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MediaObserverService extends Service
{
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool( 1 );
	private static final String logTag = MediaObserverService.class.getSimpleName();
	
	final private Runnable periodicRunnable = new PeriodicSyncRunnable( this );
	private MediaStoreObserver imageObserver;
	private VideoObserver videoObserver;
	private ScheduledFuture<?> periodicTask;
	
	final void syncIfDue()
	{
		// if it's been a day and we have a network connection, then let's sync stuff, shall we?
		if ( System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS > StatisticsPrefs.getInstance().getRefreshDate() &&
			 PhotoUploaderApp.getInstance().isNetworkAllowed() )
		{
			StatsReportThread statsReportThread = new StatsReportThread( this );
			statsReportThread.start();
			
			StatisticsPrefs.getInstance().setRefreshDate( System.currentTimeMillis() );
		}
	}
	
	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		imageObserver = new MediaStoreObserver( getApplicationContext() );
		videoObserver = new VideoObserver( getApplicationContext() );
	}
	
	/**
	 * Unregisters both observers, cancels the hourly task with interruption and shuts the scheduler
	 * down before leaving the foreground.
	 */
	@Override
	public void onDestroy()
	{
		getApplicationContext().getContentResolver().unregisterContentObserver( imageObserver );
		getApplicationContext().getContentResolver().unregisterContentObserver( videoObserver );
		
		imageObserver = null;
		videoObserver = null;
		
		if ( periodicTask != null )
		{
			periodicTask.cancel( true );
		}
		scheduler.shutdown();
		
		stopForeground( true );
	}
	
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		// Each observer is registered only if its media type is enabled in the preferences.
		if ( AppPreferences.getInstance().isObservePictures() )
		{
			getApplicationContext().getContentResolver().registerContentObserver( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, imageObserver );
		}
		
		if ( AppPreferences.getInstance().isObserveVideos() )
		{
			getApplicationContext().getContentResolver().registerContentObserver( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, videoObserver );
		}
		
		startForeground( 1234, NotificationHelper.getInstance().getNotification() );
		NotificationHelper.getInstance().notifyOngoing();
		
		PhotoUploaderApp.getInstance().tryStartUploader();
		syncIfDue();
		
		// 3600 seconds is one hour. The first run is one hour after the start, not immediately. A
		// further start keeps the task already scheduled.
		if ( periodicTask == null )
		{
			periodicTask = scheduler.scheduleAtFixedRate( periodicRunnable, 3600, 3600, TimeUnit.SECONDS );
		}
		
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
}
