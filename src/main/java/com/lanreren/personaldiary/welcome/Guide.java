/*
 * Shows the guide layout with the action bar hidden. Its next button starts SigninnSignup and
 * finishes this screen.
 */
package com.lanreren.personaldiary.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanreren.personaldiary.R;

/**
 * First-run guide, shown once by SplashScreen; it leads on to SigninnSignup.
 */
public class Guide extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		getActionBar().hide();

		findViewById(R.id.guide_next_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Guide.this, SigninnSignup.class));
				// Finishing takes the guide off the back stack, so back from the sign-in screen
				// does not return here.
				finish();
			}
		});
	}
}
