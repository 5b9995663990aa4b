/*
 * Shows one diary entry full screen from the date and content extras of the launching intent, with
 * a banner ad, and sends an analytics screen view on every resume. Deleting is a chain: a
 * confirmation dialog starts CheckNet, which only on a reachable network starts Delete, which asks
 * the remote service to remove the entry and, only if the service reports success, removes the
 * local copy and closes the screen. Both tasks share upload_date, which onCreate derives once from
 * the intent date. Editing hands the same date and content to UpdateDiaryWriterPage and closes
 * this screen.
 */
package com.lanreren.personaldiary.dash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreren.personaldiary.R;
import com.lanreren.personaldiary.google.GoogleAnalyticsApplication;
import com.lanreren.personaldiary.internetaccess.DatabaseHandlerDiaryData;
import com.lanreren.personaldiary.internetaccess.DatabaseHandlerUserData;
import com.lanreren.personaldiary.internetaccess.UserFunctions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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

public class FullSceernDiary extends Activity{

	TextView date_tv;
	TextView content_tv;
	/**
	 * date holds the intent's display form, while upload_date holds the yyyy-MM-dd form used as
	 * the key for deletion.
	 */
	String date,content,upload_date;
	TextView actionbar;
	public static	String KEY_SUCCESS = "success";
	public static	String KEY_ERROR = "error";
	AdView mAdView_full;
	private static final String TAG = FullSceernDiary.class
			.getSimpleName();
	String name=new String("FullDiaryReadingScreen");
	private Tracker mTracker;
	ImageView delete,edit;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diarylist_itemfullscreen);
		// Hide the action bar

		getActionBar().hide();

		// Obtain the shared Tracker instance.
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();



		mAdView_full = (AdView) findViewById(R.id.adView_fulldiary);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView_full.loadAd(adRequest);
		// Get data passed in the intent

		Intent i = getIntent();
		content = i.getStringExtra("content");
		date = i.getStringExtra("date");
		actionbar = (TextView) findViewById(R.id.custom_actionbar_full);
		date_tv = (TextView) findViewById(R.id.date_diarylistitem_tv_full);
		content_tv = (TextView) findViewById(R.id.diarycontent_fullscreen_tv);
		delete = (ImageView) findViewById(R.id.deletediary_btn);
		edit = (ImageView) findViewById(R.id.editdiary_btn);


		date_tv.setText(date);
		content_tv.setText(content);

		// The intent date is read as dd/MM/yyyy and written back out as yyyy-MM-dd, so only the
		// order and separators change, not the day itself.
		SimpleDateFormat src_date_format=new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat des_date_format=new SimpleDateFormat("dd/MM/yyyy");
		Date date_for = null;

		try {
			Log.e("Before Date",date);
			// On a ParseException the stack trace is printed and date_for stays null.
			date_for = des_date_format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		upload_date=src_date_format.format(date_for);

		// Tapping the custom action bar view acts as back and closes the screen.
		actionbar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The confirm button only starts the network check and closes the dialog at once,
				// so the tasks then show their own progress dialogs; cancel just closes it.
				final AlertDialog alert=new AlertDialog.Builder(FullSceernDiary.this).create();
				alert.setCancelable(true);
				LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view =inflater.inflate(R.layout.alert_delete, null);
				Button save =(Button)view.findViewById(R.id.alert_delete_l);
				Button cancel =(Button)view.findViewById(R.id.alert_delete_cancel);
				save.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new CheckNet().execute();
						alert.dismiss();
					}
				});
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				alert.setView(view);
				alert.show();
			}
		});
		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The display-form date, not upload_date, goes to the editor. Finishing here means
				// back from the editor does not return to this possibly outdated entry.
				Intent i=new Intent(getApplicationContext(),UpdateDiaryWriterPage.class);
				i.putExtra("date",date);
				i.putExtra("content",content);
				startActivity(i);
				finish();
			}
		});
	}
	/**
	 * Runs on every return to the foreground, so the screen view is counted each time, not once
	 * per creation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "FullScreen: " +name);
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	/**
	 * Started only by CheckNet after a successful reachability check; its progress dialog cannot
	 * be cancelled, which keeps the user on the screen until the reply is handled.
	 */
	public class Delete extends AsyncTask<String, Void,JSONObject>{
		ProgressDialog pg1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pg1 = new ProgressDialog(FullSceernDiary.this);
			pg1.setTitle("Deleting");
			pg1.setMessage("Loading ...");
			pg1.setIndeterminate(false);
			pg1.setCancelable(false);
			pg1.show();
		}
		@Override
		protected JSONObject doInBackground(String... args) {

			UserFunctions user = new UserFunctions();
			DatabaseHandlerUserData user_db=new DatabaseHandlerUserData(getApplicationContext());
			// The user id comes from the locally stored user details, not from the intent.
			String  uid = user_db.getUserDetails().get("uid").toString();
			JSONObject json = user.deletediary(uid, upload_date);
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject json) {
			try{
				// Both "success" and "error" are read before branching, so a reply lacking either
				// key lands in the JSONException handler. Success "1" deletes locally and closes;
				// otherwise error "1" reports a refused delete; anything else is reported as a
				// connection error.
				if (json.getString(KEY_SUCCESS) != null) {

					String res = json.getString(KEY_SUCCESS);
					String error = json.getString(KEY_ERROR);
					if( Integer.parseInt(res) == 1){
						// The entry leaves the device only once the service has deleted it.
						DatabaseHandlerDiaryData dhd= new DatabaseHandlerDiaryData(getApplicationContext());
						// The local row is matched by both the yyyy-MM-dd date and the full
						// content text.
						dhd.deleteDiary(upload_date,content);
						pg1.dismiss();
						Toast.makeText(FullSceernDiary.this, "Deleted successfully.", Toast.LENGTH_LONG).show();
						finish();
					}
					else if(Integer.parseInt(error)==1){
						Toast.makeText(FullSceernDiary.this, "Unable to Delete Diary", Toast.LENGTH_LONG).show();
						pg1.dismiss();
					}
					else {
						pg1.dismiss();
						Toast.makeText(FullSceernDiary.this, "Error in Connection ", Toast.LENGTH_LONG).show();
					}
				}
			}catch (JSONException e){
				e.printStackTrace();
				pg1.dismiss();
				Toast.makeText(FullSceernDiary.this, "Error in Connection ", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Checks for an active connected network, then confirms real reachability with a short HTTP
	 * request, because a connected interface can still lack internet access.
	 */
	public class CheckNet extends AsyncTask<String,Void,Boolean>{
		ProgressDialog pg;

		@Override
		protected void onPreExecute() {
			pg = new ProgressDialog(FullSceernDiary.this);
			pg.setTitle("Please Wait ...");
			pg.setMessage("Loading ...");
			pg.setIndeterminate(false);
			pg.setCancelable(false);
			pg.show();
		}
		@Override
		protected Boolean doInBackground(String... args) {

			ConnectivityManager cm;
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// With no active network, or one that is not connected, no request is made and the
			// result is false.
			if (netInfo != null  && netInfo.isConnected()) {
				try {
					URL url = new URL("http://www.google.com");
					HttpURLConnection urlc = (HttpURLConnection) url
							.openConnection();
					// Connecting and reading the response each have a limit of 3000 ms.
					urlc.setConnectTimeout(3000);
					urlc.setReadTimeout(3000);
					urlc.connect();
					int code = urlc.getResponseCode();
					urlc.disconnect();
					// Only HTTP 200 counts as reachable; any other status, or a failure to connect
					// or read within the timeouts, falls through to false.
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
			// This dialog is dismissed before Delete shows its own, so the two never appear
			// together.
			if (connected) {
				pg.dismiss();
				new Delete().execute();
			}
			else {
				Toast.makeText(FullSceernDiary.this, "Please ,Check the internet connection ",Toast.LENGTH_SHORT).show();
				pg.dismiss();
			}
		}
	}
}
