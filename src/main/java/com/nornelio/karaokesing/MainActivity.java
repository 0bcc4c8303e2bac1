/*
 * Runs the karaoke screens (a menu, a chooser for microphone and backing track, a singing screen
 * and a result screen), switching between them only by toggling the visibility of four layouts.
 * Every button goes through onClick, which keeps the chosen microphone and track numbers and one
 * MediaPlayer shared across the screens. reset releases that player and returns the choices to
 * microphone 1 and track 1. Resource ids are built from numbered names, so views and raw files
 * must follow patterns such as track<n>_play and trk_<n>. The parent activity calls init after the
 * layout has been set.
 */
package com.nornelio.karaokesing;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends StartActivity {

	
	/**
	 * Set by the parent activity's init just before it calls init here.
	 */
	public static MainActivity instance;

	public static MainActivity getInstance() {
		return instance;
	}
	
	private static String LOG_TAG = "";
	private String sharerText;
	private int score;
	
	public PercentRelativeLayout screenMenu, screenResult, screenInner, screenChoose;
	
	private MediaPlayer music;
	private int micChoose, musicChoose;
	private SoundPool sp;
	/**
	 * Sound ids from SoundPool.load, indexed 0 to 3 in load order; effectsIds collects the stream
	 * id returned by each play.
	 */
	private ArrayList<Integer> effects = new ArrayList<Integer>();
	private ArrayList<Integer> effectsIds = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	/**
	 * Views are looked up first because the screen toggles and reset below use them.
	 */
	public void init() {
		LOG_TAG = getString(R.string.log_tag) + this.getClass().getSimpleName();
		setViews();
		setTexts();
		setSizes();
		setMusic();
		screenMenu.setVisibility(View.VISIBLE);
		screenChoose.setVisibility(View.INVISIBLE);
		screenInner.setVisibility(View.INVISIBLE);
		screenResult.setVisibility(View.INVISIBLE);		
		reset();
	}	
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button1_start:
				showAd();
				screenMenu.setVisibility(View.INVISIBLE);
				screenChoose.setVisibility(View.VISIBLE);
				break;
			case R.id.button2_more:
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Example+Dev")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Example+Dev")));
				}
				break;	
			case R.id.effect1:
				startSound(0);
				break;
			case R.id.effect2:
				startSound(1);
				break;
			case R.id.effect3:
				startSound(2);
				break;
			case R.id.effect4:
				startSound(3);
				break;
			case R.id.back:
			case R.id.back3:  
				screenChoose.setVisibility(View.VISIBLE);					
				screenInner.setVisibility(View.INVISIBLE);
				screenResult.setVisibility(View.INVISIBLE);
				showAd();
				reset();
				break;
			case R.id.save:
				// True means the permission is already held, so saving happens now. Otherwise
				// saving happens in the permission callback, and only if the user grants it.
				if(requestPermission(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE)) {
					resultRequest(REQUEST_WRITE);
				};
				break;
			case R.id.share:
				shareAll.shareButtons(createShareImg(), Share.ShareType.SHARE, sharerText);
				break;
			case R.id.repeat:				
				screenInner.setVisibility(View.VISIBLE);
				screenResult.setVisibility(View.INVISIBLE);				
				showAd();
				break;	
			case R.id.playmusic:
				// Three states. A playing track ends the song and shows the result; a paused
				// player restarts from the beginning; no player means one is created first.
				if (music != null && music.isPlaying()) {				
					((ImageView) v).setImageResource(R.drawable.play);
					music.pause();
					screenInner.setVisibility(View.INVISIBLE);
					screenResult.setVisibility(View.VISIBLE);					
					// nextInt(81) gives 0 to 80, so after adding 20 the score runs from 20 to 100.
					score = new Random().nextInt(101 - 20) + 20;
					((TextView)findViewById(R.id.share_text)).setText(String.valueOf(score));
					// Rebuilt after the score changes so the share text carries the new score.
					setTexts();
					showAd();
				} else if (music != null && !music.isPlaying()) {
					((ImageView) v).setImageResource(R.drawable.pause);
					music.seekTo(0);
					music.start();
				} else if (music == null) {
					int idmusic = getResources().getIdentifier("trk_" + musicChoose, "raw", getPackageName());
					music = MediaPlayer.create(this, idmusic);
					music.setLooping(true);
					// Calling itself again lands in the paused branch above, which sets the pause
					// icon and starts the track from 0.
					onClick(findViewById(R.id.playmusic));
				}
				break;
			case R.id.back2:
				showAd();
				screenMenu.setVisibility(View.VISIBLE);
				screenChoose.setVisibility(View.INVISIBLE);					
				screenInner.setVisibility(View.INVISIBLE);
				screenResult.setVisibility(View.INVISIBLE);			
				reset();
				break;				
			case R.id.startplay:				
				screenChoose.setVisibility(View.INVISIBLE);					
				screenInner.setVisibility(View.VISIBLE);
				// The preview is only paused, not released, so the play button later restarts it
				// from 0 through its paused branch.
				if (music != null && music.isPlaying()) music.pause();
				int idreso = getResources().getIdentifier("mic" + micChoose, "drawable", getPackageName());
				((ImageView)findViewById(R.id.microphone)).setImageResource(idreso);				
				break;
			case R.id.mic1:
			case R.id.mic2:
			case R.id.mic3:
			case R.id.mic4:
					// Hides every selection marker, then shows the one whose mic<j> id matches the
					// clicked view and stores that j as the choice.
					for (int j = 1; j <= 4; j++) {
						int idselect = getResources().getIdentifier("mic" + j + "_select", "id", getPackageName());
						int idmic = getResources().getIdentifier("mic" + j, "id", getPackageName());						
						findViewById(idselect).setVisibility(View.INVISIBLE);
						if (idmic == v.getId()) {
							micChoose = j;
							findViewById(idselect).setVisibility(View.VISIBLE);	
						}
					} 
				break;
			case R.id.track1:
			case R.id.track2:
			case R.id.track3:
			case R.id.track4:
			case R.id.track5:	
			case R.id.track6:
			case R.id.track7:
			case R.id.track8:
			case R.id.track9:
			case R.id.track10:	
			case R.id.track11:	
			case R.id.track12:	
					// A tap on a track row is forwarded to that row's own play button.
					for (int j = 1; j <= 12; j++) {
						int idtrack = getResources().getIdentifier("track" + j, "id", getPackageName());
						int idplay = getResources().getIdentifier("track" + j + "_play", "id", getPackageName());
						if (idtrack == v.getId()) onClick(findViewById(idplay));						
					}					
				break;						
			case R.id.track1_play:
			case R.id.track2_play:
			case R.id.track3_play:
			case R.id.track4_play:
			case R.id.track5_play:	
			case R.id.track6_play:
			case R.id.track7_play:
			case R.id.track8_play:
			case R.id.track9_play:
			case R.id.track10_play:	
			case R.id.track11_play:	
			case R.id.track12_play:	
					for (int j = 1; j <= 12; j++) {
						int idplay = getResources().getIdentifier("track" + j + "_play", "id", getPackageName());
						int idcheck = getResources().getIdentifier("track" + j + "_check", "id", getPackageName());
						((ImageView)findViewById(idplay)).setImageResource(R.drawable.play);
						findViewById(idcheck).setVisibility(View.INVISIBLE);
						if (idplay == v.getId()) {
							musicChoose = j;
							findViewById(idcheck).setVisibility(View.VISIBLE);
						}
					}
					
					// Any playing track is stopped and released, so a tap while music plays only
					// stops it. The new selection is still marked, and a second tap starts it.
					if (music != null && music.isPlaying()) {
						music.pause();
						music.release();
						music = null;				
					} else {
						((ImageView)findViewById(v.getId())).setImageResource(R.drawable.pause);
						int idmusic = getResources().getIdentifier("trk_" + musicChoose, "raw", getPackageName());
						music = MediaPlayer.create(this, idmusic);
						music.setLooping(true);
						music.start();
					}
				break;					
		}		
	}	
	
	/**
	 * Releases the player if there is one and restores the defaults of microphone 1 and track 1,
	 * with every play icon showing play.
	 */
	private void reset() {
		if (music != null) {
			if (music.isPlaying()) music.pause();
			music.release();
			music = null;
		}	
		for (int j = 1; j <= 4; j++) {
			int idselect = getResources().getIdentifier("mic" + j + "_select", "id", getPackageName());						
			findViewById(idselect).setVisibility(View.INVISIBLE);
			if (j == 1) {
				micChoose = j;
				findViewById(idselect).setVisibility(View.VISIBLE);	
			}
		} 
		for (int j = 1; j <= 12; j++) {
			int idplay = getResources().getIdentifier("track" + j + "_play", "id", getPackageName());
			int idcheck = getResources().getIdentifier("track" + j + "_check", "id", getPackageName());
			((ImageView)findViewById(idplay)).setImageResource(R.drawable.play);
			findViewById(idcheck).setVisibility(View.INVISIBLE);
			if (j == 1) {
				musicChoose = j;
				findViewById(idcheck).setVisibility(View.VISIBLE);
			}
		}
		((ImageView)findViewById(R.id.playmusic)).setImageResource(R.drawable.play);
	}
	
	private void setViews() {
		screenMenu = findViewById(R.id.menu);
		screenResult = findViewById(R.id.share_layout);
		screenInner = findViewById(R.id.inner_layout);
		screenChoose = findViewById(R.id.choose_layout);
	}
	
	private void setTexts() {
		// For a score of 57 the text is the iplay string, then 57, then the inapp, app name, hash
		// and link strings, all joined by single spaces.
		sharerText = getString(R.string.iplay) + " " + score + " " + getString(R.string.inapp) + " " +
				getString(R.string.app_name) + " " +  getString(R.string.hash) + " " + getString(R.string.share_link);		
	}
	
	private void setSizes() {
		
	}

	private void setMusic() {
		// Up to 5 streams can play at once, on the music audio stream.
		sp = new SoundPool(5, android.media.AudioManager.STREAM_MUSIC, 0);
		effects.add(sp.load(this, R.raw.eff_01, 1));
		effects.add(sp.load(this, R.raw.eff_02, 1));
		effects.add(sp.load(this, R.raw.eff_03, 1));
		effects.add(sp.load(this, R.raw.eff_04, 1));
	}
		
	private void stopSounds(){
		for (int i=0;i<effectsIds.size(); i++)
			sp.stop(effectsIds.get(i));
	}
	
	private void startSound(int i){
		// Plays the effect once at full volume in both channels at normal rate; the stream id is
		// kept so stopSounds can stop it.
		effectsIds.add(sp.play(effects.get(i), 1.0f, 1.0f, 0, 0, 1.0f));
		
	}
	
	private boolean inited = false;
		
	// renders the result panel into a bitmap with light colours for sharing
	private Bitmap createShareImg() {
		// The background and white text are shown only while the drawing cache is captured;
		// afterwards the normal look is restored.
		findViewById(R.id.share_bg).setVisibility(View.VISIBLE);
		findViewById(R.id.share_inner).setDrawingCacheEnabled(true);			
      ((TextView)findViewById(R.id.share_text)).setTextColor(getResources().getColor(R.color.white_color));
		Bitmap bitmap_sh = Bitmap.createBitmap(findViewById(R.id.share_inner).getDrawingCache()); 
		findViewById(R.id.share_inner).setDrawingCacheEnabled(false);
		findViewById(R.id.share_bg).setVisibility(View.INVISIBLE);
      ((TextView)findViewById(R.id.share_text)).setTextColor(getResources().getColor(R.color.blue_color));
		return bitmap_sh;
	}	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The inited flag limits this to the first gain of focus, after layout has measured the
		// panel. Its width is then set to its height, making it square.
		if (hasFocus && !inited) {
			inited = true;				
			findViewById(R.id.share_inner).getLayoutParams().width = findViewById(R.id.share_inner).getHeight();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Any screen other than the menu returns to the menu through the back2 path, which also
		// resets the choices.
		if (screenMenu.getVisibility() == View.INVISIBLE)
			onClick(findViewById(R.id.back2));
		else
	        super.onBackPressed();
	}
	
   @Override
   protected void onStart() {    	
        super.onStart();
   }

   @Override
   protected void onStop() {
        super.onStop();
   }
   
   // A track playing when the app is left pauses and plays on when it comes back.
   private boolean musicPaused = false;

   @Override
   public void onPause() {
      super.onPause();
      // Set only when a track is actually playing, so a song the user had paused stays paused on
      // return.
      musicPaused = music != null && music.isPlaying();
      if (musicPaused) music.pause();
   }
   
   @Override
   public void onResume() {
      super.onResume();
      if (musicPaused) music.start();
      musicPaused = false;
   }
    
   @Override
   protected void onDestroy() {
      super.onDestroy(); 
      if (music != null) music.release();
      sp.release();
   }   
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }	
   
	/**
	 * Only the write request has an action, which saves the share image; other codes do nothing
	 * here.
	 */
	public void resultRequest(int requestCode) {
		switch (requestCode) {
			case REQUEST_WRITE:
				shareAll.shareButtons(createShareImg(), Share.ShareType.SAVE, sharerText);			
				break;
		}	
	}
   
}
