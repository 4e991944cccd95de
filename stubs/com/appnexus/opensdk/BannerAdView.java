// Stand-in for the AppNexus SDK, which is not rebuilt here: a banner view that shows nothing.
package com.appnexus.opensdk;

import android.content.Context;
import android.view.View;

public class BannerAdView extends View {

	public BannerAdView(Context context) {
		super(context);
	}

	public void setPlacementID(String id) {
	}

	public void setShouldServePSAs(boolean serve) {
	}

	public void setOpensNativeBrowser(boolean opens) {
	}

	public void setAdSize(int width, int height) {
	}

	public void loadAd() {
	}
}
