// Stand-in for the AdMob AdRequest (play-services-ads is not served here): a request with no
// settings, made by its Builder.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
