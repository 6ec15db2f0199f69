/*
 * Makes each image button one choice of the background setting: its tag holds the number stored
 * under bgkey in the shared preferences the wallpaper reads. A click writes that number and marks
 * the button with the s_chou image. Every button listens for preference changes and clears its
 * image when the stored number no longer matches its tag, so only the chosen button stays marked.
 */
package com.cyratia.livewallpaper.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.cyratia.livewallpaper.R;

//なんか設定が変わったら呼ばれる
public class CustomImageButton extends ImageButton implements  OnSharedPreferenceChangeListener{

	private final int FocuseImg = R.drawable.s_chou;

	private Context mcon;

	private final String THIS_KEY = "bgkey";	//設定のキー

	private SharedPreferences mPref;		//共有設定
	private SharedPreferences.Editor editor;	//共有設定

	private String ThisTag = "0";

	public CustomImageButton(Context context) {
		super(context);
	}

	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		mcon = context;

		//インスタンス化
		mPref = mcon.getSharedPreferences(Action.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		editor = mPref.edit();

		//リスナ登録
		mPref.registerOnSharedPreferenceChangeListener(this);

		// A button inflated from XML must carry a numeric string tag, or the parseInt below
		// throws.
		ThisTag = (String) this.getTag();

		//選択中なら印を付ける
		if (mPref.getInt(THIS_KEY, 0) == Integer.parseInt(ThisTag)) {
			this.setImageResource(FocuseImg);

		}



		//タップ時に判断する
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ThisTag = (String) v.getTag();

				//値を設定して
				editor.putInt(THIS_KEY, Integer.parseInt(ThisTag));

				//commit
				editor.commit();

				((ImageButton)v).setImageResource(FocuseImg);						//セット
			}
		});
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals(THIS_KEY)){
			if (mPref.getInt(THIS_KEY, 0) != Integer.parseInt(ThisTag)) {
				setImageDrawable(null);
			}
		}
	}




}
