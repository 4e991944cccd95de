// Stand-in for the AdHub SDK, which is not rebuilt here: a banner view that shows nothing.
package com.sec.android.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sec.android.ad.info.AdSize;

public class AdHubView extends View {

	public AdHubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Context context, String id, AdSize size) {
	}

	public void startAd() {
	}

	public void setListener(AdNotificationListener listener) {
	}
}
