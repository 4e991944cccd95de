// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: the two banner sizes used.
package com.google.android.gms.ads;

public enum AdSize {
	BANNER, LEADERBOARD
}
