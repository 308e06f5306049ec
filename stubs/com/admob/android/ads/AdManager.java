/*
 * Stand-in for the AdMob ad SDK, which is not served: it keeps the app's calls compiling and
 * running, and talks to no ad service.
 */
package com.admob.android.ads;

/**
 * setTestDevices keeps nothing here, whereas AdMob's records those devices to receive test ads.
 */
public class AdManager {

	/**
	 * Takes the devices that would get test ads; there is no ad service to tell.
	 */
	public static void setTestDevices(String[] testDevices) {
	}
}
