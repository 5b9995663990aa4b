// Stand-in for the AdMob AdView (play-services-ads is not served here): an empty view group
// that inflates from a layout, takes no room, and takes load requests without showing or
// fetching any ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
