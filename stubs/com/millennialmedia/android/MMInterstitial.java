// Stand-in for the Millennial Media SDK, which is not rebuilt here: a fetch completes at once, a display only logs.
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;

public class MMInterstitial implements MMAd {

	private RequestListener listener;

	public MMInterstitial(Context context) {
	}

	public void setApid(String apid) {
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void setMMRequest(MMRequest request) {
	}

	public void fetch() {
		listener.requestCompleted(this);
	}

	public void display() {
		Log.i("MMInterstitial", "display");
	}
}
