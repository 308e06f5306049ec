/*
 * Callback for a countdown's progress: remaining milliseconds on each tick, then its end.
 */
package com.landazo.soundmachinelite;

public interface IFeedbackListener {

	public void onTick(long millisUntilFinished);
	
	public void onFinished();
}
