/*
 * Base activity that sets up a full-screen, keep-awake window with the main layout. It then wires
 * up the subclass, the ads, sharing and the SFun helper, in that order. It also counts showAd
 * calls so an interstitial appears on alternate calls. When a runtime permission request is
 * granted, it passes the result on to the subclass's resultRequest.
 */
package com.nornelio.karaokesing;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class StartActivity extends AppCompatActivity {

	private static String LOG_TAG = "";
	public boolean DEBUG_MODE = false;	
	
	public GAdv adV;
	public SFun sFun;
	public Share shareAll;
	private Point displaySize;
	private int countGames = 0;	
	
	public final int REQUEST_CAMERA = 1;
	public final int REQUEST_WRITE = 2;
	public final int REQUEST_READ = 3;
	public final int REQUEST_RECORD = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);				
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();		
	}
	
	private void init() {
		LOG_TAG = getString(R.string.log_tag) + this.getClass().getSimpleName();
		setSizes();		
		// The cast only works when the running activity is a MainActivity. Its init runs before
		// adV and shareAll are created here.
		MainActivity.instance = ((MainActivity)this);			
		MainActivity.getInstance().init();		
		// GAdv looks up the banner view in the layout, so it has to follow setContentView.
		adV = new GAdv(this); 	
		shareAll = new Share(this);
		sFun = new SFun(this);
	}
	
	private void setSizes() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);    
	    displaySize = new Point(displaymetrics.widthPixels, displaymetrics.heightPixels);
	}
	
	// shows an interstitial on every second call
	public void showAd() {
		// countGames starts at 0, so the first, third and fifth calls show an ad.
		if (countGames % 2 == 0)
			adV.showAD();
		countGames++;
	}
	
	public Point getDisplaySize() {
		return displaySize;
	}
	
	@Override
	protected void onStop() {
		super.onStop();         
	}	
	  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
    @Override
	public void onResume() {
	  super.onResume();
	}

    @Override
	public void onPause() {
	  super.onPause();
	}

	/**
	 * Only the first permission in the array is checked. After asking it returns false, and the
	 * answer arrives in onRequestPermissionsResult.
	 */
	public boolean requestPermission(String[] permission, int requestCode) {
		if (ActivityCompat.checkSelfPermission(this, permission[0]) 
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, permission, requestCode);
			return false;
		} else
			return true;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,	int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CAMERA:
			case REQUEST_READ:
			case REQUEST_WRITE:
			case REQUEST_RECORD:
				// An empty result array counts as a refusal.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					MainActivity.getInstance().resultRequest(requestCode);
					Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_SHORT).show();					
				} else
					Toast.makeText(this, R.string.permission_notgranted, Toast.LENGTH_SHORT).show();				
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}	
	
}
