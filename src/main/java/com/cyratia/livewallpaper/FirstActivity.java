/*
 * Shows the app's start menu: it loads a banner ad, then wires four image views as buttons. Two
 * open this app's own screens: the settings screen and the screen that hands off to the system
 * live wallpaper chooser. The other two send a VIEW intent to a Play Store web address. One lists
 * the developer named in a string resource, and the other opens this app's page, found by package
 * name.
 */
package com.cyratia.livewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class FirstActivity extends Activity{

	ImageView setings;
	ImageView setas;
	ImageView more;
	ImageView rate;
	
	
@Override
public void onBackPressed() {
	super.onBackPressed();
	this.finish();
}

@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		
// The layout must contain R.id.adView, or findViewById returns null and loadAd throws.
AdView adView = findViewById(R.id.adView);
// An empty request built with default options; the ad view shows whatever the ads library serves
// for it.
AdRequest adRequest = new AdRequest.Builder().build();
adView.loadAd(adRequest);
		
		setings = findViewById(R.id.settings); 
		setings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
								
				
				Intent intent = new Intent(getApplicationContext(),
						SettingsActivity.class);
				startActivity(intent);
				
			}
		});
		
		
		
		
		setas = findViewById(R.id.setas); 
		setas.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FirstActivity.this,
						SetActivity.class);
				startActivity(intent);
				
			}
		});
		more = findViewById(R.id.more); 
		more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The developer id comes from R.string.more, so changing that resource changes the
				// link. startActivity throws if no app on the device handles the VIEW intent.
				Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.more));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
				
			}
		});
		
		rate = findViewById(R.id.rate); 
		rate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// getPackageName gives the installed package, so the link follows the package the
				// app is built as.
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
				
			}
		});
	}
}
