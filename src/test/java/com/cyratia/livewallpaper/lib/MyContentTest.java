/*
 * Tests MyContent, a scene item holding a chain of MyAnim segments, timed images and an anchor
 * point. It also tests MyContentImages, which shares one GL texture among the contents that load
 * the same drawable, by count. The GL comes from EGLContext.getEGL(), so textures get ids and
 * nothing is drawn. startAnim and startImage take a start time, and animExcute and imageExcute
 * then set the state for an absolute time.
 */
package com.cyratia.livewallpaper.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.os.SystemClock;

import com.cyratia.livewallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class MyContentTest {
	private final Resources res = RuntimeEnvironment.getApplication().getResources();
	/**
	 * A context made with null arguments is enough, since only texture ids are taken from this GL.
	 */
	private final MyContentImages images = new MyContentImages(res, (GL10) ((EGL10) EGLContext.getEGL())
			.eglCreateContext(null, null, null, null).getGL());
	private final MyContent content = new MyContent(res, images);

	@Test
	public void segmentsChainAndAOneShotRunEndsOnTheLast() {
		content.addAnim(300);
		content.getAnim(0).toMove(100, 0);
		content.addAnim(500);
		content.getAnim(1).toMove(100, 100);
		content.startAnim(false, 1000);
		// Segments of 300 and 500 ms run one after the other from time 1000; at 1150 the first is
		// halfway, so x is 50.
		content.animExcute(1150);
		assertEquals(50, content.nowX, 1);
		// 1550 is 250 ms into the second segment, halfway, so y is 50 while x stays at the first
		// segment's end, 100.
		content.animExcute(1550);
		assertEquals(100, content.nowX, 1);
		assertEquals(50, content.nowY, 1);
		assertTrue(content.animStartFlag);
		content.animExcute(2000);
		assertEquals(100, content.nowY, 0.5);
		// Past the chain's end at 1800, a one-shot run sets the last values and stops.
		assertFalse(content.animStartFlag);
	}

	@Test
	public void aRunResumedInALaterSegmentGoesOnFromWhereItWas() {
		content.addAnim(300);
		content.getAnim(0).toMove(100, 0);
		content.addAnim(300);
		content.getAnim(1).toMove(100, 100);
		content.addAnim(300);
		content.getAnim(2).toMove(0, 100);
		long now = SystemClock.uptimeMillis();
		// Started 700 ms ago, the run is 100 ms into the third 300 ms segment.
		content.startAnim(false, now - 700);
		content.animExcute(now);
		content.pauseAnim();
		content.reStartAnim(false, now + 5000);
		// Resumed 50 ms later, 150 ms into the third segment: halfway from x 100 to 0 gives 50,
		// and y stays 100.
		content.animExcute(now + 5050);
		assertEquals(50, content.nowX, 1);
		assertEquals(100, content.nowY, 1);
	}

	@Test
	public void anEndlessRunStartsOverFromItsStart() {
		content.addAnim(1000);
		content.getAnim(0).toAlpha(0);
		content.startAnim(true, 0);
		content.animExcute(1500);
		// A looping run keeps going past its 1000 ms, with alpha near halfway (128) at 1500 ms.
		assertEquals(128, content.nowAlpha, 1);
		content.animExcute(1750);
		assertEquals(191, content.nowAlpha, 1);
		assertTrue(content.animStartFlag);
	}

	@Test
	public void imagesFollowTheirTimes() {
		content.addImage(R.drawable.bira_0, 1000);
		content.addImage(R.drawable.bira_1, 1000);
		content.startImage(false, 0);
		content.imageExcute(500);
		assertEquals(0, (int) content.nowImage);
		content.imageExcute(1500);
		// Each image lasts 1000 ms, so at 1500 the second image shows.
		assertEquals(1, (int) content.nowImage);
		content.imageExcute(2500);
		assertEquals(1, (int) content.nowImage);
		// Past 2000 ms a one-shot run keeps the last image and stops.
		assertFalse(content.imageStartFlag);
		content.startImage(true, 0);
		content.imageExcute(2500);
		// Looping, 2500 ms is 500 ms into the second pass, so the first image shows again.
		assertEquals(0, (int) content.nowImage);
		assertTrue(content.imageStartFlag);
	}

	@Test
	public void theFirstImageGivesTheSizeAndRemovingKeepsTheShownOne() {
		content.addImage(R.drawable.flo_a_0);
		content.addImage(R.drawable.bira_0);
		content.addImage(R.string.app_name);
		// A string resource id is not added as an image, so only two images are listed.
		assertEquals(2, content.imageIdList.size());
		assertEquals(200, content.getWidth());
		// The size comes from the first image, 200 wide; by default the anchor is in its middle,
		// 100.
		assertEquals(100, content.getBasePointX(), 0);
		content.setBasePoint(MyContent.PT_RIGHT_BOTTOM);
		// With the anchor at the right bottom, its y is the full height, 200.
		assertEquals(200, content.getBasePointY(), 0);
		content.nowImage = 1;
		content.removeImage(0);
		// Removing an image before the shown one moves nowImage down by one, so the same image
		// stays shown.
		assertEquals(0, (int) content.nowImage);
		assertEquals(R.drawable.bira_0, (long) content.imageIdList.get(0));
		content.removeAllImage();
		assertNull(content.nowImage);
	}

	@Test
	public void theCentreTurnsAroundTheAnchor() {
		content.addImage(R.drawable.flo_a_0);
		content.nowX = 10;
		content.nowDegrees = 180;
		// With the anchor in the middle, a half turn leaves the centre where it was: 10 + 100 =
		// 110 and 0 + 100 = 100.
		assertEquals(110, content.getCenterX(), 0.01);
		assertEquals(100, content.getCenterY(), 0.01);
		assertEquals(110, content.getCenterP().x, 0.01);
		content.setBasePoint(MyContent.PT_LEFT_TOP);
		// With the anchor at the top left, the centre 100 below it turns to 100 above it, so y is
		// -100.
		assertEquals(-100, content.getCenterP().y, 0.01);
	}

	@Test
	public void contentsShareATextureUntilTheLastLetsItGo() {
		MyContent other = new MyContent(res, images);
		content.addImage(R.drawable.bira_0);
		other.addImage(R.drawable.bira_0);
		long id = content.imageIdList.get(0);
		int texture = images.getOpenGLID(id);
		// Both contents share one texture, counted twice.
		assertEquals(2, images.getCounter(id));
		content.removeAllImage();
		// One release leaves the texture in place for the other content.
		assertEquals(texture, images.getOpenGLID(id));
		other.removeAllImage();
		other.addImage(R.drawable.bira_0);
		// After the last release the texture is gone, so loading the drawable again makes a new GL
		// id; the width, 32, is read from the drawable.
		assertNotEquals(texture, images.getOpenGLID(id));
		assertEquals(32, images.getWidth(id));
	}
}
