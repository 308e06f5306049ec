/*
 * Wraps one MediaPlayer with an AudioCounter of loopTime milliseconds. start begins playback and
 * the timer. When the timer ends, it starts nextSound, so linked sounds play one after another.
 * When playback completes, the player is rebuilt from its raw resource so it can be started again.
 * destroy frees the player for good.
 */
package com.landazo.soundmachinelite;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class Sound {

	public final String TAG = getClass().getSimpleName();
	private MediaPlayer mp;
	private int loopTime;
	private AudioCounter counter;
	private Sound nextSound;
	private int soundSourceId;
	private SoundMachine soundSourceContext;

	/**
	 * Registered in the constructor. After each playback completes, it puts the player back into a
	 * prepared state for the next start.
	 */
	public MediaPlayer.OnCompletionListener soundCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			resetPlayer();
		}
	};
	
	public Sound(MediaPlayer mp, int loopTime, SoundMachine context,
			int soundSourceId) {
		this.mp = mp;
		this.loopTime = loopTime;
		this.soundSourceId = soundSourceId;
		this.soundSourceContext = context;
		// Fires after loopTime ms. The 1000 ms tick is ignored by AudioCounter.
		this.counter = new AudioCounter(loopTime, 1000);
		mp.setOnCompletionListener(soundCompletionListener);
		
	}

	public MediaPlayer getMediaPlayer() {
		return mp;
	}

	public int getLoopTime() {
		return loopTime;
	}

	public Sound getNextSound() {
		return nextSound;
	}

	/**
	 * Passes the new target to the running timer too. A null next sound is stored as is.
	 */
	public void setNextSound(Sound nextSound) {
		this.nextSound = nextSound;
		if (counter != null) {
			counter.setSoundToPlay(nextSound);
		}
	}

	public void start() {
		if (mp != null) {
			mp.start();
		}
		if (counter != null) {
			counter.start();
		}
	}

	public void stop() {
		if (counter != null) {
			counter.cancel();
		}
		// A player that is not currently playing is left in its current state.
		if (mp != null && mp.isPlaying()) {
			resetPlayer();
		}
	}

	/**
	 * MediaPlayer's states need this order: reset, set the data source, then prepare. The
	 * descriptor may be closed once setDataSource returns.
	 */
	private void resetPlayer() {
		try {
			mp.reset();
			AssetFileDescriptor afd = soundSourceContext.getResources()
					.openRawResourceFd(soundSourceId);
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
			mp.prepare();
		} catch (IOException e) {
			// A failure is only logged, and the player stays unprepared.
			if (Log.isLoggable(TAG, Log.WARN)) Log.w(TAG, "Unable to prepare MediaPlayer.", e);
		}
	}

	/**
	 * Cancelling the timer first keeps it from starting the next sound after the release.
	 */
	public void destroy() {
		if (counter != null) {
			counter.cancel();
		}
		if (mp != null) {
			mp.release();
		}
	}
}
