/*
 * Asks the launcher to add a home screen shortcut that opens the settings screen, then finishes
 * without showing any screen of its own.
 */
package com.cyratia.livewallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/*--------------------------------------*
 * ショートカット処理用Activity
 *--------------------------------------*/
public  class  Shortcut  extends  AppCompatActivity
{
	/*--------------------------------------*
	 * 設定画面へのショートカットを作成して終了する
	 *--------------------------------------*/
	protected  void  onCreate(Bundle  savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent  shortcutIntent  =  new  Intent(Intent.ACTION_VIEW);
		shortcutIntent.setClassName(this,  SettingsActivity.class.getName());

		Intent  intent  =  new  Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,  shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,  getString(R.string.shortcut));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,  Intent.ShortcutIconResource.fromContext(this,  R.drawable.icon));
		// The request goes out as a broadcast, so the shortcut appears only if the launcher
		// receives this action. Nothing reports back, so the activity finishes at once.
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(intent);

		finish();
	}
}
