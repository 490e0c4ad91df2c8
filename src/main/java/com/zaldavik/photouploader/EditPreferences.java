/*
 * Shows the preferences from R.xml.preferences and keeps the specific-WiFi entry's summary in step
 * with its stored value. The change listener is registered in onResume and removed in onPause, so
 * the summary follows changes only while the screen is in the foreground. onCreate sets the
 * summary once at start.
 */
package com.zaldavik.photouploader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

public class EditPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@SuppressWarnings( "deprecation" )
	private void updateSummary()
	{
		EditTextPreference textPreference = (EditTextPreference) findPreference( AppPreferences.getInstance().getSpecificWifiKey() );
		
		if ( AppUtils.isBlank( AppPreferences.getInstance().getSpecificWifi() ) )
		{
			// A blank stored value shows a single space as the summary instead of the value.
			textPreference.setSummary( " " );
		}
		else
		{
			textPreference.setSummary( "" + AppPreferences.getInstance().getSpecificWifi() );
		}
	}
	
	@SuppressWarnings( "deprecation" )
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// Load the preferences from an XML resource
		addPreferencesFromResource( R.xml.preferences );
		updateSummary();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		AppPreferences.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener( this );
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		AppPreferences.getInstance().getPreferences().registerOnSharedPreferenceChangeListener( this );
	}
	
	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
	{
		// Only the specific-WiFi key triggers a refresh; changes to any other key are ignored.
		if ( key.equals( AppPreferences.getInstance().getSpecificWifiKey() ) )
		{
			updateSummary();
		}
	}
}
