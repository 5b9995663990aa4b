package com.lanreren.personaldiary.dash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanreren.personaldiary.R;

/**
 * The signed-in home: holds the diary list (ListofDiary, from the layout) and leads to
 * PasswordChange.
 */
public class DashboardContiner extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);

		findViewById(R.id.changepassword_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DashboardContiner.this, PasswordChange.class));
			}
		});
	}
}
