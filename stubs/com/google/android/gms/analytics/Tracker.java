// Stand-in for the analytics Tracker (play-services-analytics is not served here): takes the
// screen name and every hit, and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}
