/*
 * Stand-in for the AdMob ad SDK, which is not served: an empty view that inflates from a layout
 * and fetches no ads.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/**
	 * Ad attributes in attrs, which AdMob's view reads, are ignored here.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Asks for a new ad; with no ad service behind the stand-in, the view stays empty.
	 */
	public void requestFreshAd() {
	}
}
