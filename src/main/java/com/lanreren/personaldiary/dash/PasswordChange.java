/*
 * Lets a signed-in user set a new password. Tapping submit reads the field, and an empty value
 * only shows an inline error. Otherwise CheckNet confirms that the internet is reachable, and only
 * then starts ChangePass, which sends the stored account email and the new password to the server
 * and reacts to its JSON reply. Both tasks read the activity's password field, which the click
 * handler sets before CheckNet runs. Each task shows its own non-cancelable progress dialog and
 * dismisses it before the next step or message, and every resume reports a screen view to the
 * analytics tracker.
 */
package com.lanreren.personaldiary.dash;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PasswordChange extends Activity {
    /**
     * JSON keys read from the server reply in ChangePass.onPostExecute.
     */
    public static String KEY_SUCCESS = "success";
    public static String KEY_ERROR = "error";
    private static final String TAG = PasswordChange.class.getSimpleName();
    private Tracker mTracker;
    /**
     * Screen name that onResume logs and sends to the tracker.
     */
    String name = new String("ChangePassword");
    TextView action_tv;
    /**
     * Text captured at the last submit. ChangePass reads it on its background thread instead of
     * taking it through the task arguments.
     */
    String password;
    EditText password_edt;
    Button submit;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // The platform action bar is hidden; the text view found below acts as the back control
        // and closes the activity.
        getActionBar().hide();
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        // The tracker is fetched once here. onResume uses it, and onCreate always runs before the
        // first onResume.
        mTracker = application.getDefaultTracker();
        action_tv = (TextView) findViewById(R.id.custom_actionbar_cpass);
        password_edt = (EditText) findViewById(R.id.password_change_editText);
        submit = (Button) findViewById(R.id.password_sub);
        action_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is captured at click time, so edits made while a request is running do
                // not change what is sent.
                password = password_edt.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    password_edt.setError("Fill the password");
                } else {
                    // The network check comes first; ChangePass is started only from
                    // CheckNet.onPostExecute when the check passes.
                    new CheckNet().execute();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "Password Change: " + name);
        // The screen name is set before sending, so the hit is recorded under this screen.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public class ChangePass extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pg1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg1 = new ProgressDialog(PasswordChange.this);
            pg1.setTitle("Password Changing");
            pg1.setMessage("Loading ...");
            pg1.setIndeterminate(false);
            // The dialog cannot be dismissed by the user; onPostExecute dismisses it on every
            // path, including the JSONException catch.
            pg1.setCancelable(false);
            pg1.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs off the main thread because it does database and network I/O. The email comes
            // from the local user details map, and the task arguments are ignored.
            return new UserFunctions().change_pass(new DatabaseHandlerUserData(getApplicationContext()).getUserDetails().get("email").toString(), password);
        }

        /**
         * The reply carries "success" and "error" as numeric strings. A success of 1 closes the
         * screen. Otherwise an error of 1 means the change failed, 2 means the user is unknown,
         * and any other value or a missing field is reported as a connection problem. On every
         * failure the screen stays open so the user can retry.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // getString throws JSONException when the key is absent, so a reply without
                // success goes straight to the catch.
                if (json.getString(KEY_SUCCESS) != null) {
                    String res = json.getString(KEY_SUCCESS);
                    // The error key is read before success is tested, so a reply lacking error
                    // also lands in the catch, even when success is 1.
                    String error = json.getString(KEY_ERROR);
                    if (Integer.parseInt(res) == 1) {
                        Toast.makeText(PasswordChange.this, "Password Changed Successfully", Toast.LENGTH_LONG).show();
                        pg1.dismiss();
                        finish();
                    } else if (Integer.parseInt(error) == 1) {
                        Toast.makeText(PasswordChange.this, "Probulm in Change Password", Toast.LENGTH_LONG).show();
                        pg1.dismiss();
                    } else if (Integer.parseInt(error) == 2) {
                        Toast.makeText(PasswordChange.this, "User not exist", Toast.LENGTH_LONG).show();
                        pg1.dismiss();
                    } else {
                        pg1.dismiss();
                        Toast.makeText(PasswordChange.this, "Error in Connection ", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply without these fields is reported as a connection problem too.
                pg1.dismiss();
                Toast.makeText(PasswordChange.this, "Error in Connection ", Toast.LENGTH_LONG).show();
            }
        }
    }

    public class CheckNet extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pg;

        @Override
        protected void onPreExecute() {
            // Each CheckNet run creates its own dialog, and onPostExecute dismisses it on both
            // outcomes.
            pg = new ProgressDialog(PasswordChange.this);
            pg.setTitle("Please Wait ...");
            pg.setMessage("Loading ...");
            pg.setIndeterminate(false);
            pg.setCancelable(false);
            pg.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // getSystemService is called on the activity from the background thread.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active; that case and a
            // not-yet-connected network both return false without any request.
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    // An active network is not enough. A real HTTP request must return 200,
                    // with 3000 ms connect and read timeouts. A redirect, any other status or
                    // any I/O error counts as offline.
                    HttpURLConnection urlc = (HttpURLConnection) new URL("http://www.google.com").openConnection();
                    urlc.setConnectTimeout(3000);
                    urlc.setReadTimeout(3000);
                    urlc.connect();
                    int code = urlc.getResponseCode();
                    // Disconnecting after the status is read releases the connection on the
                    // success path; the exception paths skip it.
                    urlc.disconnect();
                    if (code == HttpURLConnection.HTTP_OK) {
                        return true;
                    }
                    return false;
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean connected) {
            if (connected) {
                // This dialog is dismissed before ChangePass starts, so only ChangePass's own
                // dialog shows during the request.
                pg.dismiss();
                new ChangePass().execute();
                return;
            }
            // Nothing is sent when offline; the screen stays open and the user can tap submit
            // again.
            Toast.makeText(PasswordChange.this, "Please, Check the internet connection ", Toast.LENGTH_SHORT).show();
            pg.dismiss();
        }
    }
}
