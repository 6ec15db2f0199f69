/*
 * Opens SettingsActivity the way the launcher's settings button does and checks it against the
 * preference file the wallpaper reads. Tapping one of the five background buttons stores its index
 * under "bgkey" and moves the marker drawable to that button alone. The list preferences store
 * strings and the checkbox stores a boolean. The fields are set up in order: `settings` is built
 * first, because `prefs` is read through it.
 */
package com.cyratia.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.widget.ImageButton;

import com.cyratia.livewallpaper.lib.Action;
import com.cyratia.livewallpaper.lib.CustomImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private final SettingsActivity settings = open();
	/**
	 * Field initialisers run top to bottom, so `settings` already exists here; the name is the
	 * same constant the wallpaper service uses.
	 */
	private final SharedPreferences prefs = settings.getSharedPreferences(Action.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

	/** Opened as the launcher's settings button opens it. */
	private static SettingsActivity open() {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		first.findViewById(R.id.settings).performClick();
		Intent intent = shadowOf(first).getNextStartedActivity();
		// Passing the intent the click produced starts the activity with exactly what the launcher
		// sends.
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	private ImageButton background(int bgkey) {
		// Each button is found by its tag, the bgkey written as text, searched from the content
		// root; the result is null if no view has that tag.
		return settings.findViewById(android.R.id.content).findViewWithTag(String.valueOf(bgkey));
	}

	@Test
	public void showsTheBackgroundButtonsAndThePreferences() {
		for (int bgkey = 0; bgkey < 5; bgkey++) {
			assertTrue(background(bgkey) instanceof CustomImageButton);
			assertTrue(background(bgkey).isShown());
		}
		// With nothing stored yet, button 0 carries the marker.
		assertNotNull(background(0).getDrawable());
		for (String key : new String[] {"fadetime", "ch0", "ch1"}) {
			assertNotNull(settings.findPreference(key));
		}
		// Three rows in the list means the preference screen adds nothing beyond those three keys.
		assertEquals(3, settings.getListView().getAdapter().getCount());
	}

	@Test
	public void tappingABackgroundStoresItAndMovesTheMarker() {
		background(3).performClick();
		// The default -1 would show that no value had been stored.
		assertEquals(3, prefs.getInt("bgkey", -1));
		assertNotNull(background(3).getDrawable());
		// Only one button holds the marker at a time, so the old one is cleared.
		assertNull(background(0).getDrawable());
		background(1).performClick();
		assertEquals(1, prefs.getInt("bgkey", -1));
		assertNull(background(3).getDrawable());
		assertNotNull(background(1).getDrawable());
	}

	@Test
	public void preferencesWriteTheWallpapersFileInItsTypes() {
		((ListPreference) settings.findPreference("fadetime")).setValue("4");
		((ListPreference) settings.findPreference("ch0")).setValue("3");
		// This passes only if ch1 is already stored as false, because a missing key would return
		// the default true.
		assertFalse(prefs.getBoolean("ch1", true));
		// Row 2 is the third row, the ch1 checkbox; clicking it turns it to true.
		shadowOf(settings.getListView()).performItemClick(2);
		// The list values are stored as strings, not ints, which is the type the wallpaper reads.
		assertEquals("4", prefs.getString("fadetime", null));
		assertEquals("3", prefs.getString("ch0", null));
		assertTrue(prefs.getBoolean("ch1", false));
	}
}
