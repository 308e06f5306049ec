/*
 * Boots the app the way Android would under Robolectric and prints the tile count and the timer
 * text while the first sound plays for three simulated seconds. launch() stands in for the system:
 * it creates the service, makes bindService from the activity reach that same instance, keeps it
 * in the static field the tests read, and gives every media player a one-second clip before the
 * activity is built and resumed. pass() moves the main looper clock, so countdown ticks and clip
 * endings happen only when it is called.
 */
package com.landazo.soundmachinelite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.Button;
import android.widget.Gallery;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as Android launches it, under Robolectric: taps the first sound tile and prints
 * what the screen shows while the timer counts down. Its host part, which Android itself does on
 * a phone, is shared with the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundMachineStart {

	/** The service that the host created and registered for bindService. */
	static SoundMachineService service;

	/**
	 * The host's part: creates SoundMachineService and registers its binder for bindService,
	 * gives every media player its info (clips of one second), then launches SoundMachine.
	 */
	static ActivityController<SoundMachine> launch() {
		Application app = RuntimeEnvironment.getApplication();
		// setupService runs onCreate on a new instance, so every launch replaces the service the
		// static field held before.
		service = Robolectric.setupService(SoundMachineService.class);
		// The binder is fetched once, with a null intent, and returned for any bindService aimed
		// at this component, so the activity and the tests share one service object.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, SoundMachineService.class), service.onBind(null));
		// Every data source reports 1000 ms length and 0 ms preparation, so each clip completes
		// one simulated second after it starts.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return Robolectric.buildActivity(SoundMachine.class).setup();
	}

	/** Lets time pass on the main looper. */
	static void pass(long millis) {
		// idleFor advances the looper clock and runs every message due by then, including delayed
		// ones posted on the way; pass(0) runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void start() {
		SoundMachine activity = launch().get();
		Gallery gallery = activity.findViewById(R.id.gallery);
		Button pickTime = activity.findViewById(R.id.pickTime);
		System.out.println("Gallery tiles: " + gallery.getCount());
		System.out.println("Timer button: " + pickTime.getText());
		// Clicks position 0 with id 0 through the gallery's item click listener, as a tap on the
		// first tile would.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		// Starting from the default 00 : 15 : 00, each one-second pass should print one second
		// less, for example 00 : 14 : 59 after the first.
		for (int second = 1; second <= 3; second++) {
			pass(1000);
			System.out.println("Timer button after " + second + " s: " + pickTime.getText());
		}
	}
}
