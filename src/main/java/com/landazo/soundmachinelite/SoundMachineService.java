/*
 * Bound service that keeps a playing flag and an optional countdown, but plays no audio itself.
 * play starts a timer of setPlayCount milliseconds that ticks every 100 ms to the listener. When
 * the timer ends, the service tells the listener, removes the status notification and calls stop.
 * setInForeground posts or removes that notification, using the NotificationManager obtained in
 * onCreate.
 */
package com.landazo.soundmachinelite;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;

public class SoundMachineService extends Service implements ISong {

	/**
	 * A layout id reused as the notification id. The same value is used for both notify and
	 * cancel.
	 */
	public final int NOTIF_ID = R.layout.main;

	/**
	 * Hands in-process clients the service instance itself.
	 */
	public class LocalBinder extends Binder {
		SoundMachineService getService() {
			return SoundMachineService.this;
		}
	}

	public class MyCount extends CountDownTimer {

		private IFeedbackListener listener;

		public MyCount(long millisInFuture, long countDownInterval,
				IFeedbackListener listener) {
			super(millisInFuture, countDownInterval);
			this.listener = listener;
		}

		/**
		 * The listener hears the end first, then the notification is removed and playing is
		 * cleared.
		 */
		public void onFinish() {
			if (listener != null) {
				listener.onFinished();
			}
			nm.cancel(NOTIF_ID);
			stop();
		}

		public void onTick(long millisUntilFinished) {
			if (listener != null) {
				listener.onTick(millisUntilFinished);
			}
		}

		public void setFeedbackListener(IFeedbackListener listener) {
			this.listener = listener;
		}
	}

	private long duration;
	private final IBinder mBinder = new LocalBinder();
	private MyCount counter;
	private IFeedbackListener listener;
	private NotificationManager nm;
	/**
	 * Starts true, so no notification is shown until a client reports it is in the background.
	 */
	private boolean inForground = true;
	private boolean playing = false;

	/**
	 * Cancels any previous timer so only one countdown runs. A duration of 0 starts no timer, and
	 * playback lasts until stop. For example, with duration 60000 the listener gets about 600
	 * ticks.
	 */
	@Override
	public void play() {
		if (counter != null) {
			counter.cancel();
		}
		if (duration != 0) {
			counter = new MyCount(duration, 100, listener);
			counter.start();
		}
		playing = true;
	}

	/**
	 * Going to the background posts a notification whose tap opens the SoundMachine activity.
	 * Coming back to the foreground removes it.
	 */
	@Override
	public void setInForeground(boolean inforground) {
		inForground = inforground;
		if (!inForground) {
			Notification frogNotification = new Notification(
					R.drawable.stat_media_play, "Honk Shoo", System
							.currentTimeMillis());
			final Context context = getApplicationContext();
			final CharSequence contentTitle = "Honk Shoo";
			final CharSequence contentText = "Honk Shoo Sound Machine is playing...";
			final Intent notificationIntent = new Intent(
					getApplicationContext(), SoundMachine.class);
			final PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, notificationIntent, 0);

			frogNotification.setLatestEventInfo(context, contentTitle,
					contentText, contentIntent);
			nm.notify(NOTIF_ID, frogNotification);
		} else {
			nm.cancel(NOTIF_ID);
		}
	}

	/**
	 * A manual stop cancels the timer without calling onFinished.
	 */
	@Override
	public void stop() {
		playing = false;
		if (counter != null) {
			counter.cancel();
		}
	}

	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		stop();
		nm.cancel(NOTIF_ID);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Takes effect only on the next play.
	 */
	@Override
	public void setPlayCount(long duration) {
		this.duration = duration;
	}

	/**
	 * Also swapped into a running timer, so a newly bound client gets the remaining ticks.
	 */
	@Override
	public void setFeedbackListener(IFeedbackListener listener) {
		this.listener = listener;
		if (counter != null) {
			counter.setFeedbackListener(this.listener);
		}
	}

	/**
	 * Null until play has run with a nonzero duration. The timer may already be cancelled or
	 * finished.
	 */
	public CountDownTimer getCounter() {
		return counter;
	}

	public boolean isPlaying() {
		return playing;
	}
}
