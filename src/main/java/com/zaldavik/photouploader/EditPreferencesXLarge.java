/*
 * Builds a header-based preference screen whose headers come from
 * R.xml.fragment_preferences_headers, loaded in onBuildHeaders.
 */
package com.zaldavik.photouploader;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import java.util.List;

public class EditPreferencesXLarge extends PreferenceActivity
{
	@Override
	public void onBuildHeaders( List<Header> target )
	{
		loadHeadersFromResource( R.xml.fragment_preferences_headers, target );
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
}
