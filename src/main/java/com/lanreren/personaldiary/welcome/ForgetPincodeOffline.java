/*
 * Lets a user who forgot the offline PIN sign in with their online email and password, then sends
 * them to CreatePinCode to set a new PIN. The click handler validates the fields and CheckNet
 * confirms internet access. Only then does Signin call UserFunctions.signin off the UI thread and
 * act on the reply. The email and password fields are filled by the click handler and read later
 * by Signin, so both are set before either task starts.
 */
package com.lanreren.personaldiary.welcome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

@SuppressWarnings("deprecation")
public class ForgetPincodeOffline extends Activity{

	EditText email_edt,password_edt;
	Button  signin;
	public static String KEY_SUCCESS = "success";
	public static String KEY_ERROR = "error";
	String email,password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_recovery_signin);
		
		//Hide actionbar
		getActionBar().hide();

		email_edt = (EditText) findViewById(R.id.edt_email_signin_rec);
		password_edt = (EditText) findViewById(R.id.edt_password_signin_rec);
		signin = (Button) findViewById(R.id.btn_signin_signin_rec);

		signin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				email = email_edt.getText().toString();
				password = password_edt.getText().toString();

				// Validation runs in this order: empty email, empty password, then email format.
				// For example, a filled password with the email "abc" fails only at the format
				// check.
				if(TextUtils.isEmpty(email)){
					email_edt.setError("Fill the Email");
				}else if(TextUtils.isEmpty(password)){ 
					password_edt.setError("Fill the Password");
				}else if(SignupFragment.isValidEmail(email)!=true) {
					email_edt.setError("Enter the Vaild Email Id");
				}else{
					new CheckNet().execute();
				}
			}
		});

	}

	


	/**
	 * The same reachability check as in ForgetPassword: the network must be active and connected,
	 * and a fixed page must answer HTTP 200 within 3000 ms connect and read timeouts. Anything
	 * else gives false.
	 */
	public class CheckNet extends AsyncTask<String, Void, Boolean>{
		ProgressDialog pg ;
		@Override
		protected void onPreExecute() {

			pg = new ProgressDialog(ForgetPincodeOffline.this);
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
				pg.dismiss();
				// The check dialog is dismissed first, then Signin shows its own login dialog.
				new Signin().execute();
			}else{
				Toast.makeText(ForgetPincodeOffline.this, "Please, Check the internet connection ", Toast.LENGTH_SHORT).show();
				pg.dismiss();
			}
		}
	}



	// For Background Task
	public class Signin extends AsyncTask<String, Void, JSONObject> {
		ProgressDialog pg1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pg1 = new ProgressDialog(ForgetPincodeOffline.this);
			pg1.setTitle("Login");
			pg1.setMessage("Loading ...");
			pg1.setIndeterminate(false);
			pg1.setCancelable(false);
			pg1.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			UserFunctions user = new UserFunctions();
			// Sends the same login request as a normal sign-in; the reply decides whether a new
			// PIN may be set.
			JSONObject json = user.signin(email, password);
			// return json
			return json;
		}

		/**
		 * Dismisses the progress dialog and opens pin creation on a successful login.
		 * **/
		@Override
		protected void onPostExecute(final JSONObject json) {
			try {
				// A missing success or error key makes getString throw, and the catch branch then
				// shows a connection message.
				if (json.getString(KEY_SUCCESS) != null) {
					String res = json.getString(KEY_SUCCESS);
					String error = json.getString(KEY_ERROR);

					// Success "1" opens CreatePinCode and finishes this screen, so Back from the
					// PIN screen does not return to this login form.
					if (Integer.parseInt(res) == 1) {
						//Dismiss the pg Dailog
							pg1.dismiss();
							Intent i =new Intent(ForgetPincodeOffline.this, CreatePinCode.class);
							startActivity(i);
							finish();

					}else {
						// When success is not 1, error "1" means the email or password is wrong;
						// any other error code is reported as a connection problem.
						if (Integer.parseInt(error) == 1) {
							Toast.makeText(ForgetPincodeOffline.this, "Enter the Correct Email ID and Password", Toast.LENGTH_LONG).show();
							//Dismiss the pg Dailog
							pg1.dismiss();
						}else{
							//Dismiss the pg Dailog
							pg1.dismiss();
							Toast.makeText(ForgetPincodeOffline.this, "Error in Connection ", Toast.LENGTH_LONG).show();
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// The dialog is dismissed before the toast, so the user can try again after a
				// reply that could not be read.
				pg1.dismiss();
				Toast.makeText(ForgetPincodeOffline.this, "Error in Connection ", Toast.LENGTH_LONG).show();
			}
		}
	}

}
