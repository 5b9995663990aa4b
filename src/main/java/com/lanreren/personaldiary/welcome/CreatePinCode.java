/*
 * Lets the user set a new offline PIN. Both fields must be filled and identical; the PIN is then
 * saved in private shared preferences and the dashboard opens.
 */
package com.lanreren.personaldiary.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanreren.personaldiary.R;
import com.lanreren.personaldiary.dash.DashboardContiner;

public class CreatePinCode extends Activity{

	EditText pincode,repincode;
	Button create_btn;
	SharedPreferences store;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.create_offlinepassword);

		// Any screen that checks the PIN needs this same file name and the pincode_pass key
		// written below.
		store =getSharedPreferences("personalofflinepin", Context.MODE_PRIVATE);
		//Hide actionbar
		getActionBar().hide();

		pincode  = (EditText) findViewById(R.id.createpincode);
		repincode  = (EditText) findViewById(R.id.recreatepincode);
		create_btn = (Button) findViewById(R.id.create_offline_login);



		create_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pincode_str = pincode.getText().toString();
				String repincode_str = repincode.getText().toString();

				// Checks run in order and only the first failure shows an error. For example,
				// "1234" and "1243" are both filled but differ, so only the re-entry field is
				// flagged.
				if(TextUtils.isEmpty(pincode_str)){
					pincode.setError("Fill the pincode");
				}else if(TextUtils.isEmpty(repincode_str)){
					repincode.setError("Fill the Re-pincode");
				}else if(!pincode_str.contentEquals(repincode_str)){
					repincode.setError("Enter the Same Pincode Re-pincode");
				}else{
					SharedPreferences.Editor ed = store.edit();
					ed.putString("pincode_pass", pincode_str);
					// commit writes synchronously, so the PIN is stored before the dashboard
					// starts.
					ed.commit();


					Intent i = new Intent(CreatePinCode.this,DashboardContiner.class);
					startActivity(i);
					// finish removes this screen, so Back from the dashboard does not return here.
					finish();
				}
			}
		});
	}

}
