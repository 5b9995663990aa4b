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

/**
 * Edits an existing diary entry. Its date and text arrive in the "date" and "content" intent
 * extras, and the date is expected in "dd/MM/yyyy" form, as shown in the picker text.
 */
public class UpdateDiaryWriterPage extends Activity {
    public static String KEY_SUCCESS = "success";
    public static String KEY_ERROR = "error";
    private static final String TAG = Aboutus.class.getSimpleName();
    private Tracker mTracker;
    String name = new String("UpdateDiaryWriter");
    String content;
    TextView custom_actionbar;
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
        this.i = getIntent();
        this.date = this.i.getStringExtra("date");
        this.content = this.i.getStringExtra("content");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        this.custom_actionbar = (TextView) findViewById(R.id.custom_actionbar_writer);
        this.diary_text_edt = (EditText) findViewById(R.id.writediary_edt);
        this.datePicker = (TextView) findViewById(R.id.datepicker_tv);
        this.datePicker.setText(this.date);
        this.diary_text_edt.setText(this.content);
        this.save = (Button) findViewById(R.id.savediary_btn);
        this.custom_actionbar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UpdateDiaryWriterPage.this.finish();
            }
        });
        this.save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String diary_txt = UpdateDiaryWriterPage.this.diary_text_edt.getText().toString();
                // Empty text never reaches the date conversion or the network check.
                if (TextUtils.isEmpty(diary_txt)) {
                    UpdateDiaryWriterPage.this.diary_text_edt.setError("Fill the Diary before save it");
                    return;
                }
                // Reorders the displayed date parts from dd/MM/yyyy to yyyy-MM-dd. The server and
                // the local database both receive the second form.
                SimpleDateFormat des_date_format = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat src_date_format = new SimpleDateFormat("dd/MM/yyyy");
                Date date_for = null;
                try {
                    Log.e("Before Date", UpdateDiaryWriterPage.this.date);
                    date_for = src_date_format.parse(UpdateDiaryWriterPage.this.date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The converted value replaces this.date, which CheckNet and Update read
                // afterwards. After a failed update this.date is converted already, and stays.
                if (date_for != null) {
                    UpdateDiaryWriterPage.this.date = des_date_format.format(date_for);
                }
                UpdateDiaryWriterPage.this.content = diary_txt;
                Log.e("After Date", UpdateDiaryWriterPage.this.date);
                // Everything the tasks need is stored in fields before this call, because neither
                // task takes arguments.
                new CheckNet().execute(new String[0]);
            }
        });
    }

    protected void onResume() {
        super.onResume();
        Log.i(TAG, "UpdateDiary: " + this.name);
        this.mTracker.setScreenName(this.name);
        this.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Same reachability test as the password screen. Here the result chooses between the online
     * update and a local save.
     */
    public class CheckNet extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pg;

        protected void onPreExecute() {
            this.pg = new ProgressDialog(UpdateDiaryWriterPage.this);
            this.pg.setTitle("Please Wait ...");
            this.pg.setMessage("Loading ...");
            this.pg.setIndeterminate(false);
            this.pg.setCancelable(false);
            this.pg.show();
        }

        protected Boolean doInBackground(String... args) {
            ConnectivityManager cm = (ConnectivityManager) UpdateDiaryWriterPage.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                if (netInfo.isConnected()) {
                    try {
                        HttpURLConnection urlc = (HttpURLConnection) new URL("http://www.google.com").openConnection();
                        urlc.setConnectTimeout(3000);
                        urlc.setReadTimeout(3000);
                        urlc.connect();
                        int code = urlc.getResponseCode();
                        urlc.disconnect();
                        if (code == HttpURLConnection.HTTP_OK) {
                            return Boolean.valueOf(true);
                        }
                        return Boolean.valueOf(false);
                    } catch (MalformedURLException e1) {
                        e1.printStackTrace();
                        return Boolean.valueOf(false);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return Boolean.valueOf(false);
                    }
                }
            }
            return Boolean.valueOf(false);
        }

        protected void onPostExecute(Boolean th) {
            if (th.booleanValue()) {
                this.pg.dismiss();
                // On the online path only the server is updated. The local row is written only on
                // the offline branch below.
                new Update().execute(new String[0]);
                return;
            }
            // No connection: keep the change locally, marked as offline
            DatabaseHandlerDiaryData dhd = new DatabaseHandlerDiaryData(UpdateDiaryWriterPage.this);
            dhd.updateDiary(UpdateDiaryWriterPage.this.date, UpdateDiaryWriterPage.this.content, "offline");
            // The user sees the same success message as when online. Only the "offline" status
            // stored with the row tells the two cases apart.
            Toast.makeText(UpdateDiaryWriterPage.this.getApplicationContext(), "Diary updated successfully", 100).show();
            this.pg.dismiss();
            UpdateDiaryWriterPage.this.finish();
        }
    }

    /**
     * Sends the edited entry to the server with a non-cancellable dialog.
     */
    public class Update extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pg1;

        protected void onPreExecute() {
            super.onPreExecute();
            this.pg1 = new ProgressDialog(UpdateDiaryWriterPage.this);
            this.pg1.setTitle("Updating");
            this.pg1.setMessage("Loading ...");
            this.pg1.setIndeterminate(false);
            this.pg1.setCancelable(false);
            this.pg1.show();
        }

        protected JSONObject doInBackground(String... args) {
            // The entry is picked by the stored user's "uid" plus the converted date, and the new
            // content replaces its text.
            return new UserFunctions().editdiary(new DatabaseHandlerUserData(UpdateDiaryWriterPage.this.getApplicationContext()).getUserDetails().get("uid").toString(), UpdateDiaryWriterPage.this.date, UpdateDiaryWriterPage.this.content);
        }

        /**
         * A success of 1 closes the screen. An error of 1 means the server refused the update, and
         * any other value or a missing field is reported as a connection problem. On failure the
         * screen stays open, with the converted date still in this.date.
         */
        protected void onPostExecute(JSONObject json) {
            try {
                if (json.getString(UpdateDiaryWriterPage.KEY_SUCCESS) != null) {
                    String res = json.getString(UpdateDiaryWriterPage.KEY_SUCCESS);
                    String error = json.getString(UpdateDiaryWriterPage.KEY_ERROR);
                    if (Integer.parseInt(res) == 1) {
                        this.pg1.dismiss();
                        Toast.makeText(UpdateDiaryWriterPage.this, "Diary updated in online account successfully.", Toast.LENGTH_LONG).show();
                        UpdateDiaryWriterPage.this.finish();
                    } else if (Integer.parseInt(error) == 1) {
                        Toast.makeText(UpdateDiaryWriterPage.this, "Unable to Update Diary", Toast.LENGTH_LONG).show();
                        this.pg1.dismiss();
                    } else {
                        this.pg1.dismiss();
                        Toast.makeText(UpdateDiaryWriterPage.this, "Error in Connection ", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.pg1.dismiss();
                Toast.makeText(UpdateDiaryWriterPage.this, "Error in Connection ", Toast.LENGTH_LONG).show();
            }
        }
    }
}
