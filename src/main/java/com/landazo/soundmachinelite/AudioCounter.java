/*
 * Countdown timer that starts the Sound given to setSoundToPlay when its time runs out. Ticks do
 * nothing, so it only chains one sound after another.
 */
package com.landazo.soundmachinelite;

import android.os.CountDownTimer;

public class AudioCounter extends CountDownTimer {

	private Sound soundToPlay;

	public AudioCounter(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	/**
	 * Needs setSoundToPlay to have been called before the timer ends.
	 */
	public void onFinish() {
		soundToPlay.start();
	}

	public void onTick(long millisUntilFinished) {
		
	}

	public void setSoundToPlay(Sound soundToPlay) {
		this.soundToPlay = soundToPlay;
	}
}
