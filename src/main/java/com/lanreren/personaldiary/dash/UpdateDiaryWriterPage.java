/*
 * Edits an existing diary entry that arrives through the intent extras "date" and "content". On
 * save, non-empty text goes into the content field, a date in dd/MM/yyyy is rewritten as
 * yyyy-MM-dd, and CheckNet tests whether the internet is reachable. When it is, the Update task
 * sends the user's uid, the date and the content to the server. When it is not, the local diary
 * handler's updateDiary is called with the status "offline" and the screen closes. Both tasks read
 * the activity's date and content fields, which the click handler sets before CheckNet starts, and
 * every resume reports a screen view to the analytics tracker.
 */
package com.lanreren.personaldiary.dash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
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
import com.lanreren.personaldiary.internetaccess.DatabaseHandlerDiaryData;
import com.lanreren.personaldiary.internetaccess.DatabaseHandlerUserData;
import com.lanreren.personaldiary.internetaccess.UserFunctions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDiaryWriterPage extends Activity {
    public static String KEY_SUCCESS = "success";
    public static String KEY_ERROR = "error";
    private static final String TAG = Aboutus.class.getSimpleName();
    private Tracker mTracker;
    /**
     * Screen name that onResume logs and sends to the tracker.
     */
    String name = new String("UpdateDiaryWriter");
    String content;
    TextView custom_actionbar;
    /**
     * Starts as the incoming extra and is replaced by the yyyy-MM-dd form once a save parses it.
     */
    String date;
    TextView datePicker;
    EditText diary_text_edt;
    Intent i;
    Button save;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dairy_writer);
        getActionBar().hide();
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        i = getIntent();
        // The extras are read once; date is expected in dd/MM/yyyy for the parse in the save
        // handler.
        date = i.getStringExtra("date");
        content = i.getStringExtra("content");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        custom_actionbar = (TextView) findViewById(R.id.custom_actionbar_writer);
        diary_text_edt = (EditText) findViewById(R.id.writediary_edt);
        datePicker = (TextView) findViewById(R.id.datepicker_tv);
        // The date is shown exactly as received; only the field, not the view, is reformatted on
        // save.
        datePicker.setText(date);
        diary_text_edt.setText(content);
        save = (Button) findViewById(R.id.savediary_btn);
        custom_actionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String diary_txt = diary_text_edt.getText().toString();
                if (TextUtils.isEmpty(diary_txt)) {
                    diary_text_edt.setError("Fill the Diary before save it");
                    return;
                }
                // Worked example: "05/03/2021" parses with dd/MM/yyyy and formats with yyyy-MM-dd
                // to "2021-03-05".
                SimpleDateFormat des_date_format = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat src_date_format = new SimpleDateFormat("dd/MM/yyyy");
                Date date_for = null;
                try {
                    Log.e("Before Date", date);
                    // A failed parse only prints the exception and leaves date_for null.
                    date_for = src_date_format.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The converted value replaces the date field, which CheckNet and Update read
                // afterwards. After a failed update the field is converted already, and stays.
                if (date_for != null) {
                    date = des_date_format.format(date_for);
                }
                // Content is stored only after the empty check, and CheckNet, Update and the
                // offline branch all read this field.
                content = diary_txt;
                Log.e("After Date", date);
                new CheckNet().execute();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "UpdateDiary: " + name);
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public class CheckNet extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pg;

        @Override
        protected void onPreExecute() {
            pg = new ProgressDialog(UpdateDiaryWriterPage.this);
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
                    // Online means an HTTP 200 within 3000 ms connect and read timeouts. A slow or
                    // redirected reply counts as offline and leads to the local save below.
                    HttpURLConnection urlc = (HttpURLConnection) new URL("http://www.google.com").openConnection();
                    urlc.setConnectTimeout(3000);
                    urlc.setReadTimeout(3000);
                    urlc.connect();
                    int code = urlc.getResponseCode();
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
                pg.dismiss();
                // Update shows its own dialog, which replaces the one dismissed just above.
                new Update().execute();
                return;
            }
            // No connection: keep the change locally, marked as offline
            DatabaseHandlerDiaryData dhd = new DatabaseHandlerDiaryData(UpdateDiaryWriterPage.this);
            // The third argument marks the row "offline". The date passed is the converted
            // yyyy-MM-dd form whenever the parse succeeded.
            dhd.updateDiary(date, content, "offline");
            Toast.makeText(getApplicationContext(), "Diary updated successfully", 100).show();
            pg.dismiss();
            // The screen closes after the local save without contacting the server.
            finish();
        }
    }

    public class Update extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pg1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg1 = new ProgressDialog(UpdateDiaryWriterPage.this);
            pg1.setTitle("Updating");
            pg1.setMessage("Loading ...");
            pg1.setIndeterminate(false);
            pg1.setCancelable(false);
            pg1.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // The uid comes from the local user details map; date and content are the activity
            // fields set by the save handler, and the task arguments are ignored.
            return new UserFunctions().editdiary(new DatabaseHandlerUserData(getApplicationContext()).getUserDetails().get("uid").toString(), date, content);
        }

        /**
         * A success of 1 closes the screen. An error of 1 means the server refused the update, and
         * any other value or a missing field is reported as a connection problem. On failure the
         * screen stays open, with the converted date still in its field.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // getString throws JSONException when success is absent, so such a reply goes to
                // the catch.
                if (json.getString(KEY_SUCCESS) != null) {
                    String res = json.getString(KEY_SUCCESS);
                    // The error key is read before success is tested, so a reply lacking error
                    // ends in the catch even when success is 1.
                    String error = json.getString(KEY_ERROR);
                    if (Integer.parseInt(res) == 1) {
                        pg1.dismiss();
                        Toast.makeText(UpdateDiaryWriterPage.this, "Diary updated in online account successfully.", Toast.LENGTH_LONG).show();
                        // The screen closes only when success is 1.
                        finish();
                    } else if (Integer.parseInt(error) == 1) {
                        Toast.makeText(UpdateDiaryWriterPage.this, "Unable to Update Diary", Toast.LENGTH_LONG).show();
                        pg1.dismiss();
                    } else {
                        pg1.dismiss();
                        Toast.makeText(UpdateDiaryWriterPage.this, "Error in Connection ", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The dialog is dismissed here too, so it never stays up after a malformed reply.
                pg1.dismiss();
                Toast.makeText(UpdateDiaryWriterPage.this, "Error in Connection ", Toast.LENGTH_LONG).show();
            }
        }
    }
}
