// Stand-in for the AdHub SDK, which is not rebuilt here: the callbacks of a banner.
package com.sec.android.ad;

public interface AdNotificationListener {
	void onAdReceived(AdHubView adView);

	void onAdFailed(AdHubView adView, Exception exception);
}
