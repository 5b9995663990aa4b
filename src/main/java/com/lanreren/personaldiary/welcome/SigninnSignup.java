/*
 * Hosts the sign-in and sign-up pages in a swipeable pager. Two text labels act as tabs: page 0 is
 * sign-in and page 1 is sign-up. The label of the page on screen is drawn in black and the other
 * in the second color, whether the page changes by swiping or by tapping a label.
 */
package com.lanreren.personaldiary.welcome;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lanreren.personaldiary.R;

public class SigninnSignup extends FragmentActivity {

	/**
	 * Package-visible so SignupFragment can move back to the sign-in page after a successful
	 * registration.
	 */
	ViewPager vp;
	TextView signin, signup;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_signup);

		getActionBar().hide();
		vp = (ViewPager) findViewById(R.id.viewpager_signin_signup);
		
		signin = (TextView) findViewById(R.id.tv_tab_signin);
		signup = (TextView) findViewById(R.id.tv_tab_signup);
		
		// The first colors mark page 0 as shown, matching the pager's starting page.
		signup.setTextColor(Color.parseColor("#2f4f4f"));
		signin.setTextColor(Color.parseColor("#000000"));
		
		vp.setAdapter(new FragmentPager(getSupportFragmentManager()));
		
		// simple implementation of view page listener for view pager
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				// Any position other than 0 is treated as the sign-up page.
				if (position == 0) {
					signup.setTextColor(Color.parseColor("#2f4f4f"));
					signin.setTextColor(Color.parseColor("#000000"));
				}
				else {
					signin.setTextColor(Color.parseColor("#2f4f4f"));
					signup.setTextColor(Color.parseColor("#000000"));

				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		signin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Animated switch; the page listener above then recolors the labels.
				vp.setCurrentItem(0, true);
			}
		});
		
		signup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vp.setCurrentItem(1, true);
			}
		});
		
	}
}
