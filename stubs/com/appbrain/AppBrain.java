// Stand-in for the AppBrain ad SDK, which is not rebuilt here: it shows no ad, it only logs the call.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppBrain {

	public static class Ads {
		public void showInterstitial(Activity activity) {
			Log.i("AppBrain", "showInterstitial");
		}

		public void maybeShowInterstitial(Activity activity) {
			Log.i("AppBrain", "maybeShowInterstitial");
		}
	}

	private static final Ads ads = new Ads();

	public static void init(Context context) {
	}

	public static Ads getAds() {
		return ads;
	}
}
