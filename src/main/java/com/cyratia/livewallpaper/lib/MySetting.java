/*
 * Preference screen base that stores values in a named SharedPreferences file and offers typed
 * save and read helpers over it. A subclass must call the two-argument onCreate with the file name
 * before any helper, since it sets both the screen's preference file and the prefs and editor the
 * helpers use.
 */
package com.cyratia.livewallpaper.lib;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MySetting extends PreferenceActivity {
	SharedPreferences prefs = null;
	SharedPreferences.Editor prefsEditor=null;

	protected void onCreate(Bundle savedInstanceState,String preferenceName) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(preferenceName);

		prefs = getSharedPreferences(preferenceName,MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//初期化
	public void allDeletePrefData(){
		// Removes every key in this preferences file.
		prefsEditor.clear();
		prefsEditor.commit();
	}
	/**
	 * Every save reuses the one editor and commits at once, synchronously.
	 */
	public void saveStringData(String key,String val){
		prefsEditor.putString(key, val);
		prefsEditor.commit();
	}
	public void saveIntData(String key,int val){
		prefsEditor.putInt(key, val);
		prefsEditor.commit();
	}
	public void saveLongData(String key,long val){
		prefsEditor.putLong(key, val);
		prefsEditor.commit();
	}
	public void saveFloatData(String key,float val){
		prefsEditor.putFloat(key, val);
		prefsEditor.commit();
	}
	public void saveBooleanData(String key,boolean val){
		prefsEditor.putBoolean(key, val);
		prefsEditor.commit();
	}

	/**
	 * Missing keys read as an empty string, 0 or false.
	 */
	public String readStringData(String key){
		return prefs.getString(key,"");
	}
	public int readIntData(String key){
		return prefs.getInt(key,0);
	}
	public long readLongData(String key){
		return prefs.getLong(key,0);
	}
	public float readFloatData(String key){
		return prefs.getFloat(key,0);
	}
	public boolean readBooleanData(String key){
		return prefs.getBoolean(key,false);
	}
}
