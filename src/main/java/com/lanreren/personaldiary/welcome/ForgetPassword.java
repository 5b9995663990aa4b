/*
 * Asks the server to send a password-recovery mail to a typed email address. A click validates the
 * address, then CheckNet checks for working internet access on a background thread. Only when that
 * check passes does it start Forget, which calls UserFunctions.forget_pass and turns the reply's
 * success and error codes into a toast. The email field is written by the click handler and read
 * later by Forget, so it must be set before CheckNet starts.
 */
package com.lanreren.personaldiary.welcome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanreren.personaldiary.R;
import com.lanreren.personaldiary.internetaccess.UserFunctions;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends Activity{
	EditText email_id;
	Button forgetbutton;
	String email;

	/**
	 * Keys read from the server's JSON reply. Both must be present, because onPostExecute reads
	 * error even when the request succeeds.
	 */
	public static String KEY_SUCCESS = "success";
	public static String KEY_ERROR = "error";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword);

		email_id = (EditText) findViewById(R.id.forgetpassword_edt);
		forgetbutton = (Button) findViewById(R.id.forgetpassword_btn);

		forgetbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				email = email_id.getText().toString();
				// Empty input is checked first, then the format through
				// SignupFragment.isValidEmail; only an address that passes both starts the network
				// check.
				if (TextUtils.isEmpty(email)) {
					email_id.setError("Fill the Email");
				} else if(SignupFragment.isValidEmail(email)!=true) {
					email_id.setError("Fill the Vaild Email");
				}else {
					new CheckNet().execute();
				}

			}
		});


	}


	public class CheckNet extends AsyncTask<String, Void, Boolean>{
		ProgressDialog pg ;
		@Override
		protected void onPreExecute() {

			pg = new ProgressDialog(ForgetPassword.this);
			pg.setTitle("Please Wait ...");

			pg.setMessage("Loading ...");
			pg.setIndeterminate(false);
			pg.setCancelable(false);
			pg.show();
		}
		@Override
		protected Boolean doInBackground(String... args) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// A connected network is not enough: the task also requests a fixed external page and
			// counts only HTTP 200. Any other status, or any I/O error such as a 3000 ms connect
			// or read timeout, gives false.
			if (netInfo != null && netInfo.isConnected()) {
				try {
					URL url = new URL("http://www.google.com");
					HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
					urlc.setConnectTimeout(3000);
					urlc.setReadTimeout(3000);
					urlc.connect();

					int code = urlc.getResponseCode();
					urlc.disconnect();
					if (code == HttpURLConnection.HTTP_OK) {
						return true;
					}
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;

		}
		@Override
		protected void onPostExecute(Boolean connected) {
			if(connected){
				// The check dialog is dismissed before Forget shows its own, so only one dialog is
				// on screen at a time.
				pg.dismiss();
				new Forget().execute();
			}else{
				Toast.makeText(ForgetPassword.this, "Check Internet Connection ,Please ", Toast.LENGTH_SHORT).show();
				pg.dismiss();
			}
		}
	}


	// For Background Task
	public class Forget extends AsyncTask<String, Void, JSONObject> {
		ProgressDialog pg1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pg1 = new ProgressDialog(ForgetPassword.this);
			pg1.setTitle("Please Wait");
			pg1.setMessage("Loading ...");
			pg1.setIndeterminate(false);
			pg1.setCancelable(false);
			pg1.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			// This runs off the UI thread, so the blocking request does not freeze the screen.
			UserFunctions user = new UserFunctions();
			JSONObject json = user.forget_pass(email);
			// return json
			return json;
		}


		@Override
		protected void onPostExecute(final JSONObject json) {
			try {
				// org.json's getString throws JSONException for a missing key instead of returning
				// null, so a reply without success or error ends in the catch branch below.
				if (json.getString(KEY_SUCCESS) != null) {
					String res = json.getString(KEY_SUCCESS);
					String error = json.getString(KEY_ERROR);
					// Codes arrive as strings and are parsed as ints. For example, success "0"
					// with error "2" gives the unregistered-email message, error "1" reports a
					// server-side recovery failure, and any other value shows a connection error.
					if (Integer.parseInt(res) == 1) {
						Toast.makeText(ForgetPassword.this, "Check your email for the recovery password", Toast.LENGTH_LONG).show();
						//Dismiss the pg Dailog
						pg1.dismiss();
						// On success this screen closes and the previous one shows again.
						finish();
					}else {
						if (Integer.parseInt(error) == 1) {
							Toast.makeText(ForgetPassword.this, "Probulm in Recovering Password in Server", Toast.LENGTH_LONG).show();
							//Dismiss the pg Dailog
							pg1.dismiss();
						}else if(Integer.parseInt(error) == 2){
							Toast.makeText(ForgetPassword.this, "Enter your correct Registered Email-Id", Toast.LENGTH_LONG).show();
							//Dismiss the pg Dailog
							pg1.dismiss();
						}else{
							//Dismiss the pg Dailog
							pg1.dismiss();
							Toast.makeText(ForgetPassword.this, "Error in Connection ", Toast.LENGTH_LONG).show();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				pg1.dismiss();
				Toast.makeText(ForgetPassword.this, "Error in Connection ", Toast.LENGTH_LONG).show();
			}
		}
	}
}
