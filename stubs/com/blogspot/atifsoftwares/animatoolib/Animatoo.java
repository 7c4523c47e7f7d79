package com.blogspot.atifsoftwares.animatoolib;

import android.app.Activity;

/**
 * Stand-in for the Animatoo library, which no registry serves: only the one call the app makes,
 * a fade between two activities.
 */
public class Animatoo {
	
	public static void animateFade(Activity _activity) {
		_activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
