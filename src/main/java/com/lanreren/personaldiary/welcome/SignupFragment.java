/*
 * Registers a new account. The form checks for empty fields, email format and matching passwords.
 * CheckNet then tests internet access and, only if that passes, storeuser sends the details and
 * acts on the numeric codes in the JSON reply. The email, password and repassword fields are
 * filled by the button handler and read by storeuser on its worker thread. After a successful
 * registration the form is cleared and the host pager moves to the sign-in page; any other result
 * leaves the user on this page with a message.
 */
package com.lanreren.personaldiary.welcome;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import com.lanreren.personaldiary.internetaccess.UserFunctions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupFragment extends Fragment {

	EditText email_edt, password_edt, repassword_edt;
	Button signup_btn;
	String email, password, repassword;
	TextView privacypolicy_tv;
	/**
	 * Keys of the numeric-string reply fields; SigninFragment declares its own copies with the
	 * same values.
	 */
	public static String KEY_SUCCESS = "success";
    public static String KEY_ERROR = "error";
    private Tracker mTracker;

	private static final String TAG = SignupFragment.class.getSimpleName();

	/**
	 * Screen name reported to analytics on each resume.
	 */
	String name = new String("Signup");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.signup, null);

		// The cast requires the app's Application class to be GoogleAnalyticsApplication; any
		// other class throws ClassCastException.
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
		
		email_edt = (EditText) view.findViewById(R.id.edt_email_signup);
		password_edt = (EditText) view.findViewById(R.id.edt_password_signup);
		repassword_edt = (EditText) view.findViewById(R.id.edt_repassword_signup);
		signup_btn = (Button) view.findViewById(R.id.btn_signup_signup);
		privacypolicy_tv = (TextView) view.findViewById(R.id.privacypolicy_btn);
		
			privacypolicy_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Opens the privacy policy page in whichever app handles web links; nothing is
				// returned to this fragment.
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.notebook-app.example/privacypolicy.html"));
				startActivity(i);
			}
		});
			
		
		signup_btn.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				email = email_edt.getText().toString();
				password = password_edt.getText().toString();
				repassword = repassword_edt.getText().toString();
				// Checks stop at the first failure, in this order: empty email, empty password,
				// empty repeat, email format, then an exact match of the two passwords. For
				// example, "abc" and "abc " differ, so a trailing space is rejected.
				if (TextUtils.isEmpty(email)) {
					email_edt.setError("Fill the Email");
				} else if (TextUtils.isEmpty(password)) {
					password_edt.setError("Fill the Password");
				} else if (TextUtils.isEmpty(repassword)) {
					repassword_edt.setError("Fill the Repassword");
				}
				else if(!isValidEmail(email)){
					email_edt.setError("Enter the Vaild Email Id");
				}
				else if(!password.contentEquals(repassword)){
					repassword_edt.setError("Re-enter the same password above");
				}
				else{
					 // Only a fully valid form reaches the network; the values set above are read
					 // later by storeuser.
					 new CheckNet().execute();
				}

			}
		});
		
		return view;

	}

	public static boolean isValidEmail(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		// A null argument would throw NullPointerException here; the callers pass EditText text
		// converted with toString.
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	 @Override
	    public void onResume() {
	        super.onResume();
	        Log.i(TAG, "Signup: " + name);
	        mTracker.setScreenName(name);
	        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	    }
	
	 public class CheckNet extends AsyncTask<String, Void, Boolean>{
			ProgressDialog pg;
			     @Override
			        protected void onPreExecute() {
			     pg = new ProgressDialog(getActivity());
			            pg.setTitle("Please Wait");
			            pg.setMessage("Loading ...");
			            pg.setIndeterminate(false);
			            pg.setCancelable(false);
			            pg.show();
			        }

			        @Override
			        protected Boolean doInBackground(String... args) {
			            // Same reachability test as on the sign-in page: true only for a connected
			            // active network plus a 200 reply from the fixed address within the 3000
			            // ms connect and 3000 ms read limits.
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
			        		// execute runs storeuser's onPreExecute at once, so this dialog closes
			        		// just before the registration dialog opens.
			        		pg.dismiss();
						new storeuser().execute();
					} else {
						Toast.makeText(getActivity(),
								"Please, Check the internet connection ",
								Toast.LENGTH_SHORT).show();
						pg.dismiss();
					}
			        }
	 }
	
	 
	 public class storeuser extends AsyncTask<String, Void, JSONObject> {
			ProgressDialog pg1;

			protected void onPreExecute() {
				super.onPreExecute();
				pg1 = new ProgressDialog(getActivity());
				pg1.setTitle("Please wait");
				pg1.setMessage("Loading ...");
				pg1.setIndeterminate(false);
				pg1.setCancelable(false);
				pg1.show();
			}

			@Override
			protected JSONObject doInBackground(String... args) {

				UserFunctions user = new UserFunctions();
				// Runs on the worker thread with the values captured by the last valid click.
				JSONObject json = user.signup(password, email);
				return json;
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				try {
					// getString returns or throws, so a reply missing 'success' or 'error' goes to
					// the catch; both fields are read before either is tested.
					if (json.getString(KEY_SUCCESS) != null) {
						String res = json.getString(KEY_SUCCESS);
						
						String error = json.getString(KEY_ERROR);

						// Outcome table: a success of 1 wins; otherwise error 2 means the email is
						// taken, error 3 means an invalid email, and any other value, such as
						// error "1", gives the generic message.
						if (Integer.parseInt(res) == 1) {
							
							Toast.makeText(getActivity(), "Successfully Registed,Login", Toast.LENGTH_LONG).show();
							// The host activity must be SigninnSignup for the page switch that
							// follows; clearing first means a swipe back shows an empty form.
							email_edt.setText("");
							password_edt.setText("");
							repassword_edt.setText("");
							((SigninnSignup) getActivity()).vp.setCurrentItem(0, true);
							pg1.dismiss();
						} else if (Integer.parseInt(error) == 2) {
							Toast.makeText(getActivity(),"This E-Mail-id already Registed",	Toast.LENGTH_LONG).show();
							pg1.dismiss();
							// The field error stays on the email box after the toast fades.
							email_edt.setError("This E-Mail-id already Registed");
						}
						else if (Integer.parseInt(error) == 3){
							Toast.makeText(getActivity(), "Enter the vaild E-Mail ID", Toast.LENGTH_LONG).show();
							pg1.dismiss();
							email_edt.setError("Enter the vaild E-Mail ID");
						}
						 else {
							pg1.dismiss();
							Toast.makeText(getActivity(), "Error in Connection ", Toast.LENGTH_LONG).show();
							}
						}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply without these fields is a failed request too.
					pg1.dismiss();
					Toast.makeText(getActivity(), "Error in Connection ", Toast.LENGTH_LONG).show();
				}

			}

		}
}
