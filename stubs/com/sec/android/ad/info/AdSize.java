// Stand-in for the AdHub SDK, which is not rebuilt here: the two banner sizes used.
package com.sec.android.ad.info;

public enum AdSize {
	BANNER_320x50, TABLET_728x90
}
