package com.cyratia.livewallpaper;

import android.os.Bundle;

import com.cyratia.livewallpaper.lib.Action;
import com.cyratia.livewallpaper.lib.MySetting;

/**
 * Settings screen: the background buttons above the preferences that the wallpaper reads, all in
 * the wallpaper's own preference file.
 */
public class SettingsActivity extends MySetting {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, Action.SHARED_PREFS_NAME);
		setContentView(R.layout.activity_settings);
		addPreferencesFromResource(R.xml.preferences);
	}
}
