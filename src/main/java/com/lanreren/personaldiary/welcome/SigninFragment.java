/*
 * Collects an email and password, checks them on the device, then runs two background tasks in
 * turn. CheckNet confirms the device can reach the internet and, only if it can, starts Signin,
 * which sends the credentials and reads the JSON reply. The email and password fields are written
 * by the button handler and read later by Signin on its worker thread, so they hold the values
 * from the last accepted click. On success the email is saved with the server's uid through
 * DatabaseHandlerUserData, the pin-code setup screen opens and the host activity finishes.
 */
package com.lanreren.personaldiary.welcome;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreren.personaldiary.R;
import com.lanreren.personaldiary.google.GoogleAnalyticsApplication;
import com.lanreren.personaldiary.internetaccess.DatabaseHandlerUserData;
import com.lanreren.personaldiary.internetaccess.UserFunctions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninFragment extends Fragment {
	EditText email_edt , password_edt;
	Button signin_btn;
	String email,password;
	TextView forgetpassword_tv;
	/**
	 * Keys of the reply fields; both values are read as numeric strings and parsed with
	 * Integer.parseInt.
	 */
	public static String KEY_SUCCESS = "success";
    public static String KEY_ERROR = "error";
	/**
	 * Set in onCreateView and used in onResume, which the fragment lifecycle always calls later.
	 */
	private Tracker mTracker;

	private static final String TAG = SigninFragment.class.getSimpleName();
	 /**
	  * Screen name sent with each analytics screen view.
	  */
	 String name = new String("Signin");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.signin, null);

		// The cast requires the app's Application class to be GoogleAnalyticsApplication; any
		// other class throws ClassCastException here.
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
		email_edt = (EditText) view.findViewById(R.id.edt_email_signin_rec);
		password_edt = (EditText) view.findViewById(R.id.edt_password_signin_rec);
		signin_btn = (Button) view.findViewById(R.id.btn_signin_signin_rec);
		forgetpassword_tv = (TextView) view.findViewById(R.id.tv_forgetpassword_signin);
		
		forgetpassword_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ForgetPassword.class);
				startActivity(i);
				
			}
		});
		signin_btn.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				email = email_edt.getText().toString();
				password = password_edt.getText().toString();
				
				// Checks stop at the first failure, so one click marks at most one field, in this
				// order: empty email, empty password, then email format using the sign-up page's
				// rule.
				if (TextUtils.isEmpty(email)) {
					email_edt.setError("Fill the Email");
				} else if(TextUtils.isEmpty(password)) {
					password_edt.setError("Fill the Password");
				} 
				else if(!SignupFragment.isValidEmail(email)){
					email_edt.setError("Enter the Vaild Email Id");
				}
				else{
					 // Only a fully valid form reaches the network; the tasks read the credentials
					 // from the fields set above.
					 new CheckNet().execute();
				
				}
				
			}
		});
	

		return view;
	
		
	}
	
	 @Override
	    public void onResume() {
	        super.onResume();
	        // Runs on every resume, so a screen view is sent each time the page comes back, not
	        // only the first time.
	        Log.i(TAG, "Signin: " + name);
	        mTracker.setScreenName(name);
	        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	    }
	
	 public class CheckNet extends AsyncTask<String, Void, Boolean>{
			ProgressDialog pg;
			     @Override
			        protected void onPreExecute() {
			     pg = new ProgressDialog(getActivity());
			            pg.setTitle("Please Wait ...");
			            pg.setMessage("Loading ...");
			            pg.setIndeterminate(false);
			            pg.setCancelable(false);
			            pg.show();
			        }

			        @Override
			        protected Boolean doInBackground(String... args) {
			            // Returns true only when an active network is connected and a GET to a
			            // fixed web address answers exactly 200 within the 3000 ms connect and
			            // 3000 ms read limits; any other code, a timeout or an IOException gives
			            // false.
			            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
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
			                    if (code == HttpURLConnection.HTTP_OK) 
			                        return true;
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
			        	if (connected) {
			        		// execute runs Signin's onPreExecute at once, so this dialog closes
			        		// just before the login dialog opens, and only one shows at a time.
			        		pg.dismiss();
						new Signin().execute();
					} else {
						// No network or a reply other than 200 ends the attempt here; the user can
						// tap the button again.
						Toast.makeText(getActivity(),
								"Please, Check the internet connection ",
								Toast.LENGTH_SHORT).show();
						pg.dismiss();
					}
			        }
	 }
	 
	 public class Signin extends AsyncTask<String, Void, JSONObject> {
			ProgressDialog pg1;

			protected void onPreExecute() {
				super.onPreExecute();
				pg1 = new ProgressDialog(getActivity());
				pg1.setTitle("Login");
				pg1.setMessage("Loading ...");
				pg1.setIndeterminate(false);
				pg1.setCancelable(false);
				pg1.show();
			}

			@Override
			protected JSONObject doInBackground(String... args) {

				UserFunctions user = new UserFunctions();
				// Runs on the worker thread with the email and password captured by the last valid
				// click.
				JSONObject json = user.signin(email, password);
				return json;
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				try {
					// org.json getString either returns the value or throws, so this branch runs
					// whenever 'success' exists; if 'success' or 'error' is missing, the code
					// jumps to the catch below.
					if (json.getString(KEY_SUCCESS) != null) {
						String res = json.getString(KEY_SUCCESS);
						String error = json.getString(KEY_ERROR);
						// A 'success' of 1 wins even if 'error' is also set; success "0" with
						// error "1" reports wrong credentials, and success "0" with error "2"
						// falls through to the generic message.
						if (Integer.parseInt(res) == 1) {
							// user object holds the uid
							JSONObject json_user = json.getJSONObject("user");
							Toast.makeText(getActivity(),	"Welcome to Personal Diary , " + email,	Toast.LENGTH_LONG).show();
							DatabaseHandlerUserData db = new DatabaseHandlerUserData(getActivity());
							
							UserFunctions.logoutUser(getActivity());
							// Add the user name of the account to
							// database
							db.addUser(email, json_user.getString("uid"));
							pg1.dismiss();
							// Now start create pin code activity
							Intent i = new Intent(getActivity(), CreatePinCode.class);
							startActivity(i);
							// Close this activity
							getActivity().finish();

						} else if (Integer.parseInt(error) == 1) {
							// error in signin
							Toast.makeText(getActivity(),"Enter the Correct Email ID and Password",Toast.LENGTH_LONG).show();
							pg1.dismiss();
						} else {
							// other error
							pg1.dismiss();
							Toast.makeText(getActivity(), "Error in Connection ",	Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply without these fields is a failed request too.
					pg1.dismiss();
					Toast.makeText(getActivity(), "Error in Connection ",	Toast.LENGTH_LONG).show();
				}

			}

		}


}
