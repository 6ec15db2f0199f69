/*
 * Plain JUnit checks of MyAnim, a tween whose length in milliseconds goes to its constructor. Each
 * getter takes the starting value and the elapsed time, and returns the value at that moment. The
 * tests cover linear and stepped moves, the easing curves, a Bezier path and properties left
 * unanimated.
 */
package com.cyratia.livewallpaper.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MyAnimTest {

	@Test
	public void movesFromTheStartItIsGivenInItsSteps() {
		MyAnim anim = new MyAnim(1000);
		anim.toMove(100, 200);
		// Linear by default: 500 of 1000 ms gives 0 + 0.5 x 100 = 50, and 100 + 0.5 x 100 = 150
		// for y.
		assertEquals(50, anim.getX(0, 500), 0.2);
		assertEquals(150, anim.getY(100, 500), 0.2);
		assertEquals(100, anim.getX(0, 1000), 0.2);
		// Four steps round the progress down to quarters: 600 ms gives 0.6, which becomes 0.5 and
		// so 50; 200 ms gives 0.
		anim.toMove(100, 200, MyAnim.SPEED_NOMAL, 4);
		assertEquals(50, anim.getX(0, 600), 0);
		assertEquals(0, anim.getX(0, 200), 0);
		assertEquals(100, anim.getX(0, 1000), 0);
	}

	@Test
	public void speedsEaseTheProgress() {
		MyAnim anim = new MyAnim(1000);
		anim.toScale(2, 2, MyAnim.SPEED_SLOW_TO_FAST);
		anim.toRotate(100, MyAnim.SPEED_FAST_TO_SLOW);
		anim.toAlpha(0, MyAnim.SPEED_SLOW_TO_SLOW);
		// At 500 ms the easing angle is about 0.785 (pi / 4): slow-to-fast gives 1 - cos,
		// fast-to-slow gives sin, and slow-to-slow takes alpha halfway, about 128.
		assertEquals(1 + (1 - Math.cos(0.785)), anim.getScaleX(1, 500), 0.01);
		assertEquals(100 * Math.sin(0.785), anim.getDegrees(0, 500), 0.2);
		assertEquals(128, anim.getAlpha(255, 500), 1);
		assertEquals(2, anim.getScaleY(1, 1000), 0.01);
	}

	@Test
	public void aBezierWithoutAMoveComesBackToItsStart() {
		MyAnim anim = new MyAnim(1000);
		// Both control points at (100, 40) and no move: at t = 0.5 the cubic gives 0.75 x (100,
		// 40) = (75, 30), and the path ends back at 0.
		anim.setBezier(100, 40, 100, 40);
		assertEquals(75, anim.getX(0, 500), 0.2);
		assertEquals(30, anim.getY(0, 500), 0.2);
		assertEquals(0, anim.getX(0, 1000), 0.5);
		anim.toMove(200, 0);
		assertEquals(200, anim.getX(0, 1000), 0.5);
	}

	@Test
	public void leavesAloneWhatItDoesNotAnimate() {
		MyAnim anim = new MyAnim(1000);
		anim.toAlpha(0);
		// Only alpha is animated, so position, scale and angle come back as they were passed in.
		assertEquals(7, anim.getX(7, 500), 0);
		assertEquals(1.5f, anim.getScaleX(1.5f, 500), 0);
		assertEquals(30, anim.getDegrees(30, 500), 0);
		assertEquals(255, new MyAnim(1000).getAlpha(255, 500));
	}
}
