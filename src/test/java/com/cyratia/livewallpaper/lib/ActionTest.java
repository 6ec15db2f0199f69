/*
 * Runs the wallpaper engine on a 1080 x 1920 surface through StartExample's host and checks the
 * scene it builds. The tests cover which background and flower images each bgkey loads, and how a
 * touched flower's colour layer fades by fadetime. They also cover how scrolling and landscape
 * cropping map screen pixels onto the 1024-unit stage, petals after a swipe, the butterfly chosen
 * by ch0, settings reloaded on reshow, notifications and hit testing. Each test writes the
 * preferences before it creates the engine. The @After step destroys only the engine that `engine`
 * holds last, so a test that replaces it destroys the old one first.
 */
package com.cyratia.livewallpaper.lib;

import static com.cyratia.livewallpaper.StartExample.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import com.cyratia.livewallpaper.R;
import com.cyratia.livewallpaper.SettingsActivity;
import com.cyratia.livewallpaper.StartExample;
import com.cyratia.livewallpaper.lib.MyWallpaperService.MyEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** What the wallpaper does, with the engine run as the start runs it. */
@RunWith(RobolectricTestRunner.class)
public class ActionTest {
	/**
	 * The engine of the current test; it is replaced within a test when a second layout or setting
	 * is needed.
	 */
	private MyEngine engine;

	@After
	public void destroy() throws Exception {
		StartExample.destroy(engine);
	}

	/** Saves the settings as the settings screen does. */
	private static void settings(int bgkey, String fadetime, String butterfly, boolean petals) {
		// commit writes synchronously, so an engine created right after reads these values.
		RuntimeEnvironment.getApplication().getSharedPreferences(Action.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putInt("bgkey", bgkey).putString("fadetime", fadetime).putString("ch0", butterfly)
				.putBoolean("ch1", petals).commit();
	}

	private void start(int bgkey, String fadetime, String butterfly, boolean petals) throws Exception {
		settings(bgkey, fadetime, butterfly, petals);
		engine = StartExample.createEngine();
		StartExample.show(engine, 1080, 1920);
	}

	/** A touch at a point of the 1024 x 1024 stage, given in the screen's pixels. */
	private void touch(int action, float x, float y) throws Exception {
		// getUiPer converts stage units to screen pixels; in portrait it is 1920 / 1024 = 1.875,
		// so stage point (300, 725) becomes pixels (562.5, 1359.375).
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x * engine.getUiPer(), y * engine.getUiPer(), 0));
		// Advancing by zero waits for the engine thread to take the touch and draw one frame
		// before the caller asserts.
		advance(engine, 0);
	}

	private long image(String name, String child) {
		return engine.get(name).get(child).imageIdList.get(0);
	}

	private int colour(int flower) {
		// The alpha of the flower's colour layer shows how far it is lit, from 0 (grey) to 255
		// (full colour).
		return engine.get("flo" + flower).get("colo").nowAlpha;
	}

	@Test
	public void buildsTheSceneAndLoadsTheChosenBackground() throws Exception {
		start(2, "0", "0", true);
		// bgkey 2 gives the bg_a_mono picture, and the plain background layer then holds no image.
		assertEquals(R.drawable.bg_a_mono, (long) engine.get("bg").imageIdList.get(0));
		assertTrue(engine.get("bg_dm").imageIdList.isEmpty());
		for (int flower = 0; flower < 2; flower++) {
			assertEquals(R.drawable.flo_a_0, image("flo" + flower, "mono"));
			assertEquals(R.drawable.flo_a_0c, image("flo" + flower, "colo"));
			// A positive GL id shows that the colour layer's texture was loaded when the scene was
			// built.
			assertTrue(engine.myContentImages.getOpenGLID(image("flo" + flower, "colo")) > 0);
			assertEquals(0, colour(flower));
		}
		// The second flower is placed at stage point (600, 625).
		assertEquals(600, engine.get("flo1").nowX, 0);
		assertEquals(625, engine.get("flo1").nowY, 0);
	}

	@Test
	public void thePlainBackgroundShowsNoFlowers() throws Exception {
		start(0, "0", "0", true);
		assertEquals(R.drawable.bg_dm, (long) engine.get("bg_dm").imageIdList.get(0));
		// With bgkey 0, only the plain layer is drawn: neither the picture layer nor the flowers
		// have an image selected.
		assertNull(engine.get("bg").nowImage);
		assertNull(engine.get("flo0").get("mono").nowImage);
		touch(MotionEvent.ACTION_DOWN, 300, 725);
		// A touch on the first flower's place starts nothing when the flowers are not shown.
		assertFalse(engine.get("flo0").get("colo").animStartFlag);
	}

	@Test
	public void aTouchedFlowerFadesInHoldsAndFadesOut() throws Exception {
		start(1, "0", "0", true);
		// Stage point (300, 725) lies on the first flower.
		touch(MotionEvent.ACTION_DOWN, 300, 725);
		assertTrue(engine.get("flo0").get("colo").animStartFlag);
		// Only the touched flower lights; the other stays at 0.
		assertEquals(0, colour(1));
		advance(engine, 1000);
		// With fadetime "0", the colour is fully in after one second.
		assertEquals(255, colour(0));
		advance(engine, 1000);
		assertEquals(255, colour(0));
		// 2.5 s after the touch the colour is halfway out, about 255 / 2 = 128, consistent with
		// one second of full colour and then one second of fading.
		advance(engine, 500);
		assertEquals(128, colour(0), 2);
		advance(engine, 600);
		assertEquals(0, colour(0));
		// Once faded out, the run ends and the flower can be touched again.
		assertFalse(engine.get("flo0").get("colo").animStartFlag);
	}

	@Test
	public void fadeTimeFourStaysLitUntilTouchedAgain() throws Exception {
		start(3, "4", "0", true);
		// Stage point (700, 725) lies on the second flower.
		touch(MotionEvent.ACTION_DOWN, 700, 725);
		advance(engine, 1000);
		// With fadetime "4", the flower is still fully lit after a further minute.
		advance(engine, 60000);
		assertEquals(255, colour(1));
		assertEquals(0, colour(0));
		// A second touch on a lit flower starts its fade-out, which is over within 1001 ms.
		touch(MotionEvent.ACTION_DOWN, 700, 725);
		advance(engine, 1001);
		assertEquals(0, colour(1));
	}

	@Test
	public void aTouchBesideTheFlowersChangesNothing() throws Exception {
		start(1, "0", "0", true);
		// (300, 600) lies above the first flower and (500, 725) between the two flowers, so
		// neither touch is a hit.
		touch(MotionEvent.ACTION_DOWN, 300, 600);
		touch(MotionEvent.ACTION_DOWN, 500, 725);
		advance(engine, 1000);
		assertFalse(engine.get("flo0").get("colo").animStartFlag);
		assertFalse(engine.get("flo1").get("colo").animStartFlag);
		assertEquals(0, colour(0) + colour(1));
	}

	@Test
	public void touchesFollowTheScrollAndTheCroppedScreen() throws Exception {
		start(1, "0", "0", true);
		// Scrolled to the right end, the screen starts 1024 - 1080 / 1.875 = 448 units in.
		engine.onOffsetsChanged(1, 0, 0.5f, 0, 0, 0);
		// The frame drawn here applies the new offset before the touch is mapped.
		advance(engine, 0);
		// Stage x 700 is now shown at screen x 700 - 448 = 252 units, and that point lights the
		// second flower.
		touch(MotionEvent.ACTION_DOWN, 700 - 448, 725);
		assertTrue(engine.get("flo1").get("colo").animStartFlag);
		assertFalse(engine.get("flo0").get("colo").animStartFlag);
		// The portrait engine is destroyed here because @After only destroys the one created next.
		StartExample.destroy(engine);

		// Landscape: the stage fits the width, and (1024 - 1080 / 1.875) / 2 = 224 units are cut
		// off above.
		engine = StartExample.createEngine();
		// At 1920 x 1080 the stage's 1024 units fill 1920 pixels, 1.875 per unit, leaving 1080 /
		// 1.875 = 576 units of height on screen.
		StartExample.show(engine, 1920, 1080);
		touch(MotionEvent.ACTION_DOWN, 300, 725 - 224);
		assertTrue(engine.get("flo0").get("colo").animStartFlag);
	}

	private int falling() {
		int count = 0;
		for (int i = 0; i < 2; i++) {
			// There are two petals, kaben0 and kaben1; a running animation marks a petal as
			// falling.
			if (engine.get("kaben" + i).animStartFlag) count++;
		}
		return count;
	}

	private void swipe() throws Exception {
		// A drag of 80 units to the right along y 300 counts as a swipe.
		touch(MotionEvent.ACTION_DOWN, 400, 300);
		touch(MotionEvent.ACTION_MOVE, 480, 300);
		touch(MotionEvent.ACTION_UP, 480, 300);
	}

	@Test
	public void aSwipeLetsAPetalFallFromTheTouch() throws Exception {
		start(1, "0", "0", true);
		swipe();
		assertEquals(1, falling());
		MyContent petal = engine.get("kaben" + (engine.get("kaben0").animStartFlag ? 0 : 1));
		// The petal starts within 5 units of where the swipe began, at x 400.
		assertEquals(400, petal.nowX, 5);
		float y = petal.nowY;
		advance(engine, 2000);
		// Stage y grows downward, so a larger nowY means the petal has fallen.
		assertTrue(petal.nowY > y);
	}

	@Test
	public void withPetalsOffNoneFalls() throws Exception {
		start(1, "0", "0", false);
		swipe();
		assertEquals(0, falling());
		// With ch1 off, the petals are hidden as well as kept still.
		assertFalse(engine.get("kaben0").visible);
	}

	private MyContent butterfly(int which) {
		return engine.get("chou").get("chou_" + which);
	}

	private double step() throws Exception {
		MyContent chou = engine.get("chou");
		float x = chou.nowX, y = chou.nowY;
		advance(engine, 100);
		// The distance the butterfly's parent moved in 100 ms.
		return Math.hypot(chou.nowX - x, chou.nowY - y);
	}

	@Test
	public void theChosenButterflyShowsAndFlies() throws Exception {
		// ch0 "2" shows chou_1 and hides chou_0.
		start(1, "2", "2", true);
		assertFalse(butterfly(0).visible);
		assertTrue(butterfly(1).visible);
		assertTrue(butterfly(1).imageStartFlag);
		// The shown butterfly sits at a fixed offset from its parent, with its frame animation
		// running.
		assertEquals(-0.4f * 64, butterfly(1).nowX, 0);
		assertEquals(-0.5f * 48, butterfly(1).nowY, 0);
		for (int i = 0; i < 20; i++) {
			double step = step();
			// Each 100 ms step is between 4.9 and 9.1 units, so the butterfly moves at about 49 to
			// 91 units a second.
			assertTrue("step " + step, step > 4.9 && step < 9.1);
		}
	}

	@Test
	public void aRandomButterflyIsOneOfTheTwo() throws Exception {
		start(1, "0", "0", true);
		// With ch0 "0", exactly one of the two is shown, picked at random.
		assertNotEquals(butterfly(0).visible, butterfly(1).visible);
	}

	@Test
	public void threeHidesTheButterflyAndFourAlsoStillsIt() throws Exception {
		start(1, "0", "3", true);
		assertFalse(butterfly(0).visible || butterfly(1).visible);
		// With "3" the butterfly is hidden, but its parent still moves.
		assertTrue(step() > 4.9);
		StartExample.destroy(engine);
		start(1, "0", "4", true);
		assertFalse(butterfly(0).visible || butterfly(1).visible);
		// With "4" the parent does not move either.
		assertEquals(0, step(), 0);
	}

	@Test
	public void changedSettingsApplyWhenShownAgain() throws Exception {
		start(0, "0", "1", true);
		// The engine is hidden while the settings change and reads them again when it is shown.
		engine.onVisibilityChanged(false);
		settings(4, "4", "2", false);
		advance(engine, 1000);
		engine.onVisibilityChanged(true);
		advance(engine, 0);
		// bgkey 4 loads bg_b_mono, so the plain layer is emptied again.
		assertEquals(R.drawable.bg_b_mono, (long) engine.get("bg").imageIdList.get(0));
		assertTrue(engine.get("bg_dm").imageIdList.isEmpty());
		assertTrue(butterfly(1).visible);
		assertFalse(engine.get("kaben0").visible);
		touch(MotionEvent.ACTION_DOWN, 300, 725);
		// The new fadetime "4" is in force: the flower is still lit a minute after the touch.
		advance(engine, 60000);
		assertEquals(255, colour(0));
	}

	@Test
	public void notificationsShowTheirTextAndOpenTheirTarget() throws Exception {
		start(1, "0", "0", true);
		Context context = RuntimeEnvironment.getApplication();
		ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		// The notification is posted under id 0, and its title is the app argument, not the title
		// argument.
		engine.setTaskBarMessage(R.drawable.icon, "app", "title", "message", "https://example.com/news");
		Notification shown = manager.getNotification(0);
		assertEquals("app", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("message", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's tap opens the given link as the intent's data.
		assertEquals(Uri.parse("https://example.com/news"), shadowOf(shown.contentIntent).getSavedIntent().getData());
		Intent settings = new Intent(context, SettingsActivity.class);
		// setTaskBarIntent posts under the same id 0, so it replaces the link notification.
		engine.setTaskBarIntent(R.drawable.icon, "app", "title", "settings", settings);
		shown = manager.getNotification(0);
		assertEquals("settings", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(settings.getComponent(), shadowOf(shown.contentIntent).getSavedIntent().getComponent());
	}

	@Test
	public void isTouchAnswersOnTheDrawnAreaOnly() throws Exception {
		start(1, "0", "0", true);
		// Hidden, so that no frame runs beside this thread.
		engine.onVisibilityChanged(false);
		// Lets the engine thread end the frame it is in, so the scene is changed on this thread
		// alone.
		advance(engine, 0);
		// Adds a new content named "probe" to the scene and returns it.
		MyContent probe = engine.set("probe");
		probe.addImage(R.drawable.s_chou);
		probe.nowX = 100;
		probe.nowY = 100;
		// At scale 1 the drawn area around (100, 100) includes (110, 110) but reaches neither x
		// 140 nor y 90.
		assertTrue(engine.isTouch("probe", 110, 110));
		assertFalse(engine.isTouch("probe", 140, 110));
		assertFalse(engine.isTouch("probe", 110, 90));
		probe.nowScaleX = 2;
		probe.nowScaleY = 2;
		// At scale 2 the area is wide enough to include both points.
		assertTrue(engine.isTouch("probe", 140, 110));
		assertTrue(engine.isTouch("probe", 110, 90));
		// With the extra factor 0.5, (140, 140) does not count as a hit.
		assertFalse(engine.isTouch("probe", 140, 140, 0.5f));
	}
}
