/*
 * Runs a live wallpaper whose engine draws a set of named, layered image contents with OpenGL ES
 * 1.x on one single-thread executor, and offers empty overridable hooks such as startAction,
 * roopAction and touchAction. Surface and lifecycle callbacks queue setup, resize and teardown
 * tasks onto that executor, and a draw task re-queues itself after each frame while the wallpaper
 * is visible. All of these tasks hold lockKey, so GL calls, content updates and queued touch
 * handling happen on the executor thread one at a time. Each frame hands queued touches to
 * touchAction, lets roopAction update contents, re-sorts contents by Z when that has changed, and
 * draws them scrolled by the launcher offset, with optional easing, screen rotation or two
 * side-by-side views. Contents are added with set and removed with unset or unsetAll, and helpers
 * cover preferences, battery and sensor values, touch hit tests, notifications and a time-limited
 * trial check.
 */
package com.cyratia.livewallpaper.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLU;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The service only creates engines; all drawing state lives in each MyEngine, so every engine has
 * its own GL context, executor and content set.
 */
public class MyWallpaperService extends WallpaperService {

		/**
		 * Each engine receives the application context, which it uses for resources, preferences,
		 * the battery receiver and notifications.
		 */
		@Override
		public WallpaperService.Engine onCreateEngine() {
			return new MyEngine(getApplicationContext());
		}


		/**
		 * Acts as both the preference listener and the sensor listener: the constructor registers
		 * it with SharedPreferences, and each time the engine becomes visible it is registered
		 * with SensorManager.
		 */
		public class MyEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener,SensorEventListener {
			// 1. 全般設定
			public boolean debugFlag = false;																// Logcatにデータを出力 true/false
			/**
			 * Monitor object that each Runnable queued on the executor synchronizes on; the public
			 * content methods such as set and unset do not take it.
			 */
			public Boolean lockKey = true;																	// スレッド制御用

			private EGL10 egl;																				// OpenGLの元クラス
			private EGLDisplay mEglDisplay;																	// OpenGLのDisplay
			private EGLSurface mEglSurface;																	// OpenGLのSurface
			private EGLConfig mEglConfig;																	// OpenGLのConfig
			private EGLContext mEglContext;																	// OpenGLのContext

			/**
			 * Taken from the current EGL context in initOpenGL and null until the surface-created
			 * task has run, so drawing and settingOpenGL depend on that task running first.
			 */
			public GL10 gl;
			public MyCommon myCommon = new MyCommon();														// 独自メソッドをまとめたヘルパー
			public MyContentImages myContentImages = null;													// オブジェクトの画像を管理
			/**
			 * Contents in insertion order; the drawing order comes from myContentZ instead, so
			 * each key here needs an entry there too, which set, unset and unsetAll keep in step.
			 */
			public LinkedHashMap<String,MyContent> myContents = new LinkedHashMap<String,MyContent>();		// オブジェクトを管理する本体

			public Context myContext = null;																// コンテキスト変数
			/**
			 * Set in the constructor from a counter kept in preferences, so each engine created
			 * gets the next number; here it only appears in debug output.
			 */
			public int myId = 0;																			// 自分のID番号

			SharedPreferences prefs = null;
			SharedPreferences.Editor prefsEditor = null;

			// 2. タスク管理関連
			private ExecutorService executor;


			// 3. 各種画面表示制御
			private float uiPer = 1;																		// 画像の表示倍率

			private boolean isVisible = false;																// 画面表示されているかどうか
			private boolean isDrawing = false;																// A draw chain is queued or running (guarded by drawCommand)
			/**
			 * isTrial enables the hourly trial check in drawFrame, trialDays is the allowed
			 * period, and mTrial_flag is set once it has run out. mHour starts at 99, which
			 * HOUR_OF_DAY never returns, so the first trialAction call runs trial().
			 */
			private boolean isTrial = false;
			private int trialDays = 2;
			private boolean mTrial_flag = false;
			private int mHour = 99;

			// 4. 独自センサー関連 ==========================================================================================================
			private SensorManager sensorManager;
			/**
			 * Latest event per sensor type, written by onSensorChanged and read through getSensor;
			 * each new event replaces the one stored for its type.
			 */
			private LinkedHashMap<Integer,SensorEvent> mySensorEv = new LinkedHashMap<Integer,SensorEvent>();	// 最新の値を保持する



			// 7. オートレイアウト関連 ======================================================================================================
			public static final float Y_TOP = 0.0f;															// Y軸座標の高さで、上を指定
			public static final float Y_CENTER = 0.5f;														// Y軸座標の高さで、中央を指定
			public static final float Y_BOTTOM = 1.0f;														// Y軸座標の高さで、下を指定





			// Preview用 ======================================================================================================
			public static final float PREVIEW_LEFT = 0.0f;														// プレビュー用でスクロールを左で表示
			public static final float PREVIEW_CENTER = 0.5f;													// プレビュー用でスクロールを中で表示
			public static final float PREVIEW_RIGHT = 1.0f;														// プレビュー用でスクロールを右で表示
			/**
			 * Scroll fraction used in place of the launcher's xOffset while isPreview() is true;
			 * set by setPreviewX, normally to one of the PREVIEW_ constants.
			 */
			private float previewX = PREVIEW_LEFT;


			// OpenGL関連 ======================================================================================================
			private FloatBuffer textureBuffer;		// テクスチャ指定用



			// 画面の傾きセンサー対応 ======================================================================================================
			private boolean isDisplayRota = false;												// 画像を回転するかどうか

			/**
			 * Rotation in degrees about the view centre, applied to every frame and to the
			 * hit-test canvas once setDisplayDeg has turned isDisplayRota on.
			 */
			private float displayDeg = 0;															// 画像の回転角度


			// 画面の向き ======================================================================================================
			public static final int ORIENTATION_PORTRAIT = 1;												// 画面の向き＝ポートレイト(縦表示)
			public static final int ORIENTATION_LANDSCAPE = 2;												// 画面の向き＝ランドスケープ(横向き)
			public static final int ORIENTATION_SQUARE = 3;													// 画面の向き＝正方形



			//  ３Ｄモード
			private boolean mySideBySideFlag = false;
			/**
			 * Scales the horizontal parallax between the two side-by-side views; drawFrame
			 * multiplies it into xdpi / 20.
			 */
			private float mySideBySidePer = 1;
			private boolean mySideBySideRight = false;										// Drawing the right half, which reuses the left half's easing


			// バックグランドのステータス値を受け取る関連 ======================================================================================================
			private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Missing extras fall back to 0 for status and level and 100 for scale, so a
					// bare level passes straight through as a percentage.
					int s = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
					int l = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

					myCommon.batteryStatus = s;
					// Level as a percentage of scale, truncated: level 45 with scale 50 gives 90.
					myCommon.batteryValue = (int)(((float)l / (float)scale) * 100);
				}
			};


			// 画面設定関連 ======================================================================================================
			private int bgColorR	= 0;
			private	int bgColorG	= 0;
			private	int bgColorB	= 0;
			private int bgColorA	= 255;
			/**
			 * Width in design pixels the view can scroll across, set by sizeExecute; baseX is this
			 * times the current scroll fraction.
			 */
			private float offsetWidth = 0;			// スクロール分の幅を受け取る
			/**
			 * Last frame's offsetWidth; when the two differ, the global easing snaps to its goal
			 * instead of sliding.
			 */
			private float preOffsetWidth = 0;
			/**
			 * myWidth and myHeight are the design size from setViewSize, and viewWidth and
			 * viewHeight the surface size in pixels; the defaults of 100 keep sizeExecute's
			 * divisions defined before either is set.
			 */
			private int myWidth = 100;
			private int myHeight = 100;
			private int viewWidth = 100;
			private int viewHeight = 100;
			/**
			 * Vertical anchor (Y_TOP, Y_CENTER or Y_BOTTOM) that picks which band of a design too
			 * tall for the view stays visible; see sizeExecute.
			 */
			private float myTopType = Y_CENTER;
			/**
			 * When true, one frame filled with the background colour is drawn after the draw loop
			 * stops; set through setBgColor.
			 */
			private boolean myLastDrawFlag = false;

			/**
			 * Top-left corner of the visible area in design coordinates; drawing subtracts these
			 * and touch conversion adds them.
			 */
			private float baseX = 0;				//基準値
			private float baseY = 0;				//基準値

			// 画面上の画像を管理する関連 ======================================================================================================
			private LinkedHashMap<String,Float> myContentZ = new LinkedHashMap<String,Float>();							// 画像のZ軸を格納する関数
			/**
			 * Content names sorted by ascending Z, rebuilt from myContentZ only when myOrderFlag
			 * is set; lower Z is drawn first and so ends up underneath.
			 */
			private ArrayList<Map.Entry<String, Float>> myOrder;
			/**
			 * Set by set, setZ, unset and unsetAll, and true at start so the first frame builds
			 * myOrder before setMainContent reads it.
			 */
			private boolean myOrderFlag = true;


			// ディスプレイ設定関連 ======================================================================================================
			private DisplayMetrics myDisplayMetrics = null;

			/**
			 * Taken from the resource configuration by the surface-created and restart tasks and
			 * returned by getOrientation.
			 */
			private int myOrientation = Configuration.ORIENTATION_PORTRAIT;	// 画面の方向が入る ランドスケープ(横向き)＝2、ポートレイト(縦表示)＝1


			// フレームレート計測用
			private int tmpFrameRateCount = 0;
			/**
			 * Frame count and window start for the debug frame-rate log; the count spans two
			 * seconds, which is why it is halved.
			 */
			private long tmpFrameRateTime = 0;


			// タッチイベント処理 ======================================================================================================
			private long nowTime = 0;
			private long oldTime = 0;
			/**
			 * Milliseconds since the previous frame, passed to roopAction as oneTime.
			 */
			private long oneTime = 0;

			public static final int TOUCH_DOWN = 0;
			public static final int TOUCH_MOVE = 1;
			public static final int TOUCH_UP = 2;
			public static final int TOUCH_TAP = 3;
		    /**
		     * Filled on the callback thread by onTouchEvent and onCommand and drained at the start
		     * of drawFrame on the executor thread; both sides lock the list itself.
		     */
		    private ArrayList<touchInfo> touchArray = new ArrayList<touchInfo>(0);




		   /**
		    * One queued touch: a TOUCH_ code and a position already converted to design
		    * coordinates.
		    */
		   class touchInfo {
				int mTouchAction;
				int mX;
				int mY;

				public touchInfo(int touchAction,int x,int y) {
					mTouchAction = touchAction;
					mX = x;
					mY =y;
				}
			}



			/**
			 * Global easing used after setAllEasing: mEaseX trails baseX, mLastX holds the
			 * previous eased value and mGoalX the target.
			 */
			private float mEaseX = 0;
			private boolean allEaseFlag = false;
			private int allEaseSp = 10;
			private float mLastX = 0;
			private float mGoalX = 0;

			/**
			 * Rotation applied to the hit-test canvas when isDisplayRota is on.
			 */
			private Matrix canvasMrx = new Matrix();


			/**
			 * Half-resolution offscreen bitmap in which isTouch draws a content's outline and
			 * reads back the pixel under the touch; created by setViewSize.
			 */
			private Bitmap touchBitmap = null;
			private Canvas touchCanvas = null;
			private Paint touchPaint = new Paint();
			/**
			 * Reused on each isTouch call, so a hit test allocates only its temporary Path.
			 */
			private Path touchPath = new Path();
			private Matrix touchMatrix = new Matrix();



			/**
			 * Runs only inside drawCommand, which holds lockKey, and needs initOpenGL and
			 * settingOpenGL to have run so that gl and the projection exist.
			 */
			private void drawFrame() {

				nowTime = SystemClock.uptimeMillis();

				// フレームレート確認用---------------------------------------
				if (nowTime > tmpFrameRateTime + 2000) {
					debug("MyWallPaper","FrameRate=" + (tmpFrameRateCount / 2));
					tmpFrameRateTime = nowTime;
					tmpFrameRateCount = 0;
				}
				tmpFrameRateCount++;
				//------------------------------------------------------------

				if (oldTime > nowTime) nowTime = oldTime;				// 逆転が発生していた場合の対処

				// The clamp above keeps this from going negative; oldTime starts at 0, so the
				// first frame reports the whole uptime as oneTime.
				oneTime = nowTime - oldTime;
				oldTime = nowTime;

				// 最初にタッチイベントを行う
				synchronized (touchArray) {
					// Touches reach touchAction before roopAction, so this frame's update already
					// sees them; events arriving meanwhile wait on the lock and are handled next
					// frame.
					for (int i = 0; i < touchArray.size(); i++) {
						touchAction(touchArray.get(i).mTouchAction
								,touchArray.get(i).mX
								,touchArray.get(i).mY
								);
					}
					touchArray.clear();
				}

				// In preview, previewX replaces the launcher offset; baseX is truncated to whole
				// pixels, e.g. offsetWidth 720 at a fraction of 0.5 gives 360.
				if (isPreview()) {
					// プレビュー用
					baseX = (int)(offsetWidth * previewX);

					// roopAction runs before the clear, so changes it makes to contents show in
					// this same frame.
					roopAction(nowTime,oneTime,previewX,tmpYoffset);
					if (isTrial) trialAction();
				}else {
					// 通常用
					baseX = (int)(offsetWidth * tmpXoffset);

					roopAction(nowTime,oneTime,tmpXoffset,tmpYoffset);
					if (isTrial) trialAction();
				}


				// The 0–255 background channels are multiplied by myGL256 to reach GL's 0–1 range;
				// 255 becomes about 1.0.
				gl.glClearColor(bgColorR * myGL256,bgColorG * myGL256,bgColorB * myGL256,bgColorA * myGL256);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);		// バッファをクリアする

				// Each frame starts from an identity modelview, so the screen rotation below does
				// not build up across frames.
				gl.glMatrixMode(GL10.GL_MODELVIEW);
		        gl.glLoadIdentity();

		        // Sorting a copy of the entries leaves myContentZ in insertion order;
		        // Collections.sort is stable, so equal Z values keep insertion order.
		        if (myOrderFlag) {
		        	myOrderFlag = false;
		        	myOrder = new ArrayList<>(myContentZ.entrySet());
		        	Collections.sort(myOrder, new Comparator<Map.Entry<String, Float>>() {
						@Override
						public int compare(Map.Entry<String, Float> object1, Map.Entry<String, Float> object2) {
							return (object1.getValue()).compareTo(object2.getValue());
						}
					});
		        }

		        // Side-by-side draws the scene twice into the left and right halves, shifting each
		        // layer horizontally in opposite directions by its Z times xPlusValue.
		        if (mySideBySideFlag) {
		        	if (isDisplayRota) {
		        		gl.glTranslatef(viewWidth/2, viewHeight/2, 0);
		        		gl.glRotatef(displayDeg, 0, 0, 1.0f);							// ↓で中心に戻されているのでここで回転する
		        		gl.glTranslatef(-viewWidth/2, -viewHeight/2, 0);				// 指定した座標を画面の中心に
		        	}

		        	// Moves mEaseX toward baseX by a share of the remaining distance each frame:
		        	// with allEaseSp 10 and a goal of 100 from 0 it goes 10, 19, 27.1. A change of
		        	// offsetWidth snaps it straight to the goal.
		        	if (allEaseFlag) {
		        		mGoalX = baseX;
						if (preOffsetWidth != offsetWidth) {
							mEaseX = mGoalX;
							mLastX = mGoalX;
						}else {
							mEaseX = mEaseX + (mGoalX - mLastX)/allEaseSp;
							mLastX = mEaseX;
						}
						preOffsetWidth = offsetWidth;
		        	}

		        	gl.glViewport(0, 0, viewWidth/2, viewHeight);
					// xPlusValue is (xdpi / 20) × mySideBySidePer ÷ uiPer; xdpi 400, per 1 and
					// uiPer 2 give 10, so a layer at Z 0.5 moves 5 right in the left view and 5
					// left in the right view.
					setMainContent(nowTime,((myDisplayMetrics.xdpi/20)*mySideBySidePer)/uiPer);

		        	gl.glViewport(viewWidth/2, 0, viewWidth/2, viewHeight);
		        	// Stops the per-content easing in setMainContent from stepping a second time
		        	// in one frame; the global easing above already runs once per frame.
		        	mySideBySideRight = true;
					setMainContent(nowTime,-((myDisplayMetrics.xdpi/20)*mySideBySidePer)/uiPer);
					mySideBySideRight = false;
				}else {
		        	gl.glViewport(0, 0, viewWidth, viewHeight);

		        	if (isDisplayRota) {
		        		gl.glTranslatef(viewWidth/2, viewHeight/2, 0);
		        		gl.glRotatef(displayDeg, 0, 0, 1.0f);							// ↓で中心に戻されているのでここで回転する
		        		gl.glTranslatef(-viewWidth/2, -viewHeight/2, 0);				// 指定した座標を画面の中心に
		        	}

		        	if (allEaseFlag) {
		        		mGoalX = baseX;
						if (preOffsetWidth != offsetWidth) {
							mEaseX = mGoalX;
							mLastX = mGoalX;
						}else {
							mEaseX = mEaseX + (mGoalX - mLastX)/allEaseSp;
							mLastX = mEaseX;
						}
						preOffsetWidth = offsetWidth;
		        	}
		        	// With a single view the Z-based shift is zero.
		        	setMainContent(nowTime,0);
		        }

				// Skipped once the wallpaper is hidden, so a frame finished after hiding is not
				// presented.
				if (isVisible) egl.eglSwapBuffers(mEglDisplay, mEglSurface);			// バッファをフロントパッファに転送する
			}



			// ここでメインコンテンツ（モデルを呼び出す）
			private void setMainContent(long nowTime,float xPlusValue) {
				// Walks myOrder, which is why each Z entry needs a matching content. Each visible
				// content first advances its animation and image, then is drawn inside a push/pop
				// pair so its transforms do not carry over to later contents.
				for (int i=0; i<myOrder.size(); i++) {
					MyContent info = myContents.get(myOrder.get(i).getKey());
					if (info.visible && isVisible) {
						info.animExcute(nowTime);										// アニメーションの呼び出し
						info.imageExcute(nowTime);										// 画像の呼び出し

						// Alpha and colour filter are scaled by myGL256, and RGB is multiplied by
						// alpha to give premultiplied colour for the GL_ONE,
						// GL_ONE_MINUS_SRC_ALPHA blend; alpha 128 with filters at 255 gives about
						// 0.5 in every channel.
						float myA = myGL256 * info.nowAlpha;
						float myR = myGL256 * info.colorFilterR;
						float myG = myGL256 * info.colorFilterG;
						float myB = myGL256 * info.colorFilterB;

						gl.glPushMatrix();
						gl.glColor4f(myR*myA, myG*myA, myB*myA, myA);

						if (info.nowImage != null) {
							// Texture id and vertex buffer come from myContentImages for the
							// current image; a content's custom buffer, when set, replaces the
							// image's own vertices, while all quads share textureBuffer for
							// coordinates.
							gl.glBindTexture(GL10.GL_TEXTURE_2D, myContentImages.getOpenGLID(info.imageIdList.get(info.nowImage)));

							if (info.getCustomBuffer() != null) {
								gl.glVertexPointer(3, GL10.GL_FLOAT, 0, info.getCustomBuffer());
							}else {
								gl.glVertexPointer(3, GL10.GL_FLOAT, 0, myContentImages.getTextureBuffer(info.imageIdList.get(info.nowImage)));
							}

							gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
						}

						// Auto-fit contents are scaled by uiPer before the offsets below, so their
						// positions are in design pixels; the others are in screen pixels.
						if (info.getAutoFit()) gl.glScalef(uiPer, uiPer, 0);

						// いわゆるヌメっと動かす関係----------------
						if (info.getEaseFlag()) {
							// Per-content easing multiplies the scroll by easePer, so a layer with
							// easePer above 1 travels further than the scroll, and eases easeX
							// toward that goal at easeSpeed.
							info.myOffsetWidth = offsetWidth;


							// イージングポイント
							if (info.easePoint == MyContent.EASEPT_CENTER) {
								// EASEPT_CENTER keeps the enlarged layer centred over the scroll
								// range. Example: offsetWidth 200 and easePer 1.5 move goalX from
								// -50 to 250 as baseX goes from 0 to 200. EASEPT_RIGHT aligns the
								// right end instead (-100 to 200), and any other value aligns the
								// left (0 to 300).
								info.goalX = (baseX * info.easePer) - (((offsetWidth * info.easePer) - offsetWidth)/2);
							}else if (info.easePoint == MyContent.EASEPT_RIGHT) {
								info.goalX = (baseX * info.easePer) - (((offsetWidth * info.easePer) - offsetWidth));
							}else {
								info.goalX = baseX * info.easePer;
							}


							// A change of offsetWidth since this content was last drawn snaps it
							// to the goal; otherwise it steps by (goal − last) / easeSpeed, e.g.
							// easeSpeed 4 takes 0 toward 100 as 25, then 43.75.
							if (info.myOffsetWidth != info.myPreOffsetWidth) {
								info.easeX = info.goalX;
								info.lastX = info.goalX;
							}else if (!mySideBySideRight) {
								info.easeX = info.easeX + (info.goalX - info.lastX)/info.easeSpeed;
								info.lastX = info.easeX;
							}

							// The offset combines Z times xPlusValue, the content's X minus its
							// eased scroll, and its Y minus baseY scaled by its vertical move
							// factor.
							gl.glTranslatef(myOrder.get(i).getValue() * xPlusValue + (info.nowX - info.easeX) , info.nowY - (baseY * info.getMoveTypeY()), 0); // 表示座標を動かす

							info.myPreOffsetWidth = offsetWidth;
						}else {
							// Without per-content easing the global eased value replaces baseX
							// when setAllEasing is on; otherwise getMoveTypeX scales the scroll,
							// so 0 keeps a content fixed on screen and 1 makes it move with the
							// full scroll.
							if (allEaseFlag) {
								gl.glTranslatef(myOrder.get(i).getValue() * xPlusValue + (info.nowX - mEaseX) , info.nowY - (baseY * info.getMoveTypeY()), 0); // 表示座標を動かす
							}else {
								gl.glTranslatef(myOrder.get(i).getValue() * xPlusValue + (info.nowX - (baseX * info.getMoveTypeX())) , info.nowY - (baseY * info.getMoveTypeY()), 0); // 表示座標を動かす
							}
						}
						//-----------------------------------------------------

						gl.glTranslatef(info.getBasePointX(), info.getBasePointY(), 0); 	// 回転軸

						// 拡大縮小
						gl.glScalef(info.nowScaleX, info.nowScaleY, 0);
						gl.glRotatef(info.nowDegrees, 0, 0, 1.0f);			// ↓で中心に戻されているのでここで回転する
						gl.glTranslatef( -info.getBasePointX(), -info.getBasePointY(), 0);

						// Four vertices form a triangle strip matching the four coordinates in
						// textureBuffer; a content without an image draws nothing itself but still
						// passes its transform on to its children.
						if (info.nowImage != null) gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);	// フレームを表示

						// サブコンテントが呼ばれているかどうか
						if (info.contents != null) {
							// Children are drawn before the pop, so they inherit this content's
							// transform and its colour values.
							setSubContent(nowTime,info.contents,myA,myR,myG,myB);
						}

						gl.glPopMatrix();
					}
				}
			}

			// サブコンテンツ
			private void setSubContent(long nowTime,LinkedHashMap<String, MyContent> contents,float myAFloat,float myRFloat,float myGFloat,float myBFloat) {
				// Draws child contents in their map's insertion order; Z, scroll and easing do not
				// apply to them, only their own position inside the parent's transform.
				for (Map.Entry<String, MyContent> entry: contents.entrySet()) {
					MyContent info = entry.getValue();
					if (info.visible && isVisible) {
						info.animExcute(nowTime);										// アニメーションの呼び出し
						info.imageExcute(nowTime);										// 画像の呼び出し

						// Each value multiplies into the parent's, so alpha nests: a parent at
						// about 0.5 and a child at about 0.5 draw at about 0.25.
						float myA = myGL256 * info.nowAlpha * myAFloat;
						float myR = myGL256 * info.colorFilterR * myRFloat;
						float myG = myGL256 * info.colorFilterG * myGFloat;
						float myB = myGL256 * info.colorFilterB * myBFloat;

						gl.glPushMatrix();
						gl.glColor4f(myR*myA, myG*myA, myB*myA, myA);

						if (info.nowImage != null) {
							gl.glBindTexture(GL10.GL_TEXTURE_2D, myContentImages.getOpenGLID(info.imageIdList.get(info.nowImage)));
							if (info.getCustomBuffer() != null) {
								gl.glVertexPointer(3, GL10.GL_FLOAT, 0, info.getCustomBuffer());
							}else {
								gl.glVertexPointer(3, GL10.GL_FLOAT, 0, myContentImages.getTextureBuffer(info.imageIdList.get(info.nowImage)));
							}

							gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
						}

						gl.glTranslatef(info.nowX, info.nowY, 0); // 表示座標を動かす

						gl.glTranslatef(info.getBasePointX(), info.getBasePointY(), 0); // 回転軸
						// 拡大縮小
						gl.glScalef(info.nowScaleX, info.nowScaleY, 0);

						gl.glRotatef(info.nowDegrees, 0, 0, 1.0f);			// ↓で中心に戻されているのでここで回転する
						gl.glTranslatef( -info.getBasePointX(), -info.getBasePointY(), 0);

						if (info.nowImage != null) gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);	// フレームを表示

						// サブコンテントが呼ばれているかどうか
						if (info.contents != null) {
							setSubContent(nowTime,info.contents,myA,myR,myG,myB);
						}

						gl.glPopMatrix();
					}
				}
			}



			/**
			 * Creates the EGL display, config, context and window surface on the calling thread,
			 * makes them current, and sets fixed GL state for blended, textured 2D drawing.
			 * bufferFlag requests RGB888 instead of RGB565. Returns false at the first step that
			 * fails, leaving the later fields unset.
			 */
			private boolean initOpenGL(boolean bufferFlag) {

				int                                 configSpec[];		// GL設定
				boolean                             ret = false;
				int                                 num_config[] = new int[1];

				// 全体ここから-----------------------------------------------------------------------------------------------------------------------------
				getSurfaceHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);

				egl = (EGL10)EGLContext.getEGL();
				mEglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
				if (mEglDisplay == EGL10.EGL_NO_DISPLAY)                                                                      {
					ret = false;
				}else if ( ! egl.eglInitialize(mEglDisplay, new int[2]))                                                    {
					ret = false;
				}else {
					mEglConfig = null;

					// -----------------------------------------------------------------------------------------------------------------------
					if (bufferFlag) {
						// RGB888の設定を行う
						configSpec = new int[] {
								EGL10.EGL_RED_SIZE, 8,
								EGL10.EGL_GREEN_SIZE, 8,
								EGL10.EGL_BLUE_SIZE, 8,
								EGL10.EGL_ALPHA_SIZE, 0,
								EGL10.EGL_DEPTH_SIZE, 0,
								EGL10.EGL_STENCIL_SIZE, 0,
								EGL10.EGL_NONE
						};
					}else {
						// RGB565の設定を行う
						configSpec = new int[] {
								EGL10.EGL_RED_SIZE, 5,
								EGL10.EGL_GREEN_SIZE, 6,
								EGL10.EGL_BLUE_SIZE, 5,
								EGL10.EGL_ALPHA_SIZE, 0,
								EGL10.EGL_DEPTH_SIZE, 0,
								EGL10.EGL_STENCIL_SIZE, 0,
								EGL10.EGL_NONE
						};
					}

					// ---------------------------------------------------------------------------------------------
					// OpenGLの環境に合わせた設定の数を検出しここで行っています
					egl.eglChooseConfig(mEglDisplay, configSpec, null, 0, num_config);
					// The first eglChooseConfig call only counts matching configs; the second
					// fills an array of that size.
					if (num_config[0] <= 0)             {
						ret = false;
					}else {
						EGLConfig[] configs = new EGLConfig[num_config[0]];

						egl.eglChooseConfig(mEglDisplay, configSpec, configs, num_config[0], num_config);

						// 指定した色数に最も近い設定を選ぶ
						int                                 best_score = 1000;
						EGLConfig                           best_config = null;
						for (EGLConfig config: configs) {
							int d = findConfigAttrib(egl, mEglDisplay, config,EGL10.EGL_DEPTH_SIZE, 0);
							int s = findConfigAttrib(egl, mEglDisplay, config,EGL10.EGL_STENCIL_SIZE, 0);
							if ((d >= configSpec[9]) && (s >= configSpec[11]))                              {
								int r = findConfigAttrib(egl, mEglDisplay, config,EGL10.EGL_RED_SIZE, 0);
								int g = findConfigAttrib(egl, mEglDisplay, config,EGL10.EGL_GREEN_SIZE, 0);
								int b = findConfigAttrib(egl, mEglDisplay, config,EGL10.EGL_BLUE_SIZE, 0);
								int a = findConfigAttrib(egl, mEglDisplay, config,EGL10.EGL_ALPHA_SIZE, 0);
								int score = Math.abs(r - configSpec[1]) + Math.abs(g - configSpec[3]) +
										Math.abs(b - configSpec[5]) + Math.abs(a - configSpec[7]);
								if (score < best_score)                                      {
									best_score = score;
									best_config = config;
								}
							}
						}

						mEglConfig = best_config;
						if (mEglConfig == null)                             {
							ret = false;
						}else {
							// ---------------------------------------------------------------------------------------------------
							mEglContext = egl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, null);
							if ((mEglContext == EGL10.EGL_NO_CONTEXT) || (mEglContext == null))    {
								ret = false;
							}else {
								// GLContextにサーフェスホルダーを渡してやる
								mEglSurface = egl.eglCreateWindowSurface(mEglDisplay, mEglConfig, getSurfaceHolder(), null);
								if ((mEglSurface == null) || (mEglSurface == EGL10.EGL_NO_SURFACE))   {
									ret = false;
								}else if ( ! egl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext))                          {
									ret = false;
								}else {
									gl = (GL11)mEglContext.getGL();


									// There is no depth test or depth buffer, so only the order
									// from myOrder decides what ends up on top.
									gl.glEnable(GL10.GL_DITHER);
									gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);			// 速度優先で描画する
									gl.glDisable( GL10.GL_DEPTH_TEST );										// 3D用のデプスバッファを使わない
									gl.glShadeModel(GL10.GL_FLAT);											// ポリゴンに色むらをなくす

									// Both client arrays stay enabled for the life of the context,
									// so every glDrawArrays call needs both pointers set first, as
									// the draw code does.
									gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
									gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);


									gl.glEnable (GL10.GL_BLEND);											// ブレンド処理
									// Source colour is added unscaled, so colours given to
									// glColor4f must already be multiplied by alpha.
									gl.glBlendFunc (GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);


									gl.glEnable( GL10.GL_TEXTURE_2D );

									ret = true;
								}
							}
						}
					}
				}
				// 全体ここまで-----------------------------------------------------------------------------------------------------------------------------

				return ret;
			}

			/**
			 * Reads one attribute of a config, returning defaultValue when the query fails.
			 */
			private int findConfigAttrib(EGL10 egl,
					EGLDisplay egl_display,
					EGLConfig config, int attribute, int defaultValue) {
				int                                 mValue[] = new int[1];
				if (egl.eglGetConfigAttrib(egl_display, config, attribute, mValue)) {
					return mValue[0];
				}

				return defaultValue;
			}

			/**
			 * Maps GL units one-to-one to surface pixels, with the origin at the top left and y
			 * growing downward because bottom is viewHeight and top is 0; rerun after every size
			 * change.
			 */
			private boolean settingOpenGL() {

				gl.glMatrixMode(GL10.GL_PROJECTION);
				gl.glLoadIdentity();                                 // 画面で使う座標を指定
				GLU.gluOrtho2D(gl, 0.0f, viewWidth, viewHeight, 0.0f);

				return true;
			}



			/**
			 * Releases the context from the thread before destroying surface and context and
			 * terminating the display; initOpenGL must run again before any further drawing.
			 */
			private void endOpenGL() {
				egl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(mEglDisplay, mEglSurface);
				egl.eglDestroyContext(mEglDisplay, mEglContext);
				egl.eglTerminate(mEglDisplay);
			}

			/**
			 * Fills the view by the larger scale ratio. When the view is relatively wider, the
			 * width fits, nothing scrolls horizontally and myTopType places the vertical crop:
			 * design 720×1280 in 2160×1080 gives uiPer 3 and baseY (1280 − 360) × 0.5 = 460.
			 * Otherwise the height fits and the extra width scrolls: 1440×1280 in 1080×1920 gives
			 * uiPer 1.5 and offsetWidth 720. Does nothing while any size is zero or less.
			 */
			public void sizeExecute() {
				if ((myWidth > 0) && (myHeight > 0) && (viewWidth > 0) && (viewHeight > 0)) {
					if (((float)viewWidth / (float)myWidth) > ((float)viewHeight / (float)myHeight)) {
						uiPer = (float)viewWidth / (float)myWidth;
						offsetWidth = 0;
						baseX = 0;
						baseY = (myHeight - ((float)viewHeight / uiPer)) * myTopType;
					}else{
						uiPer = (float)viewHeight / (float)myHeight;
						offsetWidth = myWidth - ((float)viewWidth / uiPer);
						baseX = 0;
						baseY = 0;
					}
				}
			}

			/**
			 * Subtracts the part of the scroll a content does not follow, baseX × (1 − moveTypeX),
			 * truncated to int: baseX 200 with moveTypeX 0.5 subtracts 100, and the one-argument
			 * form uses 0 and subtracts all of baseX.
			 */
			public int getMoveTypeX(int preX) {
				return getMoveTypeX(preX,0);
			}
			public int getMoveTypeX(int preX,float moveTypeX) {
				int tmp = (int)(baseX-( baseX * moveTypeX ));
				return preX-tmp;
			}

			/**
			 * Same as getMoveTypeX, using baseY for the vertical axis.
			 */
			public int getMoveTypeY(int preY) {
				return getMoveTypeY(preY,0);
			}
			public int getMoveTypeY(int preY,float moveTypeY) {
				int tmp = (int)(baseY-( baseY * moveTypeY ));
				return preY-tmp;
			}



			/**
			 * Eight floats of 4 bytes each go in a direct buffer in native byte order, as GL
			 * pointer calls need. The corner order matches the triangle-strip vertex order shared
			 * by every quad; built once in the constructor.
			 */
			private void createTextureBuffer() {     // この一連の文章帯は普遍です（毎回同じ）----------------------------ここから
				ByteBuffer vb = ByteBuffer.allocateDirect(32); // Float8つ分のメモリを確保（毎回同じ）
				vb.order(ByteOrder.nativeOrder());          // ネイティブのバイト順を使う（毎回同じ）
				textureBuffer = vb.asFloatBuffer();               // これで呼び出し（毎回同じ）

				float tex[] = {                                     // テクスチャの扱う平面
						0, 0,
						1.0f, 0,
						0, 1.0f,
						1.0f, 1.0f
				};
				textureBuffer.put(tex);
				textureBuffer.position(0);

				// ここまで-------------------------------------------------------------------------------------------------------------------
			}


			// 画面サイズを取得する=========================================================================================================
			public float getUiPer() {
				return uiPer;
			}

			public void debug(String myText0,String myText1) {
				// Logs only while debugFlag is true.
				if (debugFlag) Log.d(myText0,myText1);
			}

			// 8.プレビュー用 ===============================================================================================================
			public void setPreviewX(float x) {
				previewX = x;
			}


			// 余白対処----------------------------------------------------------------------------------------------------------------
					public void setViewSize(int myWidth_ , int myHeight_ ) {
						setViewSize(myWidth_ , myHeight_ ,Y_CENTER);
					}
					/**
					 * Sets the design size and vertical anchor, recomputes scaling, and replaces
					 * the hit-test bitmap with one at half the design size after recycling the old
					 * one. isTouch works only after this has run, since touchCanvas is null
					 * before; halving is integer, so 1441 gives 720.
					 */
					public void setViewSize(int myWidth_ , int myHeight_ ,float myPer ) {
						myWidth = myWidth_;
						myHeight = myHeight_;
						myTopType = myPer;

						sizeExecute();


						// 画面コントロール用のbitmap作成
						if (touchBitmap != null) {
							touchBitmap.recycle();
							touchBitmap = null;
						}
						touchBitmap = Bitmap.createBitmap(myWidth / 2, myHeight / 2, Bitmap.Config.RGB_565);
						touchCanvas = new Canvas(touchBitmap);
						// Hit pixels are drawn red, and isTouch reads back the red channel.
						touchPaint.setColor(Color.RED);
					}

			/**
			 * Creates an empty content at Z 0 under a new name and returns it, or returns null
			 * when the name is taken, leaving the existing content as it is; myOrderFlag brings it
			 * into the drawing order on the next frame.
			 */
			public MyContent set(String name) {
				MyContent tmpContent = null;

				if (myContents.containsKey(name) == false) {
					tmpContent = new MyContent(myContext.getResources(),myContentImages);
					myContents.put(name, tmpContent);

					myOrderFlag = true;

					// 画像のレイヤー管理
					myContentZ.put(name, 0.0f);
				}else {
					return null;
				}
				return tmpContent;
			}

			/**
			 * Returns null for an unknown name; isTouch calls this without checking, so its name
			 * must exist.
			 */
			public MyContent get(String name) {
				MyContent tmpContent = null;

				if (myContents.containsKey(name) == true) {
					tmpContent =  myContents.get(name);
				}
				return tmpContent;
			}

			// 画像のレイヤーの設定を行う
			public void setZ(String name , float _z) {
				// Unknown names are ignored; values are clamped to −1..1, so 2.5 is stored as 1.0,
				// which also bounds the side-by-side shift of Z times xPlusValue.
				if (myContentZ.containsKey(name) == true) {
					myOrderFlag = true;
					if (_z > 1) {
						myContentZ.put(name, 1.0f);
					}else if(_z < -1) {
						myContentZ.put(name, -1.0f);
					}else {
						myContentZ.put(name, _z);
					}
				}
			}

			// レイヤーをゲットする
			public float getZ(String name) {

				// Unknown names give 0, the same as a newly set content.
				float tmpFloat = 0.0f;

				if (myContentZ.containsKey(name) == true) {
					tmpFloat = myContentZ.get(name);
				}
				return tmpFloat;
			}

			public void unset(String name) {
				// Frees the content's images through removeAllImage before dropping it from both
				// maps; unknown names are ignored.
				if (myContents.containsKey(name) == true) {
					get(name).removeAllImage();

					myContents.remove(name);

					// 画像のレイヤー管理
					myContentZ.remove(name);
					myOrderFlag = true;
				}
			}

			/**
			 * Frees every content's images and empties both maps; deleteCommand runs this on the
			 * executor before surface setup and on destroy.
			 */
			public void unsetAll() {
				for (Map.Entry<String, MyContent> entry: myContents.entrySet()) {
					entry.getValue().removeAllImage();
				}
				myContents.clear();

				// 画像のレイヤー管理
				myContentZ.clear();
				myOrderFlag = true;
			}


			/**
			 * Clears every key, including counter and firstTime, so the next engine's id starts
			 * again at 1 and the first-run time is written anew.
			 */
			public void allDeletePrefData() {
				prefsEditor.clear();
				prefsEditor.commit();
			}
			/**
			 * Each save calls commit, which writes synchronously and notifies the preference
			 * listener for that key.
			 */
			public void saveStringData(String myKeyStr , String dataStr) {
			    prefsEditor.putString(myKeyStr, dataStr);
			    prefsEditor.commit();
			}
			public void saveIntData(String myKeyStr , int dataInt) {
				prefsEditor.putInt(myKeyStr, dataInt);
			  prefsEditor.commit();
			}
			public void saveLongData(String myKeyStr , long dataLong) {
				prefsEditor.putLong(myKeyStr, dataLong);
			  prefsEditor.commit();
			}
			public void saveFloatData(String myKeyStr , float dataFloat) {
				prefsEditor.putFloat(myKeyStr, dataFloat);
				prefsEditor.commit();
			}

			public void saveBooleanData(String myKeyStr , boolean dataBoolean) {
				prefsEditor.putBoolean(myKeyStr, dataBoolean);
			  prefsEditor.commit();
			}

			/**
			 * Missing keys read as an empty string, 0, 0.0 or false, so a stored default cannot be
			 * told apart from an absent key.
			 */
			public String readStringData(String myKeyStr) {

			    return prefs.getString(myKeyStr, "");
			}
			public int readIntData(String myKeyStr) {

				return prefs.getInt(myKeyStr, 0);
			}
			public long readLongData(String myKeyStr) {

				return prefs.getLong(myKeyStr, 0);
			}

			public float readFloatData(String myKeyStr) {

				return prefs.getFloat(myKeyStr, 0.0F);
			}

			public boolean readBooleanData(String myKeyStr) {

				return prefs.getBoolean(myKeyStr, false);
			}

			// OpenGL関連の設定を行う============
			private static final float myGL256 = 0.003921569f;



			// reStartSetup
			private Runnable reStartCommand = new Runnable() {
				// Refreshes the time zone, orientation and display metrics, reruns the trial check
				// when enabled, and passes the current view size to reStartAction; queued after
				// each surface change and after a show more than 500 ms later.
				@Override
				public void run() {
					synchronized (lockKey) {

						myCommon.resetTimeZone();

						// インスタンス系の初期化を行う

						myOrientation = myContext.getResources().getConfiguration().orientation;
						myDisplayMetrics = myContext.getResources().getDisplayMetrics();
						// ----------------------------------------------------

						if (isTrial) {
							trial();
						}

						reStartAction(viewWidth, viewHeight);
					}
				}
			};


				/**
				 * Uptime of the last surface change; onVisibilityChanged skips its own restart
				 * within 500 ms of it, since one is already queued.
				 */
				private long reStartTime = 0;
				/**
				 * Latest launcher scroll fractions, written by onOffsetsChanged and read by the
				 * next frame.
				 */
				private float tmpXoffset = 0.0f;
				private float tmpYoffset = 0.0f;

				/**
				 * Opens the preferences named by prefName(), takes the next id from the stored
				 * counter, records the first-run time once, and builds the shared
				 * texture-coordinate buffer; prefName() is called during construction.
				 */
				public MyEngine(Context context) {
					super();

					myContext = context;

					// ★プレファレンス関連
					prefs = myContext.getSharedPreferences(prefName(), Context.MODE_PRIVATE);
					prefs.registerOnSharedPreferenceChangeListener(this);	// 変更時のリスナーを追加
					// With a null key, onSharedPreferenceChanged passes nothing on to
					// prefChangeAction.
					onSharedPreferenceChanged(prefs, null);					// 初期データを展開する

					prefsEditor = prefs.edit();

					// A stored counter of 4 gives myId 5, which is written back for the next
					// engine.
					myId = readIntData("counter") + 1;
					saveIntData("counter", myId);

					// Written only while the stored value is 0, so it keeps the wall-clock time of
					// the first run.
					if (readLongData("firstTime") == 0) saveLongData("firstTime", System.currentTimeMillis());

					createTextureBuffer();
				}

				// エンジンの最初の起動を担う
				@Override
				public void onCreate(SurfaceHolder surfaceHolder) {
					super.onCreate(surfaceHolder);
					debug("MyWallPaper","onCreate SetActivity " + myId);

					// Touches are queued by onTouchEvent for the draw thread; the executor created
					// next runs every GL and content task one at a time in submission order.
					setTouchEventsEnabled(true);

					// オブジェクト系の初期化を行う
					executor = Executors.newSingleThreadExecutor();
					sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

					debug("MyWallPaper","onCreate End " + executor.isShutdown() + " ID=" + myId);

				}
				// エンジンが終了した時のことを記述
				@Override
				public void onDestroy() {
					// Marks the engine hidden so the draw loop stops after its current frame,
					// queues content deletion, then shuts the executor down; tasks already queued
					// still run, but new ones are rejected.
					super.onDestroy();
					debug("MyWallPaper","onDestroy SetActivity " + myId);
					isVisible = false;
					executor.execute(deleteCommand);
					executor.shutdown();
					debug("MyWallPaper","onDestroy End "+ myId);
				}


				// サーフェスが生成されたら
				@Override
				public void onSurfaceCreated(SurfaceHolder surfaceHolder)
				{
					super.onSurfaceCreated(surfaceHolder);
					debug("MyWallPaper","onSurfaceCreated SetActivity " + myId);

					// Sets up GL in RGB565 and, for the one renderer string checked, tears it down
					// and sets it up again in RGB888; then builds the image manager on the new GL
					// handle, reads orientation and metrics, and calls startAction.
					Runnable surfaceCreateCommand = new Runnable() {
						@Override
						public void run() {
							synchronized (lockKey) {

								boolean result = initOpenGL(false);
								debug("MyWallPaper","GL INIT =" + result + " "+  myId);

								// Reads the renderer from the context just made current; gl is set
								// only when initOpenGL succeeded.
								String tmpGlrText = gl.glGetString(GL10.GL_RENDERER);

								if (tmpGlrText.equals("Mali-400 MP")) {
									// ここでRGB888を呼び出す
									endOpenGL();
									initOpenGL(true);
									debug("MyWallPaper","Surface888 OK " + myId);

								}else{
									debug("MyWallPaper","Surface565 OK "+ myId);
								}


								// ここで表示に必要な設定を渡す------
								myContentImages = new MyContentImages(myContext.getResources(),gl);

								myOrientation = myContext.getResources().getConfiguration().orientation;
								myDisplayMetrics = myContext.getResources().getDisplayMetrics();

								startAction();
							}
						}
					};
					// Deletion is queued first, so startAction begins with empty maps; contents
					// created earlier hold the previous myContentImages.
					executor.execute(deleteCommand);
			        executor.execute(surfaceCreateCommand);

			        debug("MyWallPaper","onSurfaceCreated End "  + myId);
				}

				// サーフェスが変更されたら
				@Override
				public void onSurfaceChanged(SurfaceHolder surfaceHolder, final int format, final int width, final int height)
				{
					super.onSurfaceChanged(surfaceHolder, format, width, height);
					debug("MyWallPaper","onSurfaceChanged SetActivity " + myId);

					// Stores the new size, recomputes scaling and resets the projection under
					// lockKey, so no frame runs with a half-updated size.
					Runnable surfaceChangeCommand = new Runnable() {
						@Override
						public void run() {
							synchronized (lockKey) {
								viewWidth = width;
								viewHeight = height;

								// 余白対処
								sizeExecute();

								settingOpenGL();              // GL用の設定
							}
						}
					};
					// Read by onVisibilityChanged, whose restart is skipped because the one queued
					// below already covers a show within 500 ms.
					reStartTime = SystemClock.uptimeMillis();

					executor.execute(surfaceChangeCommand);
					executor.execute(reStartCommand);

					debug("MyWallPaper","onSurfaceChanged End "+ myId);
				}

				// サーフェスが終了メソッド
				@Override
				public void onSurfaceDestroyed(SurfaceHolder surfaceHolder)
				{
					super.onSurfaceDestroyed(surfaceHolder);
					debug("MyWallPaper","onSurfaceDestroyed SetActivity "+ myId);

					// Cleared first so the draw loop stops re-queuing itself before the teardown
					// task below runs.
					isVisible = false;
					executor.execute(new Runnable() {
						@Override
						public void run() {
							synchronized (lockKey) {
								endOpenGL();
							}
						}
					});
					debug("MyWallPaper","onSurfaceDestroyed End "+ myId);
				}

				@Override
				public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
				}

				/**
				 * Only stores the fractions; the next frame turns them into baseX, so several
				 * changes between frames cost nothing extra.
				 */
				@Override
				public void onOffsetsChanged(final float xOffset, final float yOffset,	final float xOffsetStep, final float yOffsetStep, final int xPixelOffset, final int yPixelOffset) {

					// オフセットを待避
					tmpXoffset = xOffset;
					tmpYoffset = yOffset;
				}

				@Override
				public void onVisibilityChanged(boolean visible) {
					super.onVisibilityChanged(visible);
					debug("MyWallPaper","onVisibilityChanged=" + visible + " SetActivity " +  myId);

					isVisible = visible;
					if (visible) {
						try {

							// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering
							// delivers the current battery state at once.
							IntentFilter filter = new IntentFilter();
							filter.addAction(Intent.ACTION_BATTERY_CHANGED);
							myContext.registerReceiver(batteryReceiver, filter);


				            // センサー関連===========================================
							sensorManager.unregisterListener(this);								// 2度つけが無いかどうか念のためのリスナー解除
						    // useSensor() holds pairs of sensor type and delivery rate, e.g.
						    // {TYPE_ACCELEROMETER, SENSOR_DELAY_GAME}; an odd-length array
						    // registers nothing, and the first sensor of each type is used. An
						    // exception anywhere in this block is swallowed and skips the rest of
						    // it.
						    if ((useSensor().length % 2) == 0) {
							    for (int i=0; i < useSensor().length; i=i+2) {
							    	List<Sensor> tmpSensors = sensorManager.getSensorList(useSensor()[i]);
							    	if (tmpSensors.size() > 0) {
							    		sensorManager.registerListener(this, tmpSensors.get(0),useSensor()[i+1]);		// 設定された奴を使う
							    	}
							    }
						    }
						    // -------------------------------------------

						}catch (Exception e) {}

						// 起動時の通常処理
						if (SystemClock.uptimeMillis() - reStartTime > 500) executor.execute(reStartCommand);
						// A draw chain starts on a show unless the last one is still queued or
						// running, as after a quick hide and show, so that only one runs.
						synchronized (drawCommand) {
							if (!isDrawing) executor.execute(drawCommand);
							isDrawing = true;
						}
					}else {
						// 終了時の処理

						try {
							// Unregistering a receiver that is not registered throws, and the
							// catch ignores it.
							myContext.unregisterReceiver(batteryReceiver);
							sensorManager.unregisterListener(this);
						}catch (Exception e) {}
					}
					debug("MyWallPaper","onVisibilityChanged=" + visible + " End " +  myId);
				}

				// タッチイベントを溜めておき、描画スレッドで処理する
				@Override
				public void onTouchEvent(MotionEvent event) {
					// Converts screen pixels to design coordinates with the scale and scroll of
					// the moment: x 540 with uiPer 1.5 and baseX 360 gives 720. CANCEL is queued
					// as TOUCH_UP so a cancelled gesture still ends; other actions, such as extra
					// pointers, are dropped.
					super.onTouchEvent(event);
					int tmpX = (int)(event.getX() / uiPer + baseX);
					int tmpY = (int)(event.getY() / uiPer + baseY);

					synchronized (touchArray) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								touchArray.add(new touchInfo(TOUCH_DOWN, tmpX, tmpY));
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								touchArray.add(new touchInfo(TOUCH_UP, tmpX, tmpY));
								break;
							case MotionEvent.ACTION_MOVE:
								touchArray.add(new touchInfo(TOUCH_MOVE, tmpX, tmpY));
								break;
							default:
								break;
						}
					}
				}

				// タップのコマンドを受け取る
				@Override
				public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
					// Launcher taps are converted the same way and queued as TOUCH_TAP, apart from
					// the raw down and up events.
					if (action.equals(WallpaperManager.COMMAND_TAP)) {
						int tmpX = (int)(x / uiPer + baseX);
						int tmpY = (int)(y / uiPer + baseY);
						synchronized (touchArray) {
							touchArray.add(new touchInfo(TOUCH_TAP, tmpX, tmpY));
						}
					}
					return super.onCommand(action, x, y, z, extras, resultRequested);
				}

				@Override
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
					// Null keys, and the counter and firstTime keys the engine writes itself, are
					// not passed on.
					if (key != null && !key.equals("counter") && !key.equals("firstTime")) {
						prefChangeAction(key);
					}
				}



			/**
			 * Sensor type/rate pairs registered while visible; empty here, so no sensors are used
			 * unless overridden.
			 */
			public int[] useSensor() {
					return new int[0];
				}

			/**
			 * Name of the preferences file opened in the constructor and of the package trial()
			 * looks up.
			 */
			public String prefName() {
				return "";
			}


		    // 大本の実行部分-----------------------------------------------------------
			private Runnable drawCommand = new Runnable() {
				// Draws a frame, then re-queues itself while the wallpaper is visible, forming the
				// draw loop on the executor with other queued tasks running between frames. When
				// it stops and myLastDrawFlag is set, it queues one background-colour frame.
				// isDrawing changes under this object's monitor, the same one onVisibilityChanged
				// locks, so a show does not start a second loop beside this one.
				@Override
				public synchronized void run() {
					synchronized (lockKey) {
						drawFrame();
						isDrawing = isVisible;
						if (isDrawing) {
							executor.execute(drawCommand);
						}else if (myLastDrawFlag) {
							if (executor.isShutdown() == false)	executor.execute(rastDrawCommand);
						}
					}
				}
			};

			/**
			 * Clears all contents under lockKey; queued before surface setup and on destroy.
			 */
			private Runnable deleteCommand = new Runnable() {
				@Override
				public void run() {

					synchronized (lockKey) {

					    unsetAll();						// ここで全てのコンテンツを削除する
					}

				}
			};

			/**
			 * Fills the surface once with the background colour and presents it, replacing the
			 * last drawn frame.
			 */
			private Runnable rastDrawCommand = new Runnable() {
				@Override
				public void run() {
					synchronized (lockKey) {
						gl.glClearColor(bgColorR * myGL256,bgColorG * myGL256,bgColorB * myGL256,bgColorA * myGL256);
						gl.glClear(GL10.GL_COLOR_BUFFER_BIT);		// バッファをクリアする
						egl.eglSwapBuffers(mEglDisplay, mEglSurface);			// バッファをフロントパッファに転送する
					}
				}
			};


			public void setBgColor(int color) {
				setBgColor(color,false);
			}

			/**
			 * Splits an ARGB colour into the channels used by glClearColor, e.g. 0xFF202020 gives
			 * 32, 32, 32 and 255; lastDrawFlag sets myLastDrawFlag.
			 */
			public void setBgColor(int color, boolean lastDrawFlag) {
				bgColorR = Color.red(color);
				bgColorG = Color.green(color);
				bgColorB = Color.blue(color);
				bgColorA = Color.alpha(color);

				myLastDrawFlag = lastDrawFlag;
			}



		    // タッチによる処理===================================================================================
			public boolean isTouch(String targetName,int moveX,int moveY) {
				return isTouch(targetName,moveX,moveY,1.0f);
			}

			/**
			 * Hit-tests a content by drawing its transformed rectangle in red into the half-size
			 * bitmap and reading the pixel under the touch. moveX and moveY are design coordinates
			 * as given to touchAction; the part of the scroll the content follows is removed so
			 * they compare with its nowX and nowY. The name must exist and setViewSize must have
			 * run.
			 */
			public boolean isTouch(String targetName,int moveX,int moveY,float myPer) {
				boolean tmpFlag = false;
				int touchX = 0;
				int touchY = 0;

				if (get(targetName).getEaseFlag()) {
					touchX = moveX - (int)(baseX-( get(targetName).easeX));
				}else {
					if (allEaseFlag) {
						touchX = moveX - (int)(baseX-( mEaseX));
					}else {
						touchX = moveX - (int)(baseX-( baseX * get(targetName).getMoveTypeX()));
					}

				}

				// The vertical axis uses the content's move factor against baseY, as in drawing.
				touchY = moveY - (int)(baseY-( baseY * get(targetName).getMoveTypeY()));


				// Canvasクリア
				touchCanvas.drawColor(Color.BLACK);

				// 画面回転用
				if (isDisplayRota) {
					// The screen rotation turns the canvas about the bitmap centre.
					canvasMrx.reset();
					canvasMrx.preRotate(displayDeg, touchBitmap.getWidth() / 2.0f, touchBitmap.getHeight() / 2.0f);
					touchCanvas.setMatrix(canvasMrx);
				}


				// Rotation and scale act about the base point, then the content position is
				// applied, then everything is halved to the bitmap's resolution; non-auto-fit
				// contents are in screen pixels, so they are also divided by uiPer.
				touchMatrix.reset();
				touchMatrix.preRotate(get(targetName).nowDegrees , get(targetName).getBasePointX() , get(targetName).getBasePointY());
				touchMatrix.preScale(get(targetName).nowScaleX, get(targetName).nowScaleY, get(targetName).getBasePointX(), get(targetName).getBasePointY());
				touchMatrix.postTranslate(get(targetName).nowX , get(targetName).nowY);
				if (get(targetName).getAutoFit()) {
					touchMatrix.postScale(0.5f, 0.5f);
				}else {
					touchMatrix.postScale(0.5f / uiPer, 0.5f / uiPer);
				}


				// もらった倍率で当たり判定の大きさを+-する
				int perW = (int)((get(targetName).getWidth() * myPer - get(targetName).getWidth()) / 2);
				int perH = (int)((get(targetName).getHeight() * myPer - get(targetName).getHeight()) / 2);

				// --------------------------------------------------------------------------------------
				Path tmpPath = new Path();
				tmpPath.addRect(-perW,-perH,get(targetName).getWidth() + perW,get(targetName).getHeight() + perH, Path.Direction.CW);

				touchPath.reset();
				touchPath.addPath(tmpPath, touchMatrix);
				touchCanvas.drawPath(touchPath, touchPaint);


				// Touches outside the bitmap miss; inside, red of 128 or more counts as a hit.
				// Division is integer, so touchX 301 samples column 150.
				if (((touchX / 2) >= 0)
						&& (touchBitmap.getWidth() > (touchX / 2))
						&& ((touchY / 2) >= 0)
						&& (touchBitmap.getHeight() > (touchY / 2))
						) {
					if (Color.red(touchBitmap.getPixel(touchX / 2, touchY / 2)) >= 128)     tmpFlag = true;
				}


				return tmpFlag;
			}



			// 都度オーバーライドする箇所------------------------------------------------------------------------------------
		public void startAction() {
		}

		/**
		 * Called from reStartCommand with the surface size in pixels after each surface change and
		 * after a delayed show.
		 */
		public void reStartAction(int width,int height) {
		}

		// オーバーライドして使う事づくし
		public void roopAction(long nowTime,long oneTime, float xOffset, float yOffset) {

		}

		/**
		 * Receives each queued touch on the draw thread before roopAction, as a TOUCH_ code with
		 * design coordinates.
		 */
		public void touchAction(int action,int x,int y) {

		}

		/**
		 * Called with the key of each changed preference except counter and firstTime.
		 */
		public void prefChangeAction(String mPrefName) {
		}



		/**
		 * mEaseX negated, which is how far the global easing moves contents on screen this frame.
		 */
		public float getEaseX() {
			return -mEaseX;
		}

		/**
		 * Null until a sensor of that type has reported while registered.
		 */
		public SensorEvent getSensor(int mSensorName) {
			return mySensorEv.get(mSensorName);
		}

		public int getBatteryStatus() {
			return myCommon.batteryStatus;
		}

		/**
		 * Percentage from the battery receiver, updated only while the receiver is registered,
		 * that is while visible.
		 */
		public int getBatteryValue() {
			return myCommon.batteryValue;
		}

		public int getOrientation() {
			return myOrientation;
		}


		public void setTaskBarMessage(int icon, String appName, String title, String message) {
			setTaskBarMessage( icon, appName,title,message,"");
		}

		/**
		 * Posts a notification with id 0, so each call replaces the previous one from this method
		 * or setTaskBarIntent; url must not be null, an empty url targets this service class and
		 * any other opens with ACTION_VIEW.
		 */
		public void setTaskBarMessage(int icon, String appName, String title, String message,String url) {

			Intent intent;

			if (url.equals("") ) {
		        intent = new Intent(myContext, MyWallpaperService.class);
			}else {
				//アクションを指定してIntentを作る
				//画面に合った処理をするアクティビティが無いと実行できない
				intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intent.setData(Uri.parse(url));
			}

	        // 初期反映
	        NotificationManager nfM = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
	        Notification nf = new Notification.Builder(myContext).setSmallIcon(icon).setTicker(title).setContentTitle(appName).setContentText(message)
	        		.setContentIntent(PendingIntent.getActivity(myContext, 0, intent, PendingIntent.FLAG_IMMUTABLE)).build();
	        nfM.notify(0, nf);																// ノーティフィケーションに登録。第一引数はID管理の為の任意(自分で管理) ステータスバーにアイコンが追加される。
		}

		/**
		 * Same notification with a caller-supplied intent; a null intent posts nothing.
		 */
		public void setTaskBarIntent(int icon, String appName, String title, String message,Intent it) {

			if (it != null) {

		        // 初期反映
		        NotificationManager nfM = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
		        Notification nf = new Notification.Builder(myContext).setSmallIcon(icon).setTicker(title).setContentTitle(appName).setContentText(message)
		        		.setContentIntent(PendingIntent.getActivity(myContext, 0, it, PendingIntent.FLAG_IMMUTABLE)).build();
		        nfM.notify(0, nf);																// ノーティフィケーションに登録。第一引数はID管理の為の任意(自分で管理) ステータスバーにアイコンが追加される。
			}
		}




		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Stored by type, replacing the previous event for that type.
			mySensorEv.put(event.sensor.getType(), event);

		}




		/**
		 * FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a service context.
		 */
		public void startBrowser(String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.parse(url);
			intent.setData(uri);
			startActivity(intent);
		}

		public void startSideBySide() {
			mySideBySideFlag = true;
		}
		public void endSideBySide() {
			mySideBySideFlag = false;
		}

		public void setSideBySidePer(float per) {
			mySideBySidePer = per;
		}

		/**
		 * Turns rotation on; setting 0 keeps it on at zero degrees.
		 */
		public void setDisplayDeg(float deg) {
			isDisplayRota = true;
			displayDeg = deg;
		}

		public void setAllEasing() {
			setAllEasing(10);
		}
		/**
		 * Speeds below 1 become 1, which makes the easing reach its goal in one step; larger
		 * values trail further behind.
		 */
		public void setAllEasing(int speed) {
			allEaseFlag = true;
			allEaseSp = (speed < 1) ? 1 : speed;
		}

		/**
		 * Runs trial() at most once per change of the hour of day until the trial has run out, so
		 * the per-frame cost is one calendar read.
		 */
		public void trialAction() {
			if (mTrial_flag == false) {
				int j;
				Calendar cal = Calendar.getInstance();
				j = cal.get(Calendar.HOUR_OF_DAY);

				if (j != mHour) {
					trial();
				}
				mHour = j;

			}
		}

		/**
		 * Keeps the first check time under key "key" in a preferences file named after the
		 * package's version code, and compares elapsed time against trialDays; 2 days allow
		 * 172,800,000 ms. If the package lookup fails, the version code used is 0.
		 */
		public void trial() {
			PackageInfo pInfo = null;
			try {
				pInfo = getPackageManager().getPackageInfo(prefName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			int vCode = 0;
			if (pInfo != null) vCode = pInfo.versionCode;
			SharedPreferences pref = getSharedPreferences("pref" + vCode, Context.MODE_PRIVATE);
			long times;

			long firstTime = pref.getLong("key", 0);
			times = myCommon.miriTime();

			if (firstTime == 0) {
				SharedPreferences.Editor e = pref.edit();
				e.putLong("key", times);
				e.commit();
				firstTime = times;
			}

			// Once expired, mTrial_flag stops the hourly checks and trialFunc runs; reStartCommand
			// calls trial() without checking the flag, so trialFunc can run again there.
			if ((times - firstTime) > ((1000L * 60 * 60 * 24) * trialDays)) {
				mTrial_flag = true;
				trialFunc();
			}
		}

		public void trialFunc() {
		}

		public void setTrial() {
			setTrial(2);
		}

		/**
		 * Enables the trial check; days below 1 become 1.
		 */
		public void setTrial(int days) {
			isTrial = true;
			if (days < 1) {
				trialDays = 1;
			}else {
				trialDays = days;
			}
		}

		}

	}
