/*
 * Holds one display item: its images as ids in a shared MyContentImages store, a list of MyAnim
 * segments, tint, base point, an optional quad buffer and named child items. Callers register
 * images and segments, start them, and call animExcute and imageExcute once per frame with an
 * uptimeMillis time. These two methods write the now* fields, which the drawing code reads
 * together with the base point, colour filter and custom buffer. Pause and restart keep the
 * elapsed offset, so playback resumes where it stopped. Children are made by set and share this
 * item's Resources and image store.
 */
package com.cyratia.livewallpaper.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 変形・アニメーション対応の画像表示のコンテンツ1つ分のクラス
 */
public class MyContent {
	
	// 各種の定数
	public final static float MOVE_TYPE_NONE = 0f;
	public final static float MOVE_TYPE_HALF = 0.5f;
	public final static float MOVE_TYPE_NOMAL = 1f;
	public final static int QUALITY_HIGH = 0;
	public final static int QUALITY_NOMAL = 1;
	public final static int QUALITY_LOW = 2;
	public final static int ROOP_INFINITY = 0;
	/**
	 * Private because it is chosen only through setBasePoint(float, float), which also stores the
	 * explicit coordinates that getBasePointX and getBasePointY return for it.
	 */
	private final static int PT_USER = 0;
	public final static int PT_LEFT_TOP = 1;
	public final static int PT_TOP = 2;
	public final static int PT_RIGHT_TOP = 3;
	public final static int PT_LEFT = 4;
	public final static int PT_CENTER = 5;
	public final static int PT_RIGHT = 6;
	public final static int PT_LEFT_BOTTOM = 7;
	public final static int PT_BOTTOM = 8;
	public final static int PT_RIGHT_BOTTOM = 9;
	public final static int EASEPT_LEFT = 0;
	public final static int EASEPT_CENTER = 1;
	public final static int EASEPT_RIGHT = 2;
	
	// コンテンツ全体の保持画像や各種設定に対する値
	private int alpha = 255;
	public boolean animInfinity = false;
	public ArrayList<MyAnim> animList = new ArrayList<MyAnim>(0);
	/**
	 * The animStart* fields hold the start state of the segment now playing. restartAnim resets
	 * them to the resting state, and animExcute advances them each time a later segment is
	 * entered.
	 */
	private int animStartAlpha = 255;
	private float animStartDegrees = 0;
	public boolean animStartFlag = false;
	private float animStartScaleX = 1;
	private float animStartScaleY = 1;
	public long animStartTime = 0;
	private float animStartX = 0;
	private float animStartY = 0;
	/**
	 * Only stored and returned here; no method in this class reads it for layout.
	 */
	private boolean autoFitFlag = true;
	private int basePoint = PT_CENTER;
	private float basePointX = 0;
	private float basePointY = 0;
	public int colorFilterB = 255;
	public int colorFilterG = 255;
	public int colorFilterR = 255;
	/**
	 * Insertion order is kept, so iterating children follows the order in which set created them.
	 */
	public LinkedHashMap<String, MyContent> contents = new LinkedHashMap<String, MyContent>();
	/**
	 * Allocated lazily by the first setCustomBuffer call and then reused; null means no custom
	 * quad.
	 */
	private FloatBuffer customBuffer = null;
	private float degrees = 0;
	private boolean easeFlag = false;
	public float easePer = 1;
	public int easePoint = EASEPT_LEFT;
	public int easeSpeed = 1;
	public float easeX = 0;
	public float goalX = 0;
	/**
	 * Stays at 100 until the first image is added, then takes that image's height from the store.
	 */
	private int height = 100;
	public boolean imageInfinity = false;
	/**
	 * imageIdList and imageTime are parallel lists: index i holds the store id and the display
	 * time in ms of the same frame.
	 */
	public ArrayList<Long> imageIdList = new ArrayList<Long>(0);
	private int imageQuality = QUALITY_HIGH;
	private boolean imageQualityLow = false;
	public boolean imageStartFlag = false;
	public long imageStartTime = 0;
	public ArrayList<Long> imageTime = new ArrayList<Long>(0);
	public float lastX = 0;
	private float moveTypeX = MOVE_TYPE_NOMAL;
	private float moveTypeY = MOVE_TYPE_NOMAL;
	private MyContentImages myContentImages = null;
	public float myOffsetWidth = 0f;
	public float myPreOffsetWidth = 0f;
	private Resources res = null;
	private float scaleX = 1;
	private float scaleY = 1;
	public boolean visible = true;
	private int width = 100;
	private float x = 0;
	private float y = 0;
	
	// コンテンツ1つ分の保持画像や各種設定に対する値
	public long animAllTime = 0;
	public int nowAlpha = 255;
	/**
	 * Index into animList of the segment being played, or null when nothing is registered, which
	 * makes animExcute do nothing.
	 */
	public Integer nowAnim = null;
	public float nowDegrees = 0;
	public Integer nowImage = null;
	public float nowScaleX = 1;
	public float nowScaleY = 1;
	public float nowX = 0;
	public float nowY = 0;
	/**
	 * Milliseconds elapsed in the run when pauseAnim was called; reStartAnim subtracts it from the
	 * new start time.
	 */
	public long pauseAnimTime = 0;
	public long imageAllTime = 0;
	public long pauseTime = 0;
	
	
	// コンストラクタ(画像IDやBitmap保持用クラスをセットする）
	public MyContent(Resources argRes, MyContentImages argMyContentImages) {
		res = argRes;
		myContentImages = argMyContentImages;
	}
	
	
	// サブコンテンツ新規登録
	public MyContent set(String argTag) {
		// A tag already in use yields null and leaves the existing child untouched.
		if (contents.containsKey(argTag)) {return null;}
		// The child shares this item's Resources and image store, so its images go into the same
		// pool.
		MyContent tmpContent = new MyContent(res, myContentImages);
		contents.put(argTag, tmpContent);
		return tmpContent;
	}
	
	// サブコンテント取得
	public MyContent get(String argTag) {
		if (contents.containsKey(argTag)) {
			return contents.get(argTag);
		} else {
			return null;
		}
	}
	
	// サブコンテンテンツ解除
	public void unset(String argTag) {
		if (contents.containsKey(argTag)) {
			get(argTag).removeAllImage();
			contents.remove(argTag);
		}
	}
	
	// サブコンテンテンツ解除（すべて）
	public void unsetAll() {
		// Images are released while iterating and the map is cleared only afterwards, so the map
		// is not changed during the loop.
		for (Map.Entry<String, MyContent> en : contents.entrySet() ) {
			en.getValue().removeAllImage();
		}
		contents.clear();
	}
	
	
	// コンテンツクオリティ設定
	public void setQuality(int argQuality) {
		imageQuality = argQuality;
	}
	
	// 画像クオリティ（軽量化）
	public void setQualityLow(boolean argQualityLow) {
		imageQualityLow = argQualityLow;
	}
	
	// 基準点設定
	public void setBasePoint(int argPointType) {
		basePoint = argPointType;
	}
	public void setBasePoint(float argPointX, float argPointY) {
		// Switching to PT_USER makes the base point the given coordinates instead of one derived
		// from width and height.
		basePoint = PT_USER;
		basePointX = argPointX;
		basePointY = argPointY;
	}
	
	// 自動フィットファラグ
	public boolean getAutoFit() {
		return autoFitFlag;
	}
	public void setAutoFit(boolean argAutoFit) {
		autoFitFlag = argAutoFit;
	}
	
	// 移動クラフ拡張値取得
	public float getMoveTypeX() {
		return moveTypeX;
	}
	public float getMoveTypeY() {
		return moveTypeY;
	}
	// 移動をフラフ拡張値設定（水平・垂直）
	public void setMoveType(float argMoveType) {
		setMoveTypeX(argMoveType);
		setMoveTypeY(argMoveType);
	}
	// 移動をフラフ拡張値設定（水平）
	public void setMoveTypeX(float argMoveType) {
		moveTypeX = argMoveType;
	}
	// 移動をフラフ拡張値設定（垂直）
	public void setMoveTypeY(float argMoveType) {
		moveTypeY = argMoveType;
	}
	
	// アニメーション登録(引数int時間のみの最も単純なアニメをセット)
	public int addAnim(long argAnimTime) {
		return addAnim(new MyAnim(argAnimTime));
	}
	
	// アニメーション登録
	public int addAnim(MyAnim argAnim) {
		// The total is rebuilt from every segment, not just incremented. The return value is the
		// new segment's index, usable with getAnim.
		animList.add(argAnim);
		animAllTime = 0;
		for (int i = 0; i < animList.size(); i++) {
			animAllTime += animList.get(i).getAnimTime();
		}
		return animList.size() - 1;
	}
	
	// アニメーションクラスリプレイスを取得
	public MyAnim getAnim(int index) {
		return animList.get(index);
	}
	
	// アニメーションリスト（animList）全体をクリア
	public void removeAnim() {
		animList.clear();
		animStartFlag = false;
		animAllTime = 0;
	}
	
	public void startAnim() {
		startAnim(false);
	}
	// アニメーションスタート（登録済みリストの頭からスタート）
	public void startAnim(boolean argInfinity) {
		startAnim(argInfinity, SystemClock.uptimeMillis());
	}
	public void startAnim(boolean argInfinity, long argStartTime) {
		// 開始位置の認識（前回終了時位置をアニメ開始時位置とする）
		x = nowX;
		y = nowY;
		scaleX = nowScaleX;
		scaleY = nowScaleY;
		degrees = nowDegrees;
		alpha = nowAlpha;
		restartAnim(argInfinity, argStartTime);
	}
	// リスタート用（指定なしで最初から再開）
	private void restartAnim(boolean argInfinity, long argStartTime) {
		// スタートアニメリプレース
		if (animList.size() > 0) {
			// Starts at the first segment. animExcute walks forward from here to whichever segment
			// the elapsed time falls in.
			nowAnim = 0;
		} else {
			nowAnim = null;
		}
		animStartFlag = true;
		animInfinity = argInfinity;
		animStartTime = argStartTime;
		// アニメの動作スタート時位置
		animStartX = x;
		animStartY = y;
		animStartScaleX = scaleX;
		animStartScaleY = scaleY;
		animStartDegrees = degrees;
		animStartAlpha = alpha;
	}
	
	// アニメーションのストップ
	public void stopAnim() {
		animStartFlag = false;
	}
	
	// アニメーション一時停止
	public void pauseAnim() {
		if (animStartFlag) {
			// Stores elapsed time rather than the clock reading, so the pause length does not
			// count toward playback.
			pauseAnimTime = SystemClock.uptimeMillis() - animStartTime;
			animStartFlag = false;
		}
	}
	// アニメーション一時停止解除（途中からをリプレース）
	public void reStartAnim(boolean argInfinity) {
		reStartAnim(argInfinity, SystemClock.uptimeMillis());
	}
	public void reStartAnim(boolean argInfinity, long argStartTime) {
		// Moving the start time back by the paused offset makes animExcute see the same elapsed
		// time again. Paused at 1500 ms and resumed at time T, the start becomes T-1500.
		restartAnim(argInfinity, argStartTime - pauseAnimTime);
	}
	
	
	// 画像登録（リソースのみの場合）
	public void addImage(int argID) {
		addImage(argID, 1000);
	}
	public void addImage(int argID, long argTime) {
		// A zero or negative duration becomes the 1000 ms default.
		if (argTime <= 0) argTime = 1000;
		Long tmpId;
		tmpId = myContentImages.add(argID, imageQuality, imageQualityLow);
		// When the store returns null, nothing is recorded, so the parallel lists stay the same
		// length.
		if (tmpId != null) {
			imageIdList.add(tmpId);
			imageTime.add(argTime);
			// The first image decides the item's size and becomes the current frame; later images
			// leave width and height unchanged.
			if (imageIdList.size() == 1) {
				nowImage = 0;
				width = myContentImages.getWidth(tmpId);
				height = myContentImages.getHeight(tmpId);
			}
			imageAllTime = 0;
			for (int i = 0; i < imageIdList.size(); i++) {
				imageAllTime += imageTime.get(i);
			}
		}
	}
	
	// 画像登録（あらかじめリソースをBitmapに変換してインスタンス化している場合）
	public void addImage(Bitmap argBmp, int argId) {
		addImage(argBmp, argId, 1000);
	}
	public void addImage(Bitmap argBmp, int argId, long argTime) {
		// Same rules as the resource-id overload, applied to a Bitmap handed to the store under
		// argId.
		if (argTime <= 0) argTime = 1000;
		Long tmpId;
		tmpId = myContentImages.add(argBmp, argId, imageQuality, imageQualityLow);
		if (tmpId != null) {
			imageIdList.add(tmpId);
			imageTime.add(argTime);
			if (imageIdList.size() == 1) {
				nowImage = 0;
				width = myContentImages.getWidth(tmpId);
				height = myContentImages.getHeight(tmpId);
			}
			imageAllTime = 0;
			for (int i = 0; i < imageIdList.size(); i++) {
				imageAllTime += imageTime.get(i);
			}
		}
	}
	
	// 画像削除
	public void removeImage(int imgNo) {
		// An index at or past the end is ignored.
		if (imageIdList.size() > imgNo) {
			// 保持クラスから画像を削除
			myContentImages.del(imageIdList.get(imgNo).longValue());
			imageIdList.remove(imgNo);
			imageTime.remove(imgNo);
			if (imageIdList.size() > 0) {
				// Shifting down keeps nowImage on the same frame: with nowImage 2, removing frame
				// 0 makes it 1.
				if (nowImage != null && nowImage > imgNo) {
					nowImage--;
				}
				imageAllTime = 0;
				for (int i = 0; i < imageIdList.size(); i++) {
					imageAllTime += imageTime.get(i);
				}
			} else {
				nowImage = null;
				imageAllTime = 0;
			}
		}
	}
	public void removeAllImage() {
		// Always removes index 0, so each pass shrinks the list by one and deletes that frame from
		// the store.
		while (imageIdList.size() > 0) {
			removeImage(0);
		}
	}
	
	// 画像アニメスタート（呼び出し用）
	public void startImage() {
		startImage(false);
	}
	
	// 画像アニメスタート
	public void startImage(boolean argInfinity) {
		startImage(argInfinity, SystemClock.uptimeMillis());
	}
	/**
	 * Restarts image cycling from frame 0 with elapsed time measured from argStartTime.
	 */
	public void startImage(boolean argInfinity, long argStartTime) {
		// スタートアニメリプレース
		if (imageIdList.size() > 0) {
			nowImage = 0;
		} else {
			nowImage = null;
		}
		imageStartFlag = true;
		imageInfinity = argInfinity;
		imageStartTime = argStartTime;
	}
	
	// 画像のストップ
	public void stopImage() {
		imageStartFlag = false;
	}
	
	// 画像一時停止
	public void pauseImage() {
		if (imageStartFlag) {
			pauseTime = SystemClock.uptimeMillis() - imageStartTime;
			imageStartFlag = false;
		}
	}
	// 画像一時停止解除（途中からをリプレース）
	public void restartImage() {
		restartImage(false);
	}
	public void restartImage(boolean argInfinity) {
		restartImage(argInfinity, SystemClock.uptimeMillis());
	}
	public void restartImage(boolean argInfinity, long argStartTime) {
		// スタートアニメリプレース
		if (imageIdList.size() > 0) {
			// Frame 0 is only a placeholder; the next imageExcute recomputes the frame from the
			// offset-adjusted start time.
			nowImage = 0;
		} else {
			nowImage = null;
		}
		imageStartFlag = true;
		imageInfinity = argInfinity;
		// As with animations, the stored pause offset is subtracted so cycling continues from the
		// paused point.
		imageStartTime = argStartTime - pauseTime;
	}
	
	// コンテンツごとのCustomBuffer登録（Bufferを保存）
	public void setCustomBuffer(PointF argLt, PointF argRt, PointF argLb, PointF argRb) {
		setCustomBuffer(argLt.x, argLt.y, argRt.x, argRt.y, argLb.x, argLb.y, argRb.x, argRb.y);
	}
	public void setCustomBuffer(float argLt_x, float argLt_y, float argRt_x, float argRt_y, float argLb_x, float argLb_y, float argRb_x, float argRb_y) {
		if (customBuffer == null) {
			// Four vertices of three floats at 4 bytes each gives 48 bytes.
			final int buffersize = 3 * 4 * Float.SIZE / Byte.SIZE;
			ByteBuffer buffer = ByteBuffer.allocateDirect(buffersize);
			// Direct allocation in native byte order.
			buffer.order(ByteOrder.nativeOrder());
			customBuffer = buffer.asFloatBuffer();
		}
		((Buffer) customBuffer).clear();
		// Vertex order is left-top, right-top, left-bottom, right-bottom, each with z fixed at 0.
		customBuffer.put(new float[]{
			argLt_x, argLt_y, 0f,
			argRt_x, argRt_y, 0f,
			argLb_x, argLb_y, 0f,
			argRb_x, argRb_y, 0f,
		});
		((Buffer) customBuffer).position(0);
	}
	
	// CustomBuffer取得
	public FloatBuffer getCustomBuffer() {
		return customBuffer;
	}
	
	// CustomBuffer解除
	public void removeCustomBuffer() {
		customBuffer = null;
	}
	
	// ColorFilter設定
	public void setColorFilter(int argColor) {
		// Only the red, green and blue channels are kept; the colour's alpha is dropped.
		colorFilterR = Color.red(argColor);
		colorFilterG = Color.green(argColor);
		colorFilterB = Color.blue(argColor);
	}
	
	// ColorFilter解除
	public void removeColorFilter() {
		// 255 in every channel is the default state the fields start with.
		colorFilterR = 255;
		colorFilterG = 255;
		colorFilterB = 255;
	}
	
	// 回転軸X取得
	public float getBasePointX() {
		float tmpBasePointX = 0;
		// Only the column of the preset matters here. PT_TOP, PT_CENTER, PT_BOTTOM and unknown
		// values fall to the centre, so width 100 gives 50.
		switch (basePoint) {
		case PT_USER:
			// ユーザー指定値として認識
			tmpBasePointX = basePointX;
			break;
		case PT_LEFT_TOP:
		case PT_LEFT:
		case PT_LEFT_BOTTOM:
			// 左アンカーとして認識
			tmpBasePointX = 0;
			break;
		case PT_RIGHT_TOP:
		case PT_RIGHT:
		case PT_RIGHT_BOTTOM:
			// 右アンカーとして認識
			tmpBasePointX = width;
			break;
		default:
			// 中央アンカーとして認識
			tmpBasePointX = width / 2f;
			break;
		}
		return tmpBasePointX;
	}
	public float getBasePointY() {
		float tmpBasePointY = 0;
		// Only the row matters. PT_LEFT, PT_CENTER, PT_RIGHT and unknown values give the middle,
		// so height 50 gives 25.
		switch (basePoint) {
		case PT_USER:
			// ユーザー指定値として認識
			tmpBasePointY = basePointY;
			break;
		case PT_LEFT_TOP:
		case PT_TOP:
		case PT_RIGHT_TOP:
			// 上アンカーとして認識
			tmpBasePointY = 0;
			break;
		case PT_LEFT_BOTTOM:
		case PT_BOTTOM:
		case PT_RIGHT_BOTTOM:
			// 下アンカーとして認識
			tmpBasePointY = height;
			break;
		default:
			// 中央アンカーとして認識
			tmpBasePointY = height / 2f;
			break;
		}
		return tmpBasePointY;
	}
	
	// 現在表示されている画像の大きさを取得
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	
	// 現在表示されている画像の大きさをセット
	public void setWidth(int argWidth) {
		width = argWidth;
	}
	public void setHeight(int argHeight) {
		height = argHeight;
	}
	
	
	// アニメーション製作
	public void animExcute(long nowTime) {
		if (animStartFlag && nowAnim != null ) {
			long tmpNowTime = nowTime - animStartTime;
			// Clamps to at least 1 ms, so a start time at or after nowTime still plays the first
			// segment from its start.
			if (tmpNowTime < 1) tmpNowTime = 1;
			// Past the total, an infinite run restarts at nowTime and keeps the remainder, so the
			// frame still falls on the right segment. A finite run instead takes the last
			// segment's end state and stops.
			if (tmpNowTime > animAllTime) {
				tmpNowTime = tmpNowTime % animAllTime;
				if (animInfinity) {
					restartAnim(animInfinity, nowTime);
				} else {
					int tmpIndex = animList.size() - 1;
					long tmpTime = animList.get(tmpIndex).getAnimTime();
					// The last segment's full-duration value is taken from the current now*
					// values.
					nowX = animList.get(tmpIndex).getX(nowX, tmpTime);
					nowY = animList.get(tmpIndex).getY(nowY, tmpTime);
					nowScaleX = animList.get(tmpIndex).getScaleX(nowScaleX, tmpTime);
					nowScaleY = animList.get(tmpIndex).getScaleY(nowScaleY, tmpTime);
					nowDegrees = animList.get(tmpIndex).getDegrees(nowDegrees, tmpTime);
					nowAlpha = animList.get(tmpIndex).getAlpha(nowAlpha, tmpTime);
					nowAnim = tmpIndex;
					animStartFlag = false;
				}
			}
			if (animStartFlag) {
				// Subtracts each segment's duration until the rest fits. With durations 1000 and
				// 500 and 1200 ms elapsed, segment 1 plays at 200 ms. Exactly 1000 ms stays in
				// segment 0, because the test is <= 0.
				for (int i = 0; i < animList.size(); i++) {
					if (tmpNowTime - animList.get(i).getAnimTime() <= 0) {
						if (nowAnim != i) {
							// On entering a new segment, its start values are the end state of each
							// segment before it, from the last one entered, at its full duration, so
							// segments chain without a jump, also when a frame or a resume skips one.
							for (int j = nowAnim; j < i; j++) {
								long tmpTime = animList.get(j).getAnimTime();
								animStartX = animList.get(j).getX(animStartX, tmpTime);
								animStartY = animList.get(j).getY(animStartY, tmpTime);
								animStartScaleX = animList.get(j).getScaleX(animStartScaleX, tmpTime);
								animStartScaleY = animList.get(j).getScaleY(animStartScaleY, tmpTime);
								animStartDegrees = animList.get(j).getDegrees(animStartDegrees, tmpTime);
								animStartAlpha = animList.get(j).getAlpha(animStartAlpha, tmpTime);
							}
							nowAnim = i;
						}
						// Each property is the current segment's value at the local time, computed
						// from the segment's start state.
						nowX = animList.get(i).getX(animStartX, tmpNowTime);
						nowY = animList.get(i).getY(animStartY, tmpNowTime);
						nowScaleX = animList.get(i).getScaleX(animStartScaleX, tmpNowTime);
						nowScaleY = animList.get(i).getScaleY(animStartScaleY, tmpNowTime);
						nowDegrees = animList.get(i).getDegrees(animStartDegrees, tmpNowTime);
						nowAlpha = animList.get(i).getAlpha(animStartAlpha, tmpNowTime);
						break;
					} else {
						tmpNowTime -= animList.get(i).getAnimTime();
					}
				}
			}
		}
	}
	
	
	// 画像アニメ製作
	public void imageExcute(long nowTime) {
		if (imageStartFlag && nowImage != null) {
			long tmpNowTime = nowTime - imageStartTime;
			// The same clamp and end handling as animExcute, applied to frame times.
			if (tmpNowTime < 1) tmpNowTime = 1;
			if (tmpNowTime > imageAllTime) {
				tmpNowTime = (int)(tmpNowTime % imageAllTime);
				if (imageInfinity) {
					startImage(imageInfinity, nowTime);
				} else {
					// A finite run ends showing the last frame and stops cycling.
					nowImage = imageIdList.size() - 1;
					imageStartFlag = false;
				}
			}
			if (imageStartFlag) {
				// Picks the frame whose time window holds the elapsed time. With times 1000 and
				// 1000, 1500 ms selects frame 1.
				for (int i = 0; i < imageIdList.size(); i++) {
					if (tmpNowTime - imageTime.get(i) <= 0) {
						nowImage = i;
						break;
					} else {
						tmpNowTime -= imageTime.get(i);
					}
				}
			}
		}
	}
	
	
	// イージング移動フラグ取得
	public boolean getEaseFlag() {
		return easeFlag;
	}
	
	// イージング移動
	public void easeMove(int argEaseSpeed) {
		easeMove(argEaseSpeed, 1);
	}
	public void easeMove(int argEaseSpeed, float argEasePer) {
		easeMove(argEaseSpeed, argEasePer, EASEPT_LEFT);
	}
	public void easeMove(int argEaseSpeed, float argEasePer, int argEasePoint) {
		easeFlag = true;
		easePer = argEasePer;
		// Speeds below 1 become 1, and a point outside EASEPT_LEFT..EASEPT_RIGHT falls back to
		// EASEPT_LEFT.
		easeSpeed = argEaseSpeed < 1 ? 1 : argEaseSpeed;
		easePoint = (argEasePoint > EASEPT_RIGHT || argEasePoint < EASEPT_LEFT) ? EASEPT_LEFT : argEasePoint;
	}
	
	//--------------------------------------------
	// 中心点座標取得メソッド
	//--------------------------------------------
	
	public float getCenterX() {
		// Rotates the vector from the base point to the image center by nowDegrees and scales it,
		// as the drawing does. With width 100, height 50, setBasePoint(0, 0), 90 degrees and
		// scale 1, the vector (50,25) becomes (-25,50).
		// Integer division means a width of 101 gives 50.
		float tmpX = width / 2 - getBasePointX();
		float tmpY = height / 2 - getBasePointY();
		// The vector's angle is found with atan2 and then offset by nowDegrees converted to
		// radians.
		double basePointRadian = Math.atan2(tmpY, tmpX);
		double basePointRadian2 = basePointRadian + Math.PI / 180 * nowDegrees;
		double tmpR = Math.sqrt(tmpX * tmpX + tmpY * tmpY) * nowScaleX;
		return (float)(nowX + getBasePointX() + Math.cos(basePointRadian2) * tmpR);
	}
	/**
	 * Same rotation as getCenterX, but it takes the sine and scales by nowScaleY.
	 */
	public float getCenterY() {
		float tmpX = width / 2 - getBasePointX();
		float tmpY = height / 2 - getBasePointY();
		double basePointRadian = Math.atan2(tmpY, tmpX);
		double basePointRadian2 = basePointRadian + Math.PI / 180 * nowDegrees;
		double tmpR = Math.sqrt(tmpX * tmpX + tmpY * tmpY) * nowScaleY;
		return (float)(nowY + getBasePointY() + Math.sin(basePointRadian2) * tmpR);
	}
	/**
	 * Computes both coordinates at once using one angle. The radius is scaled by nowScaleX for x
	 * and recomputed with nowScaleY for y, matching the two separate getters.
	 */
	public PointF getCenterP() {
		float tmpX = width / 2 - getBasePointX();
		float tmpY = height / 2 - getBasePointY();
		double basePointRadian = Math.atan2(tmpY, tmpX);
		double basePointRadian2 = basePointRadian + Math.PI / 180 * nowDegrees;
		double tmpR = Math.sqrt(tmpX * tmpX + tmpY * tmpY) * nowScaleX;
		PointF retPointF = new PointF();
		retPointF.x = (float)(nowX + getBasePointX() + Math.cos(basePointRadian2) * tmpR);
		tmpR = Math.sqrt(tmpX * tmpX + tmpY * tmpY) * nowScaleY;
		retPointF.y = (float)(nowY + getBasePointY() + Math.sin(basePointRadian2) * tmpR);
		return retPointF;
	}
	
}
