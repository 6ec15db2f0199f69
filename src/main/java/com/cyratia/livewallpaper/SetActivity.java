/*
 * Works as a pass-through screen. On creation it shows a toast built from three strings and opens
 * the system live wallpaper picker, then closes itself when that picker returns with this
 * activity's request code.
 */
package com.cyratia.livewallpaper;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class SetActivity extends AppCompatActivity {
	/**
	 * 壁紙選択画面の結果を識別する為のID
	 */
	private int REQUEST_CODE = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, getString(R.string.toast1) + getString(R.string.app_name) + getString(R.string.toast2), Toast.LENGTH_LONG).show();
		// Build.VERSION.SDK holds the API level as a string, so it is parsed before the range
		// checks. API levels 11 to 13 name the picker activity by its component, while all other
		// levels use the chooser action.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		Intent intent = new Intent();
		if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		} else if (Build.VERSION_CODES.HONEYCOMB <= sdkVersion
				&& sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			intent.setClassName("com.android.wallpaper.livepicker",
					"com.android.wallpaper.livepicker.LiveWallpaperActivity");
		} else if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= sdkVersion) {
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		}
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * 壁紙選択画面から戻ったら閉じる
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {

			// Activityを閉じる
			finish();
		}
	}

}
