package com.cyratia.livewallpaper.lib;

public class MyAnim {

	public static final int SPEED_NOMAL = 0;
	public static final int SPEED_SLOW_TO_FAST = 1;
	public static final int SPEED_FAST_TO_SLOW = 2;
	public static final int SPEED_SLOW_TO_SLOW = 3;

	private long alphaCt = 0;
	private boolean alphaFlag = false;
	private int alphaSpeed = 0;
	private long animTime = 0;
	private boolean bezierFlag = false;
	private float bezierX1 = 0, bezierX2 = 0, bezierY1 = 0, bezierY2 = 0;
	private long moveCt = 0;
	private boolean moveFlag = false;
	private int moveSpeed = 0;
	private long rotateCt = 0;
	private boolean rotateFlag = false;
	private int rotateSpeed = 0;
	private long scaleCt = 0;
	private boolean scaleFlag = false;
	private int scaleSpeed = 0;
	private int toAlpha = 255;
	private float toDegrees = 1, toScaleX = 1, toScaleY = 1, toX = 0, toY = 0;

	/**
	 * コンストラクタ
	 * 
	 * @param minuts アニメーション時間（ミリ秒）
	 */
	public MyAnim(long minuts) {
		// Each step count defaults to animTime, so motion advances in one-millisecond steps unless
		// a count is given.
		animTime = minuts;
		moveCt = animTime;
		scaleCt = animTime;
		rotateCt = animTime;
		alphaCt = animTime;
	}

	/**
	 * 指定地点に移動
	 * 
	 * @param x 終了地点X座標
	 * @param y 終了地点Y座標
	 */
	public void toMove(float x, float y) {
		toMove(x, y, SPEED_NOMAL);
	}

	/**
	 * 指定時間で指定地点に移動
	 * 
	 * @param x 終了地点X座標
	 * @param y 終了地点Y座標
	 * @param speed スピード(MyAnim.SPEED_NOMALなど)
	 */
	public void toMove(float x, float y, int speed) {
		toMove(x, y, speed, animTime);
	}

	/**
	 * 指定回数を移動
	 * 
	 * @param x 最終地点のX座標
	 * @param y 最終地点のY座標
	 * @param speed
	 * @param count
	 */
	public void toMove(float x, float y, int speed, long count) {
		toX = x;
		toY = y;
		moveFlag = true;
		moveSpeed = speed;
		moveCt = count;
	}

	public void setBezier(float x1, float y1, float x2, float y2) {
		bezierX1 = x1;
		bezierY1 = y1;
		bezierX2 = x2;
		bezierY2 = y2;
		bezierFlag = true;
	}

	/**
	 * アニメーション指定
	 * 
	 * @param scaleX
	 * @param scaleY
	 */
	public void toScale(float scaleX, float scaleY) {
		toScale(scaleX, scaleY, SPEED_NOMAL);
	}

	public void toScale(float scaleX, float scaleY, int speed) {
		toScale(scaleX, scaleY, speed, animTime);
	}

	public void toScale(float scaleX, float scaleY, int speed, long count) {
		toScaleX = scaleX;
		toScaleY = scaleY;
		scaleFlag = true;
		scaleSpeed = speed;
		scaleCt = count;
	}

	/**
	 * アニメーション指定
	 * 
	 * @param degrees
	 */
	public void toRotate(float degrees) {
		toRotate(degrees, SPEED_NOMAL);
	}

	public void toRotate(float degrees, int speed) {
		toRotate(degrees, speed, animTime);
	}

	public void toRotate(float degrees, int speed, long count) {
		toDegrees = degrees;
		rotateFlag = true;
		rotateSpeed = speed;
		rotateCt = count;
	}

	/**
	 * アニメーション指定
	 * 
	 * @param alpha
	 */
	public void toAlpha(int alpha) {
		toAlpha(alpha, SPEED_NOMAL);
	}

	public void toAlpha(int alpha, int speed) {
		toAlpha(alpha, speed, animTime);
	}

	public void toAlpha(int alpha, int speed, long count) {
		toAlpha = alpha;
		alphaFlag = true;
		alphaSpeed = speed;
		alphaCt = count;
	}

	/**
	 * X座標を計算
	 * 
	 * @param x 変更前のX座標
	 * @param totalTime アニメーション開始からの全時間
	 * @return 変更後のX座標
	 */
	public float getX(float x, long totalTime) {
		float fPer;
		if (moveFlag || bezierFlag) {
			// Move and Bezier share moveSpeed and moveCt; setBezier alone uses SPEED_NOMAL with
			// animTime steps.
			fPer = calcSpeed((float) totalTime / (float) animTime, moveSpeed);
			fPer = calcCt(fPer, moveCt);
			if (!bezierFlag) {

				// Interpolates from the passed-in x, so callers must pass the start value each
				// frame, not the previous result. totalTime is not clamped, so past animTime the
				// linear result goes beyond toX.
				x += (toX - x) * fPer;
			} else {
				// Without toMove the curve ends where it started, so the Bezier path returns to
				// the start point.
				if (moveFlag) {
					x = calcBezier(fPer, x, bezierX1, bezierX2, toX);
				} else {
					x = calcBezier(fPer, x, bezierX1, bezierX2, x);
				}
			}
		}
		return x;
	}

	/**
	 * Y座標を計算
	 * 
	 * @param y 変更前のY座標
	 * @param totalTime アニメーション開始からの全時間
	 * @return 変更後のY座標
	 */
	public float getY(float y, long totalTime) {
		float fPer;
		if (moveFlag || bezierFlag) {
			fPer = calcSpeed((float) totalTime / (float) animTime, moveSpeed);
			fPer = calcCt(fPer, moveCt);
			if (!bezierFlag) {
				y += (toY - y) * fPer;
			} else {
				if (moveFlag) {
					y = calcBezier(fPer, y, bezierY1, bezierY2, toY);
				} else {
					y = calcBezier(fPer, y, bezierY1, bezierY2, y);
				}
			}
		}
		return y;
	}

	/**
	 * 拡大率（横）を計算
	 * 
	 * @param scaleX 変更前の拡大率（横）
	 * @param totalTime アニメーション開始からの全時間
	 * @return 変更後の拡大率（横）
	 */
	public float getScaleX(float scaleX, long totalTime) {
		float fPer;
		if (scaleFlag) {
			fPer = calcSpeed((float) totalTime / (float) animTime, scaleSpeed);
			fPer = calcCt(fPer, scaleCt);
			scaleX += (toScaleX - scaleX) * fPer;
		}
		return scaleX;
	}

	/**
	 * 拡大率（縦）を計算
	 * 
	 * @param scaleY 変更前の拡大率（縦）
	 * @param totalTime アニメーション開始からの全時間
	 * @return 変更後の拡大率（縦）
	 */
	public float getScaleY(float scaleY, long totalTime) {
		float fPer;
		if (scaleFlag) {
			fPer = calcSpeed((float) totalTime / (float) animTime, scaleSpeed);
			fPer = calcCt(fPer, scaleCt);
			scaleY += (toScaleY - scaleY) * fPer;
		}
		return scaleY;
	}

	/**
	 * 角度を計算
	 * 
	 * @param degrees 変更前の角度
	 * @param totalTime アニメーション開始からの全時間
	 * @return 変更後の角度
	 */
	public float getDegrees(float degrees, long totalTime) {
		float fPer;
		if (rotateFlag) {
			fPer = calcSpeed((float) totalTime / (float) animTime, rotateSpeed);
			fPer = calcCt(fPer, rotateCt);
			degrees += (toDegrees - degrees) * fPer;
		}
		return degrees;
	}

	/**
	 * 透明度を計算
	 * 
	 * @param alpha 変更前の透明度
	 * @param totalTime アニメーション開始からの全時間
	 * @return 変更後の透明度
	 */
	public int getAlpha(int alpha, long totalTime) {
		float fPer;
		if (alphaFlag) {
			fPer = calcSpeed((float) totalTime / (float) animTime, alphaSpeed);
			fPer = calcCt(fPer, alphaCt);
			// Rounds to the nearest int, so small alpha changes may not show until progress grows.
			alpha = Math.round((toAlpha - alpha) * fPer + alpha);
		}
		return alpha;
	}

	/**
	 * アニメーション時間を返す
	 * 
	 * @return アニメーション時間
	 */
	public long getAnimTime() {
		return animTime;
	}

	/**
	 * スピードを加工
	 * 
	 * @param fPer 割合
	 * @param iSpeed スピードの種類
	 * @return 加工後の割合
	 */
	private float calcSpeed(float fPer, int iSpeed) {
		// Eases linear progress; 1.57 approximates π/2, so progress 0..1 maps to roughly 0..1. At
		// 0.5, FAST_TO_SLOW gives sin(0.785) ≈ 0.707 and SLOW_TO_SLOW gives 0.5. Unknown speed
		// values leave progress linear.
		switch (iSpeed) {
		case SPEED_SLOW_TO_FAST:
			fPer = 1 - (float) Math.cos(fPer * 1.57);
			break;
		case SPEED_FAST_TO_SLOW:
			fPer = (float) Math.sin(fPer * 1.57);
			break;
		case SPEED_SLOW_TO_SLOW:
			fPer = (float) (Math.sin((fPer * 2 - 1) * 1.57) + 1) / 2;
			break;
		}
		return fPer;
	}

	/**
	 * 回数を加工
	 * 
	 * @param fPer 割合
	 * @param iCt 回数
	 * @return 加工後の割合
	 */
	private float calcCt(float fPer, float iCt) {
		// Snaps progress down to a multiple of 1/iCt so the motion moves in iCt discrete steps.
		// With count 4 and progress 0.6, (int)(0.6 / 0.25) = 2, giving 0.5. Progress of 1.0 still
		// yields 1.0.
		return (int) (fPer / (1.0f / iCt)) * (1.0f / iCt);
	}

	/**
	 * ベジェ曲線の計算
	 * 
	 * @param t 割合（0から1）
	 * @param P0 始点
	 * @param P1 制御点
	 * @param P2 制御点
	 * @param P3 終点
	 * @return 値
	 */
	private float calcBezier(float t, float P0, float P1, float P2, float P3) {
		// Cubic Bezier: (1-t)³·P0 + 3(1-t)²t·P1 + 3(1-t)t²·P2 + t³·P3.
		return
				(float) ((Math.pow(1 - t, 3)) * P0 + 3 * (Math.pow(1 - t, 2))
						* t * P1 + 3 * (1 - t) * (Math.pow(t, 2)) * P2 + Math
							.pow(t, 3)
						* P3);
	}
}
