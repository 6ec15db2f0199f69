package com.cyratia.livewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.os.HandlerCaller;
import com.cyratia.livewallpaper.lib.Action;
import com.cyratia.livewallpaper.lib.MyWallpaperService.MyEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import sun.misc.Unsafe;

/**
 * The app's start, in Robolectric (Android's stand-in here). Not a test: the README's start
 * command runs it. The launcher starts FirstActivity, and this prints what its screen shows;
 * then the system's wallpaper host runs lib/Action for a few seconds of frames with the engine's
 * log on. The tests start the wallpaper through the same host part.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity first = Robolectric.buildActivity(FirstActivity.class, launcher).setup().get();
		System.out.println("FirstActivity shows \"" + first.getTitle() + "\":");
		print(first.getWindow().getDecorView(), "  ");

		MyEngine engine = createEngine();
		engine.debugFlag = true;
		show(engine, 1080, 1920);
		for (int i = 0; i < 5; i++) {
			advance(engine, 1000);
		}
		destroy(engine);
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		String name = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + name + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	// The system's wallpaper host, as far as the engine needs it ===================================

	/** Creates the service and its engine, and attaches the engine as the host does. */
	public static MyEngine createEngine() throws Exception {
		Action service = Robolectric.buildService(Action.class).create().get();
		MyEngine engine = (MyEngine) service.onCreateEngine();
		// Engine.attach sets these from the host's connection, which Robolectric lacks: a caller
		// for the surface's messages (there is no real surface to update), and the host's record
		// of this engine, which says it is not a preview.
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mCaller",
				new HandlerCaller(service, Looper.getMainLooper(), message -> {}, true));
		Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mIWallpaperEngine",
				((Unsafe) unsafe.get(null)).allocateInstance(
						Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper")));
		engine.onCreate(engine.getSurfaceHolder());
		return engine;
	}

	/** The surface is made, sized and shown, and the engine's thread has handled it. */
	public static void show(MyEngine engine, int width, int height) throws Exception {
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGB_565, width, height);
		engine.onVisibilityChanged(true);
		advance(engine, 0);
	}

	/**
	 * Moves the clock on (Robolectric's stands still) and waits for a frame drawn after it: the
	 * engine's thread first ends the frame that it may be in, then draws the next one.
	 */
	public static void advance(MyEngine engine, long millis) throws Exception {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		for (int i = 0; i < 2; i++) {
			executor(engine).submit(() -> {}).get(10, TimeUnit.SECONDS);
		}
	}

	/** Hides the wallpaper, then the surface goes and the engine with it. */
	public static void destroy(MyEngine engine) throws Exception {
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
		executor(engine).awaitTermination(10, TimeUnit.SECONDS);
	}

	private static ExecutorService executor(MyEngine engine) {
		return ReflectionHelpers.getField(engine, "executor");
	}
}
