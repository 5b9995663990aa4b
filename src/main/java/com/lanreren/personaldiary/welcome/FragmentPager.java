package com.lanreren.personaldiary.welcome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The sign-in / sign-up pages of SigninnSignup: page 0 signs in, page 1 signs up.
 */
public class FragmentPager extends FragmentPagerAdapter {

	public FragmentPager(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new SigninFragment();
		}
		return new SignupFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
