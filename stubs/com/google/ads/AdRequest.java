/*
 * Stand-in for the ad service's request, used with the AdView stand-in. Nothing is sent.
 */
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public void addTestDevice(String device) {
		// No ad service here: test devices change nothing.
	}
}
