/*
 * Hosts the drawing view as the whole screen. Before any view exists, it measures the display into
 * ActivityStruc, reads the status bar height and loads the touch sound, because the view's
 * constructor reads these. A fresh drawing view is built and configured on every resume, vibration
 * is stopped on pause, and the sound pool is released on destroy. The back key opens a three-item
 * dialog instead of leaving, and an interstitial ad is requested at creation and shown once it has
 * loaded.
 */
package com.alsavio.electricalscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ActivityMain extends Activity{
	
	private String TAG = this.getClass().getName().substring("com.acmecorp.".length());
	private boolean LOG = true;
	
	private ActivityDraw drawView;
	public SoundPool soundPool;
	public int touchSound, closeCount;
	private InterstitialAd interstitial;
	public int statusBarHeight;
	private Context context;
	
	private static final String REKLAM_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LOG) Log.e(TAG, "onCreate");
		
		context = this;
		initScreenResolution();
		statusBarHeight = getStatusBarHeight();
		// Allows up to 10 simultaneous streams; the drawing view plays touchSound on touch down
		// and stops that stream on release.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	    touchSound = soundPool.load(this, R.raw.electricsound, 1);
	    
	    interstitial = new InterstitialAd(ActivityMain.this);
		interstitial.setAdUnitId(REKLAM_ID);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		
		interstitial.setAdListener(new AdListener() {
			
			@Override
			public void onAdLoaded() {
				// The ad appears as soon as loading finishes, without waiting for any user action.
				if(interstitial.isLoaded()) interstitial.show();
			}
		});
	}

	@Override
	protected void onResume() {
		if (LOG) Log.e(TAG, "onResume");
		super.onResume();
		// A new view is created on each resume, so settings changed on the preferences screen are
		// picked up on return. updateSettings must come after construction because updatePaints
		// uses the paints the constructor builds.
		drawView = new ActivityDraw(this);
		setContentView(drawView);
		drawView.updateSettings();
	}

	@Override
	protected void onPause() {
		if (LOG) Log.e(TAG, "onPause");
		super.onPause();
		drawView.stopVibrate();
	}
	
	@Override
	protected void onDestroy() {
		if (LOG) Log.e(TAG, "onDestroy");
		super.onDestroy();
		soundPool.release();
	}
	
	@Override
	public void onBackPressed() {
		if (LOG) Log.e(TAG, "onBackPressed");
		showDialog();
	}
	
	private void initScreenResolution() {
		if (LOG) Log.e(TAG, "initScreenResolution");
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) { // getSize is unavailable
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        // Stored statically for the drawing view, whose corner and random edge positions are
        // computed from these sizes.
        ActivityStruc.screenWidth = point.x;
        ActivityStruc.screenHeight = point.y;
	}
	

	/**
	 * getting screen status bar height
	 * return: int statusBarHeight, 0 if unknown
	 */
	public int getStatusBarHeight() {
		if (LOG) Log.e(TAG, "getStatusBarHeight");
		int statusBarHeight = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		if (LOG) Log.e(TAG, "statusBarHeight - " + statusBarHeight);
		return statusBarHeight;
	}

	private void showDialog() {
		final CharSequence[] items = new CharSequence[] {getString(R.string.rate_this_app), getString(R.string.settings), getString(R.string.exit)};

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Choose action");
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int item) {
	        	// Indices follow the items array: rate, settings, exit.
	        	switch (item) {
	        	case 0:
	        		ActivityRate.rate(context);
	        		break;
	        	case 1:
	        		startActivity(new Intent(getApplicationContext(), ActivityPref.class));
	        		break;
	        	case 2:
	        		System.exit(0);
	        		break;
	        	}
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	
	
	private void superBackPressed() {
		super.onBackPressed();
	}

	
}
