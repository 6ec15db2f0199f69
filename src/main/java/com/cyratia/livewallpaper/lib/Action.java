/*
 * Runs the live wallpaper scene: a background chosen by the bgkey setting, two flowers whose
 * colored layer fades in over the mono layer when touched, a butterfly that steers toward random
 * targets, and petals that fall after a swipe. The engine builds its named content tree in
 * startAction. reStartAction then reads the shared preferences and reloads only what changed,
 * compared against maebgnum and maefadetimenum, the last applied values. roopAction advances the
 * butterfly on a fixed time step, and touchAction starts the flower and petal animations. Elements
 * are found by name through set and get, so those names are shared across the methods.
 */
package com.cyratia.livewallpaper.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.cyratia.livewallpaper.R;

import java.util.Random;

public class Action extends MyWallpaperService {
	/**
	 * SharedPreference 読み込み<br />
	 */
	public static final String SHARED_PREFS_NAME = "com.cyratia.livewallpaper";

	/**
	 * Number of flowers and of petals in play; a_num, ab_num and the round-robin petal index are
	 * all sized by it.
	 */
	private static final int espCount = 2;

	private static final int[][] A_hanaArray = {{
		R.drawable.flo_a_0,                        R.drawable.flo_a_0c
	},{
			R.drawable.flo_a_0,                        R.drawable.flo_a_0c
	}};

	/**
	 * Top-left stage positions of each flower, indexed like A_hanaArray; isFlowerTouch adds half
	 * the image width to these to find the centre.
	 */
	private static final int[][] A_hanaXY = {{200, 625},
			{600, 625}};

	private static final int a_num = espCount;

	private static final int[][] B_hanaArray = {{
		R.drawable.flo_a_0,                    R.drawable.flo_a_0c
	},{
			R.drawable.flo_a_0,                    R.drawable.flo_a_0c
	}};

	private static final int[][] B_hanaXY = {{600, 600},
			{600, 600}};

	private static final int[] Biraarray = {
		R.drawable.bira_0,
		R.drawable.bira_1,
		R.drawable.bira_2,
		R.drawable.bira_3,
		R.drawable.bira_4,

		R.drawable.bira_0,
		R.drawable.bira_1,
		R.drawable.bira_2,
		R.drawable.bira_3,
		R.drawable.bira_4,

		R.drawable.bira_0,
		R.drawable.bira_1,
		R.drawable.bira_2,
		R.drawable.bira_3,
		R.drawable.bira_4,

		R.drawable.bira_0,
		R.drawable.bira_1,
		R.drawable.bira_2,
		R.drawable.bira_3,
		R.drawable.bira_4,
	};

	/**
	 * Background images indexed by bgkey: entry 0 goes on bg_dm and entries 1 to 4 on bg, so a
	 * stored value outside 0 to 4 throws when indexed.
	 */
	private static final int[] bgarray = {R.drawable.bg_dm,
		R.drawable.bg_a_color,
		R.drawable.bg_a_mono,
		R.drawable.bg_b_color,
		R.drawable.bg_b_mono};

	/**
	 * Fixed 1024 by 1024 stage that reStartAction applies and the butterfly's bounds check uses.
	 */
	public static int stageHeight = 1024;
	public static int stageWidth = 1024;
	private static SharedPreferences preferences;

	@Override
	public Engine onCreateEngine() {
		return new ActionEngine(getApplicationContext());
	}

	class ActionEngine extends MyEngine {

		private int BiraNum = 0, swingSign, maeTcX,
		ab_num = espCount, lrSign;
		private int[] a_width = new int[a_num];
		private float[] beziX = new float[7], beziY = new float[7];
		private MyContent _chou;
		/**
		 * maefadetimenum starts at 3, which no mapped fade value equals, so the first
		 * reStartAction always builds the flower animations.
		 */
		private int bgnum = 0, maebgnum, maefadetimenum = 3, chou_appear = 1,
		chouran, fadetimenum = 1, hensu, kaitensokudo = 1, objsca = 1,
		idousokudo = 5, ransu;

		private double choukaiten = 0, distance_xy;
		private double degRad;
		private float directX, directY;
		private boolean hanabira_appear = true, iiyo = false,
		hanaderu = true;

		private float distan = 0, objx, objy;
		private float scale;
		private float objx_x, objy_y;
		private long pretime;
		private float haba = 200, ochiru = 180;
		private Random rnd = new Random();
		private int onX = -1;
		/**
		 * Set only once reStartAction has applied the settings; until then no petal is launched.
		 */
		private boolean mSettting_flag = false;

		public ActionEngine(Context context) {
			super(context);
		}

		@Override
		public void startAction() {
			unsetAll();
			setPreviewX(PREVIEW_CENTER);
			setBgColor(Color.BLACK, false);
			setAllEasing(2);
			mSettting_flag = false;

			set("bg_dm");
			get("bg_dm").addImage(bgarray[0]);
			set("bg");
			get("bg").easeMove(2, 0.8f, MyContent.EASEPT_CENTER);
			int i;
			for (i = 0; i < a_num; i++) {
				set("flo" + i);
				get("flo" + i).set("mono");
				get("flo" + i).set("colo");
			}
			set("chou");
			// Caches the butterfly node; its two children are alternative sprites, and
			// reStartAction shows at most one of them.
			_chou = get("chou");
			_chou.set("chou_0");
			_chou.set("chou_1");
			_chou.get("chou_0").addImage(R.drawable.chou_0);
			_chou.get("chou_1").addImage(R.drawable.chou_1);
			// Each sprite is offset so the butterfly's position falls 40% across and halfway down
			// the sprite.
			_chou.get("chou_0").nowX = _chou.get("chou_0").getWidth() * -0.4f;
			_chou.get("chou_0").nowY = _chou.get("chou_0").getHeight() * -0.5f;
			_chou.get("chou_1").nowX = _chou.get("chou_1").getWidth() * -0.4f;
			_chou.get("chou_1").nowY = _chou.get("chou_1").getHeight() * -0.5f;
			_chou.get("chou_0").visible = false;
			_chou.get("chou_1").visible = false;
			// The butterfly starts in the middle of the stage, and its first target is drawn from
			// 256 to 767 on each axis.
			_chou.nowX = 512.0f;
			_chou.nowY = 512.0f;
			set("target");
			get("target").nowX = rnd.nextInt(512) + 256;
			get("target").nowY = rnd.nextInt(512) + 256;
			// Each petal node starts off screen at y -256, and its inner image is shifted left by
			// half its width so the node's x is the petal's centre.
			for (i = 0; i < espCount; i++) {
				set("kaben" + i);
				get("kaben" + i).set("kaben");
				get("kaben" + i).get("kaben").addImage(Biraarray[i]);
				get("kaben" + i).get("kaben").nowX = get("kaben" + i).get("kaben").getWidth() * -0.5f;
				get("kaben" + i).nowY = -256;
			}
		}

		@Override
		public void reStartAction(int width, int height) {
			System.gc();
			// The stage stays 1024 by 1024 whatever width and height are passed.
			setViewSize(stageWidth, stageHeight, Y_CENTER);
			preferences = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);

			bgnum = preferences.getInt("bgkey", 0); // 背景
			// Stored as a string, so a non-numeric value makes parseInt throw. Option 4 maps to
			// 50, which setFlowerAnim and touchAction treat as a toggle where the color stays on
			// until touched again.
			hensu = Integer.parseInt(preferences.getString("fadetime", "0")); // フェードの時間
			switch (hensu) {
			case 0:
				fadetimenum = 1000;
				break;
			case 1:
				fadetimenum = 3000;
				break;
			case 2:
				fadetimenum = 6000;
				break;
			case 3:
				fadetimenum = 10000;
				break;
			case 4:
				fadetimenum = 50;
				break;
			default:
				fadetimenum = 1000;
				break;
			}
			// ch0 picks the butterfly: 0 a random sprite, 1 or 2 a fixed sprite, any other value
			// hides both, and 4 also stops movement in roopAction.
			chou_appear = Integer.parseInt(preferences.getString("ch0", "0")); // 蝶々のオプション
			hanabira_appear = preferences.getBoolean("ch1", false); // 花びらオプション
			ab_num = bgnum > 0 && bgnum < 3 ? espCount : espCount;
			// maebgnum starts at 0, so with bgkey 0 the first call skips this block and keeps the
			// bg_dm image from startAction.
			if (maebgnum != bgnum) {
				if (bgnum == 0) {
					get("bg_dm").removeAllImage();
					get("bg_dm").addImage(bgarray[0]);
					get("bg").removeAllImage();
					for (int i = 0; i < espCount; i++) {
						get("flo" + i).get("mono").removeAllImage();
						get("flo" + i).get("colo").removeAllImage();
					}
				} else {
					get("bg_dm").removeAllImage();
					get("bg").removeAllImage();
					get("bg").addImage(bgarray[bgnum]);
					int i;
					for (i = 0; i < espCount; i++) {
						get("flo" + i).get("mono").removeAllImage();
						get("flo" + i).get("colo").removeAllImage();
					}

					for (i = 0; i < ab_num; i++) {
						if (ab_num == espCount) {
							get("flo" + i).get("mono").addImage(
									A_hanaArray[i][0]);
							get("flo" + i).get("colo").setQuality(MyContent.QUALITY_LOW);
							get("flo" + i).get("colo").addImage(
									A_hanaArray[i][1]);
							get("flo" + i).nowX = A_hanaXY[i][0];
							get("flo" + i).nowY = A_hanaXY[i][1];
						} else {
							get("flo" + i).get("mono").addImage(
									B_hanaArray[i][0]);
							get("flo" + i).get("colo").setQuality(MyContent.QUALITY_LOW);
							get("flo" + i).get("colo").addImage(
									B_hanaArray[i][1]);
							get("flo" + i).nowX = B_hanaXY[i][0];
							get("flo" + i).nowY = B_hanaXY[i][1];
						}

						get("flo" + i).get("colo").nowAlpha = 0;
						// The mono width is kept for isFlowerTouch, which uses it as the diameter
						// of the flower's hit circle.
						a_width[i] = get("flo" + i).get("mono").getWidth();
					}
				}
				maebgnum = bgnum;
			}

			// Rebuilding resets each colored layer to alpha 0 but does not start it; a touch
			// starts it.
			if (maefadetimenum != fadetimenum) {

				for (int i = 0; i < ab_num; i++) {
					setFlowerAnim(get("flo" + i).get("colo"));
				}
				maefadetimenum = fadetimenum;
			}
			// chouran records which sprite nextchouAnim turns. When both sprites are hidden, it
			// keeps its last value.
			if (chou_appear == 0) {
				chouran = rnd.nextInt(2);
				if (chouran == 0) {
					_chou.get("chou_0").visible = true;
					_chou.get("chou_1").visible = false;
					_chou.get("chou_0").startImage(true);
					_chou.get("chou_1").stopImage();
				} else {
					_chou.get("chou_0").visible = false;
					_chou.get("chou_1").visible = true;
					_chou.get("chou_1").startImage(true);
					_chou.get("chou_0").stopImage();
				}
			} else if (chou_appear == 1) {
				_chou.get("chou_0").visible = true;
				_chou.get("chou_1").visible = false;
				_chou.get("chou_0").startImage(true);
				_chou.get("chou_1").stopImage();
				chouran = 0;
			} else if (chou_appear == 2) {
				_chou.get("chou_0").visible = false;
				_chou.get("chou_1").visible = true;
				_chou.get("chou_1").startImage(true);
				_chou.get("chou_0").stopImage();
				chouran = 1;
			} else {
				_chou.get("chou_0").visible = false;
				_chou.get("chou_1").visible = false;
				_chou.get("chou_1").stopImage();
				_chou.get("chou_0").stopImage();
			}

			if (hanabira_appear == true) {
				for (int i = 0; i < espCount; i++) {
					get("kaben" + i).visible = true;
				}

			} else {
				for (int i = 0; i < espCount; i++) {
					get("kaben" + i).visible = false;
				}
			}
			// Clearing iiyo drops any swipe armed before the settings were reapplied, and one
			// immediate step updates the butterfly.
			mSettting_flag = true;
			iiyo = false;
			nextchouAnim();
			System.gc();
		}

		/**
		 * Builds the colored layer's three steps: fade in to 255 over 1000, hold for fadetimenum,
		 * then fade out over 1000. In mode 50 the last step keeps 255, so the color stays until
		 * touchAction fades it out.
		 */
		private void setFlowerAnim(MyContent myc) {

			myc.removeAnim();
			myc.nowAlpha = 0;
			myc.addAnim(1000);
			myc.addAnim(fadetimenum);
			if (fadetimenum != 50) {
				myc.addAnim(1000);
			} else {
				myc.addAnim(50);
			}

			myc.getAnim(0).toAlpha(255);
			myc.getAnim(1).toAlpha(255);
			if (fadetimenum != 50) {
				myc.getAnim(2).toAlpha(0);
			} else {
				myc.getAnim(2).toAlpha(255);
			}

		}

		@Override
		public void roopAction(long nowTime, long oneTime, float xOffset,
				float yOffset) {
			// Collects oneTime until the total passes 50, then resets to 0 and drops the excess.
			// For example, frames of 16 reach 64 on the fourth frame, which steps the butterfly.
			pretime += oneTime;
			if (pretime > 50) {
				pretime = 0;
				if (chou_appear != 4) {
					nextchouAnim();
				}
			}
		}

		private void nextchouAnim() {

			// Once the butterfly is within 200 of its target, a new target is drawn from x 312 to
			// 711 and y 362 to 661, with a speed of 5, 7 or 9 per step.
			if (hitTest()) {
				get("target").nowX = rnd.nextInt(400) + 512 - 200;
				get("target").nowY = rnd.nextInt(300) + 512 - 150;
				ransu = rnd.nextInt(3);

				if (ransu == 0) {
					idousokudo = 5;
				} else if (ransu == 1) {
					idousokudo = 7;
				} else if (ransu == 2) {
					idousokudo = 9;
				}
			}

			// Outside the stage the butterfly turns 2 degrees per step instead of 1.
			if (_chou.nowX < 0 || stageWidth < _chou.nowX || _chou.nowY < 0
					|| stageHeight < _chou.nowY) {
				kaitensokudo = 2;
			} else {
				kaitensokudo = 1;
			}
			degRad = Math.atan2(get("target").nowY - _chou.nowY,
					get("target").nowX - _chou.nowX);
			choukaiten = degRad * 180 / Math.PI;

			// The target angle is shifted by 360 to within 180 of the heading, so the turn takes
			// the short way. Heading 170, target -170: since -170 < -10, the target becomes 190,
			// and 170 - 190 = -20 < -1 raises the heading to 171.
			if (choukaiten < _chou.get("chou_" + chouran).nowDegrees - 180) {
				choukaiten += 360;
			}
			if (_chou.get("chou_" + chouran).nowDegrees + 180 < choukaiten) {
				choukaiten -= 360;
			}

			// The heading changes by at most kaitensokudo per step and snaps to the target once
			// within that.
			if (kaitensokudo < _chou.get("chou_" + chouran).nowDegrees
					- choukaiten) {
				_chou.get("chou_" + chouran).nowDegrees -= kaitensokudo;
			} else if (_chou.get("chou_" + chouran).nowDegrees - choukaiten < -kaitensokudo) {
				_chou.get("chou_" + chouran).nowDegrees += kaitensokudo;
			} else {
				_chou.get("chou_" + chouran).nowDegrees = (float) choukaiten;
			}

			// Movement follows the current heading, not the direct line to the target, so the
			// butterfly flies in curves.
			degRad = _chou.get("chou_" + chouran).nowDegrees * Math.PI / 180;
			directX = (float) (Math.cos(degRad) * idousokudo);
			directY = (float) (Math.sin(degRad) * idousokudo);
			_chou.nowX += directX;
			_chou.nowY += directY;
		}

		/**
		 * 蝶がターゲットに近づいたかの判定
		 */
		public boolean hitTest() {

			objx_x = get("target").nowX - _chou.nowX;
			objy_y = get("target").nowY - _chou.nowY;

			distance_xy = Math.sqrt(objx_x * objx_x + objy_y * objy_y);
			// The hit radius is 200 in stage coordinates.
			return distance_xy <= 200;

		}

		@Override
		public void touchAction(int action, int x, int y) {
			if (action == TOUCH_MOVE) {
				// A move more than 10 px sideways from the previous event (squared > 100) arms one
				// petal for the next lift.
				if ((x - maeTcX) * (x - maeTcX) > 100) {
					iiyo = true;
				}
			} else if (action == TOUCH_UP) {
				// A lift launches a petal only after an armed swipe, once the settings are
				// applied, and only with petals enabled.
				if (iiyo && mSettting_flag && hanabira_appear) {
					hanaderu = true;
					for (int i = 0; i < espCount; i++) {
						// A petal below the stage is stopped so it counts as idle; a launch
						// happens only if at least one petal is not animating.
						if (stageHeight < get("kaben" + i).nowY) {
							get("kaben" + i).stopAnim();
						}
						hanaderu &= get("kaben" + i).animStartFlag;
					}
					if (!hanaderu) {
						// The index cycles 0, 1, 0 with espCount 2, and iiyo is cleared only when
						// a petal actually launches.
						BiraNum += 1;
						if (BiraNum >= espCount) {
							BiraNum = 0;
						}
						setBiraAnim(get("kaben" + BiraNum), onX);
						iiyo = false;
					}
				}
			} else if (action == TOUCH_DOWN
					|| action == TOUCH_TAP) {
				// A tap is handled like DOWN. The x recorded here becomes the next petal's start.
				onX = x;
				// Flower touches count only while a background is chosen and the colored layer is
				// not already animating.
				if (bgnum != 0) {
					for (int i = 0; i < ab_num; i++) {
						if (isFlowerTouch("flo" + i, x, y, i)) {
							if (!get("flo" + i).get("colo").animStartFlag) {
								// In mode 50, a touch on a fully colored flower fades it out over
								// 1000; otherwise the full cycle restarts from alpha 0.
								if (fadetimenum == 50
										&& get("flo" + i).get("colo").nowAlpha == 255) {
									get("flo" + i).get("colo").removeAnim();
									get("flo" + i).get("colo").addAnim(1000);
									get("flo" + i).get("colo").getAnim(0)
											.toAlpha(0);
									get("flo" + i).get("colo")
											.startAnim(false);
								} else {
									setFlowerAnim(get("flo" + i).get("colo"));
									get("flo" + i).get("colo")
											.startAnim(false);
								}
							}
						}
					}
				}
			}
			// Each event records its x, so the MOVE test compares each move with the event just
			// before it.
			maeTcX = x;
		}

		/**
		 * 花びらの出現アニメーション
		 */
		private void setBiraAnim(MyContent myc, int XOF) {
			// Any running steps are discarded, and the petal restarts at y -128.
			myc.removeAnim();
			myc.nowY = -128.0f;
			myc.nowX = getMoveTypeX(XOF, 1f);

			// The scale runs from 1.0 to 1.5 in steps of 0.1 and also lengthens each step's drop.
			scale = 1.0f + rnd.nextInt(6) * 0.1f;
			myc.nowScaleX = scale;
			myc.nowScaleY = scale;
			int i;
			// The seven movement steps last 1000, 1600, 2400, 3200, 4000, 4800 and 4800. The inner
			// image's seven rotation steps last 800 to 5600, rising by 800.
			for (i = 0; i < 7; i++) {
				if (i == 0) {
					myc.addAnim(1000);
				} else if (i == 6) {
					myc.addAnim(i * 800);
				} else {
					myc.addAnim((i + 1) * 800);
				}
				myc.get("kaben").addAnim((i + 1) * 800);
			}

			swingSign = sayuurandom();
			// Each step sways to the opposite side, with the Bezier control point at half the
			// sway. At step 0 and scale 1.0, haba is 50 to 99 and ochiru is 2 or 3.
			for (i = 0; i < 7; i++) {
				haba = ((i + 1) * 50) + rnd.nextInt(50);
				ochiru = ((i + 1) * 2 * scale) + rnd.nextInt(2);
				beziX[i] = myc.nowX + (swingSign * haba * 0.5f);
				beziY[i] = 1.1f * ochiru * (i + 1);
				myc.getAnim(i).setBezier(beziX[i], beziY[i], beziX[i],
						beziY[i]);
				myc.getAnim(i).toMove(
						myc.nowX + (swingSign * haba),
						ochiru * (i + 1), MyAnim.SPEED_SLOW_TO_SLOW);
				// The sign flips before the rotation is set, so each step tilts opposite to its
				// own sway, by (i+1)*10 degrees.
				swingSign *= -1;
				myc.get("kaben").getAnim(i)
						.toRotate((i + 1) * 10 * swingSign);
			}
			myc.get("kaben").startAnim(false);
			myc.startAnim(false);
		}

		private int sayuurandom() {
			// Returns -1 or 1 with equal chance.
			lrSign = rnd.nextInt(2);
			if (lrSign == 0) {
				lrSign = -1;
			}
			return lrSign;
		}

		/**
		 * Treats the flower as a circle whose diameter is its mono width, centred half a width
		 * right of and below its position. A flower at (200, 625) with width 100 has its centre at
		 * (250, 675), so a touch at (290, 675) is 40 away, within 50, and counts as a hit.
		 */
		private boolean isFlowerTouch(String obj, int x, int y, int n) {
			objsca = a_width[n];
			objx = get(obj).nowX + 0.5f * objsca - x;
			objy = get(obj).nowY + 0.5f * objsca - y;
			// 半径sqrt(sqr(x)+sqr(y))
			distan = (float) Math.sqrt(objx * objx + objy * objy);
			return distan <= objsca * 0.5f;
		}

		@Override
		public String prefName() {
			// CustomImageButton writes bgkey to this same preferences file.
			return SHARED_PREFS_NAME;
		}

	}

}
