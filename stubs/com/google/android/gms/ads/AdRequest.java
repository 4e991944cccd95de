// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: a request that carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public Builder tagForChildDirectedTreatment(boolean childDirected) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
