// Stand-in for the Millennial Media SDK, which is not rebuilt here: the callbacks of an ad request.
package com.millennialmedia.android;

public interface RequestListener {
	void requestFailed(MMAd ad, MMException error);

	void MMAdRequestIsCaching(MMAd ad);

	void MMAdOverlayLaunched(MMAd ad);

	void MMAdOverlayClosed(MMAd ad);

	void onSingleTap(MMAd ad);

	void requestCompleted(MMAd ad);
}
