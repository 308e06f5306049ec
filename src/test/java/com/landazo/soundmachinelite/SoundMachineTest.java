/*
 * Drives the activity and its bound service through user actions under Robolectric and checks what
 * the screen, preferences, media players, wake lock, notifications and started intents show
 * afterwards. Each test builds a fresh app through SoundMachineStart.launch and steers simulated
 * time with pass, so countdowns and clip endings happen only when a test asks. Every MediaPlayer
 * the app creates is collected in creation order, so indices into players count players made so
 * far. The timer length lives under "count" and favourites under fav1 to fav4 in the
 * "SoundMachine" preferences.
 */
package com.landazo.soundmachinelite;

import static com.landazo.soundmachinelite.SoundMachineStart.launch;
import static com.landazo.soundmachinelite.SoundMachineStart.pass;
import static com.landazo.soundmachinelite.SoundMachineStart.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SoundMachineTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The preference file the app reads, so values written before start() are what the activity
	 * finds at launch.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("SoundMachine", Context.MODE_PRIVATE);
	/**
	 * Filled in creation order; each play of a sound adds four players, as the assertions below
	 * count.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private ActivityController<SoundMachine> controller;
	private Gallery gallery;
	private Button pickTime;

	@Before
	public void collectPlayers() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/**
	 * Can be called twice in one test; the second call builds a new activity and service and
	 * rebinds gallery and pickTime, which is how tests check what survives a relaunch.
	 */
	private void start() {
		controller = launch();
		SoundMachine activity = controller.get();
		gallery = activity.findViewById(R.id.gallery);
		pickTime = activity.findViewById(R.id.pickTime);
	}

	private void tap(int position) {
		// Passes no view and uses the position as the id, so the click listener has to work from
		// the position alone.
		gallery.performItemClick(null, position, position);
	}

	private ImageView clickStar(int position) {
		gallery.setSelection(position);
		// Runs whatever setSelection queued on the main looper before the selected tile's view is
		// read.
		pass(0);
		ImageView star = gallery.getSelectedView().findViewById(R.id.favoriteImage);
		star.performClick();
		return star;
	}

	private static int shown(ImageView view) {
		// Gives the resource id the drawable was loaded from, such as R.drawable.star_on, so tests
		// compare ids rather than images.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private boolean wakeLockHeld() {
		// Checks only the most recently created wake lock, so it relies on the app's lock being
		// the latest one.
		return ShadowPowerManager.getLatestWakeLock().isHeld();
	}

	@Test
	public void launchShowsTilesAndLengthBindsServiceAndBringsBackFavorites() {
		prefs.edit().putInt("fav1", 3).commit();
		start();
		assertEquals(22, gallery.getCount());
		// 00 : 15 : 00 is the length used when no count is stored.
		assertEquals("00 : 15 : 00", pickTime.getText().toString());
		assertEquals(SoundMachineService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// the bound service got the length and the activity as its listener
		service.play();
		pass(1000);
		assertEquals("00 : 14 : 59", pickTime.getText().toString());
		// the saved favourite is marked: its star unmarks it
		assertEquals(R.drawable.star_off, shown(clickStar(3)));
		assertFalse(prefs.contains("fav1"));
	}

	@Test
	public void tappingSoundPlaysItsClipsInTheRingAndCountsDown() {
		start();
		tap(0);
		// One tap on tile 0 makes four players; players 0 and 1 carry airplane and airplane2, the
		// first two clips of the ring.
		assertEquals(4, players.size());
		assertEquals(R.raw.airplane, shadowOf(players.get(0)).getSourceResId());
		assertEquals(R.raw.airplane2, shadowOf(players.get(1)).getSourceResId());
		assertTrue(players.get(0).isPlaying());
		assertTrue(service.isPlaying());
		assertTrue(wakeLockHeld());
		pass(1000);
		assertEquals("00 : 14 : 59", pickTime.getText().toString());
		// the finished clip reloaded itself; after the airplane's 9500 ms loop the next one plays
		assertTrue(shadowOf(players.get(0)).isPrepared());
		// 1000 + 8600 = 9600 ms, just past the 9500 ms loop, so by now the second player has taken
		// over.
		pass(8600);
		assertTrue(players.get(1).isPlaying());
	}

	@Test
	public void tappingPlayingSoundPausesAndResumesWithTimeLeftAndAnotherSwitches() {
		start();
		tap(0);
		pass(60000);
		// After one minute, 15:00 has become 14:00; the second tap pauses, keeps that time and
		// releases the first player.
		tap(0);
		assertEquals("00 : 14 : 00", pickTime.getText().toString());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertFalse(service.isPlaying());
		assertFalse(wakeLockHeld());
		tap(0);
		pass(1000);
		assertEquals("00 : 13 : 59", pickTime.getText().toString());
		pass(29000);
		tap(0);
		// Resuming counts on from 14:00: 13:59 after one second, 13:30 after 29 more, when it
		// pauses again.
		assertEquals("00 : 13 : 30", pickTime.getText().toString());
		tap(0);
		tap(1);
		// Four plays so far (start, two resumes, switch) at four players each give 16; player 8
		// belongs to the last airplane play, released by the switch, and 12 begins the applause
		// ring.
		assertEquals(16, players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(8)).getState());
		assertEquals(R.raw.applause, shadowOf(players.get(12)).getSourceResId());
		assertTrue(players.get(12).isPlaying());
		assertTrue(service.isPlaying());
	}

	@Test
	public void timerRunningOutStopsEverythingAndNextPlayRunsFullLength() {
		start();
		tap(0);
		controller.userLeaving();
		// 900000 ms is exactly the 15 minute default, so the timer runs out here and the
		// notification posted on leaving is gone.
		pass(900000);
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertEquals("00 : 00 : 00", pickTime.getText().toString());
		assertFalse(service.isPlaying());
		assertFalse(wakeLockHeld());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
		tap(0);
		pass(1000);
		// After running out, the next tap starts again from the full 15 minutes, not from zero.
		assertEquals("00 : 14 : 59", pickTime.getText().toString());
		// a play with no length is not ended by the timer it follows
		service.setPlayCount(0);
		service.play();
		pass(900000);
		assertTrue(service.isPlaying());
	}

	private AlertDialog openTimer() {
		pickTime.performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		pass(0);
	}

	private static void set(TimePicker picker, int hour, int minute) {
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}

	@Test
	public void timePickerSetsSavesAndClearsTheLength() {
		start();
		AlertDialog dialog = openTimer();
		// The dialog's view is the picker itself, and the same picker object shows again on later
		// openings, so timePicker stays valid below.
		TimePicker timePicker = (TimePicker) shadowOf(dialog).getView();
		assertTrue(timePicker.is24HourView());
		assertEquals(0, (int) timePicker.getCurrentHour());
		assertEquals(15, (int) timePicker.getCurrentMinute());
		set(timePicker, 1, 30);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// 1 h 30 min = 90 × 60000 = 5400000 ms is saved, and confirming also starts playback.
		assertEquals(5400000, prefs.getLong("count", 0));
		assertTrue(players.get(0).isPlaying());
		pass(1000);
		assertEquals("01 : 29 : 59", pickTime.getText().toString());

		dialog = openTimer();
		assertEquals(1, (int) timePicker.getCurrentHour());
		assertEquals(30, (int) timePicker.getCurrentMinute());
		set(timePicker, 2, 0);
		// Cancel keeps the saved 5400000 and playback going although the picker read 2:00.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(5400000, prefs.getLong("count", 0));
		assertTrue(service.isPlaying());

		dialog = openTimer();
		set(timePicker, 0, 0);
		// Confirming 0:00 removes count, stops playback and shows zeros; the relaunch below falls
		// back to 15 minutes.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs.contains("count"));
		assertFalse(service.isPlaying());
		assertEquals("00 : 00 : 00", pickTime.getText().toString());
		start();
		assertEquals("00 : 15 : 00", pickTime.getText().toString());
	}

	@Test
	public void starsMarkUnmarkRefuseAFifthAndComeBack() {
		start();
		for (int position = 0; position < 4; position++) {
			assertEquals(R.drawable.star_on, shown(clickStar(position)));
		}
		// Positions 0 to 3 fill fav1 to fav4 in click order, so fav4 holds 3 and the fifth click
		// is refused with a dialog.
		assertEquals(3, prefs.getInt("fav4", -1));
		assertEquals(R.drawable.star_off, shown(clickStar(5)));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Too many favorites"));
		// unmarking one moves the others up and frees the last slot
		assertEquals(R.drawable.star_off, shown(clickStar(0)));
		// Removing position 0 from fav1 shifts positions 1, 2 and 3 into fav1 to fav3.
		assertEquals(1, prefs.getInt("fav1", -1));
		assertEquals(3, prefs.getInt("fav3", -1));
		assertFalse(prefs.contains("fav4"));

		start();
		// After relaunch tile 2 is still marked, so its click unmarks it, while the freed tile 0
		// marks again.
		assertEquals(R.drawable.star_off, shown(clickStar(2)));
		assertEquals(R.drawable.star_on, shown(clickStar(0)));
	}

	@Test
	public void storedFavoriteOutOfRangeIsIgnored() {
		// -1 and 22 lie outside tiles 0 to 21; tile 0 still marks on its first click, so neither
		// value marks a tile or fills a slot.
		prefs.edit().putInt("fav1", -1).putInt("fav2", 22).commit();
		start();
		assertEquals(R.drawable.star_on, shown(clickStar(0)));
	}

	@Test
	public void adTileOpensMarketPageAndPlaysNothing() {
		start();
		// Position 4 is the ad tile: it starts a market VIEW intent and creates no players.
		tap(4);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.landazo.soundmachine", intent.getDataString());
		assertTrue(players.isEmpty());
		assertFalse(service.isPlaying());
	}

	@Test
	public void leavingWhilePlayingPostsNotificationThatReopensAndComingBackRemovesIt() {
		start();
		tap(0);
		// userLeaving, pause and stop follow the order Android uses when the user presses Home
		// while a sound plays.
		controller.userLeaving().pause().stop();
		NotificationManager nm = notifications();
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.drawable.stat_media_play, notification.icon);
		assertEquals(SoundMachine.class.getName(), shadowOf(notification.contentIntent)
				.getSavedIntent().getComponent().getClassName());
		pass(1000);
		// The countdown still reaches pickTime while the activity is stopped.
		assertEquals("00 : 14 : 59", pickTime.getText().toString());
		controller.restart().resume();
		// Coming back removes the notification without stopping playback.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertTrue(service.isPlaying());
	}
}
