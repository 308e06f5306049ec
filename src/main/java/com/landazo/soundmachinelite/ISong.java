/*
 * Playback controls: start, stop, a timed length, a progress listener and foreground state.
 */
package com.landazo.soundmachinelite;

public interface ISong {

	public void play();

	public void stop();

	public void setPlayCount(long duration);

	public void setFeedbackListener(IFeedbackListener listener);
	
	public void setInForeground(boolean inforground);
}
