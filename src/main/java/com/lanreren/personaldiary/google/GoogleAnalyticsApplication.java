/*
 * Supplies one lazily built analytics Tracker for the whole app, configured from the
 * analytics_tracker XML resource.
 */
package com.lanreren.personaldiary.google;

import android.app.Application;

import com.lanreren.personaldiary.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

@SuppressWarnings("deprecation")
public class GoogleAnalyticsApplication extends Application {

	  private Tracker mTracker;

	  /**
	   * Gets the default {@link Tracker} for this {@link Application}.
	   * @return tracker
	   */
	  synchronized public Tracker getDefaultTracker() {
	    // The method is synchronized, so two threads making the first call together cannot each
	    // build a tracker; every later call returns the stored one.
	    if (mTracker == null) {
	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      mTracker = analytics.newTracker(R.xml.analytics_tracker);
	    }
	    return mTracker;
	  }
	
}
