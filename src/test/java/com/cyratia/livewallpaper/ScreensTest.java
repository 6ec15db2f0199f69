/*
 * Checks through Robolectric that the launcher screen, FirstActivity, shows its four image buttons
 * and its ad view, and that each button starts the screen or Play Store page it should. It also
 * checks that SetActivity and Shortcut each do their single job and then finish. `click` pairs one
 * click with the next intent Robolectric recorded, so every click is followed by reading exactly
 * one started activity.
 */
package com.cyratia.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own FirstActivity;
	 * setup() takes it through create, start and resume, so its views are laid out and visible.
	 */
	private final Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();

	private Intent click(int id) {
		first.findViewById(id).performClick();
		// Takes the next started intent off Robolectric's queue, or null if the click started
		// nothing; a null here makes the caller's getComponent or getAction fail.
		return shadowOf(first).getNextStartedActivity();
	}

	@Test
	public void opensWithFourButtonsAndTheAdView() {
		for (int id : new int[] {R.id.settings, R.id.setas, R.id.more, R.id.rate}) {
			// isShown is true only if the view and each of its ancestors are visible and attached
			// to the window.
			assertTrue(first.findViewById(id).isShown());
			assertTrue(first.findViewById(id) instanceof ImageView);
		}
		assertTrue(first.findViewById(R.id.adView) instanceof AdView);
	}

	@Test
	public void buttonsOpenTheirScreensAndPages() {
		// The clicks run one after another, and each consumes its own intent from the queue, so
		// one button's intent is never read as another's.
		assertEquals(SettingsActivity.class.getName(), click(R.id.settings).getComponent().getClassName());
		assertEquals(SetActivity.class.getName(), click(R.id.setas).getComponent().getClassName());
		Intent more = click(R.id.more);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		// The developer page is built from the string resource `more`, so changing that resource
		// changes the expected link.
		assertEquals("https://play.google.com/store/apps/developer?id=" + first.getString(R.string.more),
				more.getDataString());
		assertEquals("https://play.google.com/store/apps/details?id=com.cyratia.livewallpaper",
				click(R.id.rate).getDataString());
	}

	@Test
	public void backClosesIt() {
		first.onBackPressed();
		// The default back handling finishes the activity, which isFinishing reports at once.
		assertTrue(first.isFinishing());
	}

	@Test
	public void setActivityOpensTheChooserAndClosesOnAnyResult() {
		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		// The toast is the app name between two string resources, for example toast1 + app_name +
		// toast2.
		assertEquals(set.getString(R.string.toast1) + set.getString(R.string.app_name) + set.getString(R.string.toast2),
				ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		Intent chooser = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.getAction());
		// A cancelled result is enough: the activity must close whatever the chooser returns.
		shadowOf(set).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		// Runs the work posted to the main looper, so the finish caused by the result has happened
		// before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(set.isFinishing());
	}

	@Test
	public void shortcutBroadcastsItsSettingsShortcutAndCloses() {
		Activity shortcut = Robolectric.buildActivity(Shortcut.class).setup().get();
		// get(0) takes the first broadcast the application sent and throws if there was none.
		Intent broadcast = shadowOf(shortcut.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
		Intent target = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SettingsActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(shortcut.getString(R.string.shortcut), broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// Compares the icon by its full resource name, which is what the shortcut's icon resource
		// carries.
		assertEquals(shortcut.getResources().getResourceName(R.drawable.icon), icon.resourceName);
		assertTrue(shortcut.isFinishing());
	}
}
