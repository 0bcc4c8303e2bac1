/*
 * Loads one interstitial ad and one bottom banner as soon as it is constructed, and adds every
 * device id in the devices_id array as a test device on both requests. When an interstitial is
 * closed, its listener loads the next one with the same request, so a later showAD can display
 * whichever ad is ready. Both showAD variants do nothing while no ad is loaded; one of them waits
 * for a delay first. The constructor needs an Activity context whose layout already contains
 * adv_bottom.
 */
package com.nornelio.karaokesing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GAdv extends Application {

	private static String LOG_TAG = "";
	public InterstitialAd interstitial;
		
	Activity activity;
	
	private Context myActivity;
		
    public GAdv(Context ctx) {      
    	myActivity = ctx;
    	// The cast fails unless the context passed in is an Activity.
    	activity = (Activity) myActivity;
    	LOG_TAG = myActivity.getString(R.string.log_tag) + this.getClass().getSimpleName();
    	
    	interstitial = new InterstitialAd(ctx);
    	interstitial.setAdUnitId(myActivity.getString(R.string.adv_inter));             	
   	 	AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
   	 	String[] testers = myActivity.getResources().getStringArray(R.array.devices_id);
		for (int i=0; i<testers.length; i++)
			adRequestBuilder.addTestDevice(testers[i]);
   	 	// Final so the close listener below can reuse this same request for every reload.
   	 	final AdRequest adRequest = adRequestBuilder.build();
   	 
    	interstitial.setAdListener(new AdListener() {
    		@Override 
    		public void onAdLoaded() {
            }
    		@Override
    		public void onAdClosed() {
    			// preload the next interstitial once the current one is dismissed
    			interstitial.loadAd(adRequest);
    		}
		});		     
    	
    	interstitial.loadAd(adRequest);
    	
		AdView ab = activity.findViewById(R.id.adv_bottom);			
		AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();			
		for (int i=0; i<testers.length; i++)
			adRequestBannerBuilder.addTestDevice(testers[i]);					
		AdRequest adRequestBanner = adRequestBannerBuilder.build();
		ab.loadAd(adRequestBanner);  	
    }
    
    /**
     * The delay is in milliseconds. The loaded check runs when the task fires, not when it is
     * posted, on the looper of the calling thread.
     */
    public void showAD(int delay){ 
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (interstitial != null) {
	            	if (interstitial.isLoaded()) {
	            		interstitial.show();
	            	}
	       		}				
			}
		}, delay);    	
	}
    
    public void showAD(){
    	if (interstitial != null) {
        	if (interstitial.isLoaded()) {
        		interstitial.show();
        	}
   		}
	}
}
