/*
 * Stand-in for the ad service's banner view, so that the app's layouts inflate and its code runs.
 * It is not the ad SDK: no ad is fetched or shown; the view stays empty.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/**
	 * Layout attributes go only to View here, unlike the ad SDK, which reads the ad size and unit
	 * from them.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// No ad service here: nothing is requested.
	}
}
