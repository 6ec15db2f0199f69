/*
 * Gathers shared helpers: one reused Time object refreshed on demand, uptime and wall-clock
 * milliseconds, an inclusive-range random integer, and reflective reading of public int fields.
 */
package com.cyratia.livewallpaper.lib;

import android.os.SystemClock;
import android.text.format.Time;

import java.util.Random;
import java.util.TimeZone;

public class MyCommon {
	public int batteryStatus = 0;
	public int batteryValue = 0;
	private Time myTime;
	private Random random;

	/**
	 * コンストラクタ
	 */
	public MyCommon() {
		myTime = new Time(TimeZone.getDefault().getID());
		random = new Random();
	}

	public int getClassMember(Class<?> classTarget, String sClassName) {
		int iRet = 0;
		try {
			// Any lookup failure caught below leaves 0, so 0 also means the field was missing or
			// not readable.
			iRet = (Integer) classTarget.getField(sClassName).get(classTarget);
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		return iRet;
	}

	/**
	 * タイムゾーンを初期化
	 */
	public void resetTimeZone() {
		myTime.switchTimezone(TimeZone.getDefault().getID());
	}

	/**
	 * 現在日時を取得
	 * 
	 * @return 現在日時
	 */
	public Time time() {
		// The same Time instance is returned on every call, so a held reference changes on the
		// next call.
		myTime.setToNow();
		return myTime;
	}

	/**
	 * 起動後からのミリ秒を取得
	 */
	public long miriTimeFromBoot() {
		return SystemClock.uptimeMillis();
	}

	/**
	 * ミリ秒で現在の時刻を取得
	 */
	public long miriTime() {
		return System.currentTimeMillis();
	}

	/**
	 * n以上m以下の乱数を取得
	 * 
	 * @param iMin
	 * @param iMax
	 * @return
	 */
	public int getRandom(int iMin, int iMax) {
		// Both bounds are inclusive: getRandom(1, 6) asks nextInt(6) for 0 to 5 and adds 1, giving
		// 1 to 6.
		return random.nextInt(iMax - iMin + 1) + iMin;
	}
}
