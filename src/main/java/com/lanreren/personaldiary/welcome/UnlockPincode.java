/*
 * Locks the diary behind the pin stored on the device: the entered text must equal the
 * 'pincode_pass' value in the 'personalofflinepin' preferences before the dashboard opens. A
 * banner ad is requested when the screen is created. A link leads to pin recovery, and both ways
 * out finish this activity so Back does not return to it.
 */
package com.lanreren.personaldiary.welcome;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanreren.personaldiary.R;
import com.lanreren.personaldiary.dash.DashboardContiner;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class UnlockPincode extends Activity{

	EditText pincode;
	TextView forget;
	SharedPreferences store;
	Button unlock_btn;
	AdView mAdView_pin;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offlinepassword);
		getActionBar().hide();
		
		
		
			mAdView_pin = (AdView) findViewById(R.id.adView_offlinepassword);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView_pin.loadAd(adRequest);
	
		store = getSharedPreferences("personalofflinepin", Context.MODE_PRIVATE);
		pincode = (EditText) findViewById(R.id.pincode);
		forget = (TextView) findViewById(R.id.forgetpin);
		unlock_btn = (Button) findViewById(R.id.offline_login);
	
		
		forget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(UnlockPincode.this, ForgetPincodeOffline.class);
				startActivity(i);
				finish();
			}
		});
		
		unlock_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String pincode_str = pincode.getText().toString();
				// Empty input is rejected first, so when no pin is stored (the default "") no
				// input can unlock.
				if (TextUtils.isEmpty(pincode_str)) {
					pincode.setError("Enter the Pincode");
				}
				else if(!pincode_str.contentEquals(store.getString("pincode_pass", ""))){
					pincode.setError("Please ,Enter the Correct Pincode");
				}
				else{
					Intent i = new Intent(UnlockPincode.this, DashboardContiner.class);
					startActivity(i);
					finish();
				}
				
			}
		});
		
		
	}
	
	
}
