/*
 * Shows the donation screen. Each of the three public handlers takes a View, which is the shape
 * Android requires for onClick handlers named in a layout. Each handler bumps its own counter in
 * StatisticsPrefs and then opens a URL, read from string resources, in whichever app handles
 * ACTION_VIEW.
 */
package com.zaldavik.photouploader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Donation screen: each button counts its click and opens its donation page.
 */
public class Donate extends Activity
{
	private void openPage( int urlResource )
	{
		startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( getString( urlResource ) ) ) );
	}
	
	public void donateUsd( View view )
	{
		// The counter is bumped before the page opens, so a click is counted even if no page ever
		// loads.
		StatisticsPrefs.getInstance().incrementDonateUsdTimes();
		openPage( R.string.donate_usd_url );
	}
	
	public void donateCad( View view )
	{
		StatisticsPrefs.getInstance().incrementDonateCadTimes();
		openPage( R.string.donate_cad_url );
	}
	
	public void donateGooglePlay( View view )
	{
		StatisticsPrefs.getInstance().incrementDonateGooglePlayTimes();
		openPage( R.string.donate_google_play_url );
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.donate );
	}
}
