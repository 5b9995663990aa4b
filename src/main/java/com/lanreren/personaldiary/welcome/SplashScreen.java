/*
 * Chooses the first screen at launch. If the local user table has any row, it goes at once to pin
 * creation when no pin is stored, or to pin unlock otherwise. With no user row it waits 4 seconds
 * on a background thread. It then opens the guide on the very first run and marks that run done in
 * preferences, or opens the sign-in/sign-up screen on later runs.
 */
package com.lanreren.personaldiary.welcome;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanreren.personaldiary.R;
import com.lanreren.personaldiary.google.GoogleAnalyticsApplication;
import com.lanreren.personaldiary.internetaccess.DatabaseHandlerUserData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SplashScreen extends Activity {

	SharedPreferences store, account;
	ActionBar ab;
	private Tracker mTracker;
	
	private static final String TAG = SplashScreen.class.getSimpleName();
	 String name = new String("Splash Screen");

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ab = getActionBar();
		ab.hide();
		// This preferences file holds both the first-run flag 'newuser' and the stored pin
		// 'pincode_pass'.
		store = getSharedPreferences("personalofflinepin", Context.MODE_PRIVATE);
		account = getSharedPreferences("personalaccountstatus", Context.MODE_PRIVATE);
		setContentView(R.layout.welcome);
		
		 GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
	     mTracker = application.getDefaultTracker();
	
		// Created here but started only when no user row exists, so the path with a saved account
		// never waits.
		Thread timer = new Thread() {
			public void run() {
				try {
					sleep(4000);
				} catch (InterruptedException e) {
					// navigation below still runs, unless the user has left
				}
				finally{
					if (isFinishing()) {
						// The user left with Back during the wait: nothing opens.
					} else if (TextUtils.isEmpty(store.getString("newuser", ""))) {
						Intent i = new Intent(SplashScreen.this, Guide.class);
						startActivity(i);
						// Any non-empty value counts as seen, so the guide opens only while this
						// key is still empty.
						SharedPreferences.Editor edit = store.edit();
						edit.putString("newuser", "true");
						edit.commit();
						finish();
					} else {
						Intent i = new Intent(SplashScreen.this,SigninnSignup.class);
						startActivity(i);
						finish();
					}
				}

			};
		};
		DatabaseHandlerUserData db = new DatabaseHandlerUserData(getApplicationContext());
		
		// A row here means a sign-in has saved an account on this device.
		if (db.getRowCount() > 0) {
			
				store = getSharedPreferences("personalofflinepin", Context.MODE_PRIVATE);
				if (TextUtils.isEmpty(store.getString("pincode_pass", ""))) {
					Intent i = new Intent(SplashScreen.this, CreatePinCode.class);
					startActivity(i);
					finish();
				}
				else{
					Intent i = new Intent(SplashScreen.this, UnlockPincode.class);
					startActivity(i);
					finish();
				}
		}
		else{
			timer.start();
		}
		
	}
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	        Log.i(TAG, "Splash Screen: " + name);
	        mTracker.setScreenName(name);
	        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	    }
	
	

}
