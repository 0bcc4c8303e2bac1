/*
 * Drives MainActivity through Robolectric by clicking its views and then checking which layouts
 * are visible, which microphone and track are marked, what the MediaPlayer and SoundPool did, and
 * which intents, files and toasts came out. Each test gets a fresh activity from AppHost.launch()
 * in the @Before method. That method also keeps the newest MediaPlayer in player. The helpers turn
 * view state into plain values that the tests compare, and every click idles the main looper so
 * posted work has run before anything is asserted.
 */
package com.nornelio.karaokesing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * Kept so tests can drive the lifecycle (pause, resume, destroy) as well as read the activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * Points to the most recently created MediaPlayer, so after a new track starts it no longer
	 * refers to the earlier one.
	 */
	private MediaPlayer player;

	@Before
	public void launch() {
		// The listener is set before launch, so a player created during startup is caught too.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
		controller = AppHost.launch();
		activity = controller.get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// performClick can post further work to the main looper, and idling runs it before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Joins the entry names of every visible layout in a fixed order, so with only the choose
	 * screen visible it gives "choose_layout". Two visible screens would give "menuchoose_layout",
	 * which lets an equality check also catch overlaps.
	 */
	private String screen() {
		String name = "";
		for (int id : new int[] {R.id.menu, R.id.choose_layout, R.id.inner_layout, R.id.share_layout})
			if (shown(id)) name += activity.getResources().getResourceEntryName(id);
		return name;
	}

	private int icon(int id) {
		// getCreatedFromResId gives the resource the drawable was built from, so icons can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int adsShown() {
		// InterstitialAd.show() logs "shown " plus the unit id under this tag, so each show adds
		// exactly one to the count.
		return (int) ShadowLog.getLogsForTag("InterstitialAd").stream().filter(log -> log.msg.startsWith("shown")).count();
	}

	private int id(String name) {
		// The mark views are looked up by name because their ids are built from numbers such as
		// mic3_select.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	// only microphone `mic` and track `track` are marked
	private void assertMarked(int mic, int track) {
		// There are four microphones and twelve tracks, and the message names the one that failed.
		for (int j = 1; j <= 4; j++) assertEquals("mic" + j, j == mic, shown(id("mic" + j + "_select")));
		for (int j = 1; j <= 12; j++) assertEquals("track" + j, j == track, shown(id("track" + j + "_check")));
	}

	@Test
	public void launchShowsTheMenuFullScreenWithDefaultsAndLoadsAds() {
		assertEquals("menu", screen());
		assertMarked(1, 1);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNull(activity.getSupportActionBar());
		assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
		assertTrue(activity.adV.interstitial.isLoaded());
	}

	@Test
	public void startOpensTheChooseScreen() {
		click(R.id.button1_start);
		assertEquals("choose_layout", screen());
	}

	@Test
	public void moreOpensTheDeveloperPageAndFallsBackToTheWeb() {
		click(R.id.button2_more);
		// No activity checks are on yet, so the first intent started is recorded even though
		// nothing resolves it.
		assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.share_link)));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, ShadowResolveInfo.newResolveInfo("Browser", "browser"));
		// With activity checks on, only intents that something resolves can start, and only the
		// web link is registered above. This makes the market intent fail, and the button has to
		// fall back to the web page.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(R.id.button2_more);
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void pickingAMicrophoneMarksOnlyIt() {
		click(R.id.button1_start);
		click(R.id.mic3);
		assertMarked(3, 1);
	}

	@Test
	public void pickingATrackPlaysItAndAPressWhilePlayingOnlyStops() {
		click(R.id.button1_start);
		click(R.id.track5);
		assertMarked(1, 5);
		assertEquals(R.raw.trk_5, shadowOf(player).getSourceResId());
		assertTrue(player.isPlaying() && player.isLooping());
		assertEquals(R.drawable.pause, icon(R.id.track5_play));

		// A press on another track's play button while a preview plays must release the preview
		// and mark track 7 without starting a new player.
		MediaPlayer preview = player;
		click(R.id.track7_play);
		assertMarked(1, 7);
		assertSame(preview, player);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
		assertEquals(R.drawable.play, icon(R.id.track5_play));
		assertEquals(R.drawable.play, icon(R.id.track7_play));

		// A second press is needed to actually play track 7 on a newly created player.
		click(R.id.track7_play);
		assertEquals(R.raw.trk_7, shadowOf(player).getSourceResId());
		assertTrue(player.isPlaying());

		// leaving the app pauses the track, coming back plays on, closing it releases it
		controller.pause();
		assertFalse(player.isPlaying());
		controller.resume();
		assertTrue(player.isPlaying());
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void backButtonsReturnAndResetEverything() {
		// The same setup runs for three back buttons. back2 is pressed on the choose screen, back
		// after pressing sing, and back3 on the score screen after playmusic starts and then stops
		// the track.
		for (int back : new int[] {R.id.back2, R.id.back, R.id.back3}) {
			click(R.id.button1_start);
			click(R.id.mic4);
			click(R.id.track2);
			MediaPlayer preview = player;
			if (back != R.id.back2) click(R.id.startplay);
			if (back == R.id.back3) {
				click(R.id.playmusic);
				click(R.id.playmusic);
			}
			click(back);
			assertEquals(back == R.id.back2 ? "menu" : "choose_layout", screen());
			assertMarked(1, 1);
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
			assertEquals(R.drawable.play, icon(R.id.playmusic));
			// Returns to the menu so the next round starts from the same screen.
			if (back != R.id.back2) click(R.id.back2);
		}
	}

	@Test
	public void singShowsThePickedMicrophoneAndPausesThePreview() {
		click(R.id.button1_start);
		click(R.id.mic4);
		click(R.id.track2);
		click(R.id.startplay);
		assertEquals("inner_layout", screen());
		assertEquals(R.drawable.mic4, icon(R.id.microphone));
		assertFalse(player.isPlaying());
	}

	@Test
	public void effectsPlayTheirSounds() {
		// The SoundPool is private, so it is read by reflection to inspect which resources it
		// played.
		SoundPool pool = ReflectionHelpers.getField(activity, "sp");
		int[] effects = {R.id.effect1, R.id.effect2, R.id.effect3, R.id.effect4};
		int[] sounds = {R.raw.eff_01, R.raw.eff_02, R.raw.eff_03, R.raw.eff_04};
		for (int i = 0; i < 4; i++) {
			assertFalse(shadowOf(pool).wasResourcePlayed(sounds[i]));
			click(effects[i]);
			assertTrue(shadowOf(pool).wasResourcePlayed(sounds[i]));
		}
	}

	@Test
	public void playButtonStartsThePickedTrackPausesToAScoreAndRestartsFromTheStart() {
		click(R.id.button1_start);
		click(R.id.track9);
		// The second press on the same track stops its preview, so playmusic below must create a
		// new player.
		click(R.id.track9);
		MediaPlayer stopped = player;
		click(R.id.startplay);
		click(R.id.playmusic);
		assertNotSame(stopped, player);
		assertEquals(R.raw.trk_9, shadowOf(player).getSourceResId());
		assertTrue(player.isPlaying() && player.isLooping());

		// Each round stops the track to reach the score screen, then repeats and plays again, and
		// the score must stay between 20 and 100.
		for (int i = 0; i < 100; i++) {
			click(R.id.playmusic);
			assertFalse(player.isPlaying());
			assertEquals("share_layout", screen());
			int score = Integer.parseInt(((TextView) activity.findViewById(R.id.share_text)).getText().toString());
			assertTrue(score >= 20 && score <= 100);
			click(R.id.repeat);
			assertEquals("inner_layout", screen());
			// The player is moved to 5000 ms, and the position of 0 afterwards shows that replay
			// rewinds instead of resuming.
			player.seekTo(5000);
			click(R.id.playmusic);
			assertTrue(player.isPlaying());
			assertEquals(0, player.getCurrentPosition());
			assertEquals(R.drawable.pause, icon(R.id.playmusic));
		}
	}

	@Test
	public void backKeyGoesToTheMenuAndClosesTheAppThere() {
		click(R.id.button1_start);
		click(R.id.startplay);
		// From the sing screen, back skips the choose screen and lands on the menu.
		activity.onBackPressed();
		assertEquals("menu", screen());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void imageButtonsAreTintedWhilePressedAndStillClick() {
		View start = activity.findViewById(R.id.button1_start);
		long now = SystemClock.uptimeMillis();
		// The press at (10,10) must tint the image, and the release must remove the tint. The
		// click runs only after the looper idles.
		start.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertNotNull(((ImageView) start).getDrawable().getColorFilter());
		start.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertNull(((ImageView) start).getDrawable().getColorFilter());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("choose_layout", screen());
	}

	@Test
	public void interstitialsShowOnEveryOtherCallAndAfterTheDelay() {
		// The first and third calls show an ad and the second does not.
		activity.showAd();
		assertEquals(1, adsShown());
		activity.showAd();
		assertEquals(1, adsShown());
		activity.showAd();
		assertEquals(2, adsShown());

		activity.adV.showAD(1000);
		// After 999 ms nothing has shown, and the extra millisecond reaches the 1000 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(2, adsShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(3, adsShown());
	}

	@Test
	public void resultCardIsMadeSquareAtFirstFocus() {
		// The card is fetched before the result screen appears, and it must be square once that
		// screen has focus.
		View card = activity.findViewById(R.id.share_inner);
		toResult();
		assertEquals(card.getHeight(), card.getWidth());
	}

	/**
	 * Starts singing with the default microphone and track, then presses play twice (start, then
	 * stop) to reach the score screen.
	 */
	private void toResult() {
		click(R.id.button1_start);
		click(R.id.startplay);
		click(R.id.playmusic);
		click(R.id.playmusic);
	}

	private File[] pictures() {
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		// listFiles returns null when the folder does not exist, and the empty array keeps the
		// length checks valid.
		return files == null ? new File[0] : files;
	}

	@Test
	public void saveWritesTheCardWithThePermission() throws Exception {
		// With the permission already granted, save writes at once without asking.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		toResult();
		click(R.id.save);
		assertEquals(1, pictures().length);
		Bitmap saved;
		try (InputStream png = new FileInputStream(pictures()[0])) {
			saved = BitmapFactory.decodeStream(png);
		}
		View card = activity.findViewById(R.id.share_inner);
		// The saved PNG must have exactly the card's size.
		assertEquals(card.getWidth(), saved.getWidth());
		assertEquals(card.getHeight(), saved.getHeight());
	}

	@Test
	public void saveAsksForThePermissionAndFollowsTheAnswer() {
		toResult();
		click(R.id.save);
		assertEquals(0, pictures().length);
		// Without the permission, nothing is written and the write permission is requested.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Denial only shows a toast, while granting shows a toast and completes the pending save.
		activity.onRequestPermissionsResult(activity.REQUEST_WRITE, asked, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(activity.getString(R.string.permission_notgranted), ShadowToast.getTextOfLatestToast());
		assertEquals(0, pictures().length);

		activity.onRequestPermissionsResult(activity.REQUEST_WRITE, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
		assertEquals(1, pictures().length);
	}

	@Test
	public void shareSendsTheCardAndTheScore() throws Exception {
		toResult();
		String score = ((TextView) activity.findViewById(R.id.share_text)).getText().toString();
		click(R.id.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		// The score is matched with spaces around it, so a score of 8 does not pass by matching
		// inside 80.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(" " + score + " "));
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		// Decoding through the content resolver shows that the shared content Uri can be opened
		// and holds a valid image.
		assertNotNull(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream)));
	}
}
