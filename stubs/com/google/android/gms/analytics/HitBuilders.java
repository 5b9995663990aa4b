// Stand-in for the analytics HitBuilders (play-services-analytics is not served here): a screen
// view hit is an empty map of parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}
}
