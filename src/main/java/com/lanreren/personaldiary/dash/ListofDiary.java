/*
 * Shows the user's diary entries as a list, keeps them in a local database and syncs them with an
 * online account. Each time the fragment resumes, CheckNet probes the network. When online, it
 * either uploads rows still flagged offline through SyncOfflineDiary or fetches every entry with
 * LoadOnline. When offline, LoadOffline reads the local rows. The lists content, date and flag_a
 * are index-aligned and back the adapter, and flag records whether they are currently reversed by
 * the sort dialog. Tapping an entry, in the list or in the date dialog, opens it full screen with
 * its date reformatted.
 */
package com.lanreren.personaldiary.dash;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreren.personaldiary.R;
import com.lanreren.personaldiary.google.GoogleAnalyticsApplication;
import com.lanreren.personaldiary.internetaccess.DatabaseHandlerDiaryData;
import com.lanreren.personaldiary.internetaccess.DatabaseHandlerUserData;
import com.lanreren.personaldiary.internetaccess.JSONParser;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListofDiary extends Fragment {

	//Tag for our logs
		private static final String TAG = ListofDiary.class.getSimpleName();
		
			//Analytics
			private Tracker mTracker;
		
			/**
			 * Used as the analytics screen name and in the log line sent from onResume.
			 */
			String name = new String("ListofDiary");
			
	/**
	 * Loaded with a default ad request once per onCreateView.
	 */
	AdView mAdViewlod;

	View view;
	/** The application's context, which the tasks' background work uses: it outlives the screen. */
	Context context;

	ListView diary_list;
	ImageView add_page_button;
	/**
	 * 0 means the lists are in the order the database returned them (the "Recent" option), 1 means
	 * they have been reversed ("From last"); the sort dialog reads it to decide which option gets
	 * the tick.
	 */
	int flag=0;

	/**
	 * Index i of date, content and flag_a describes the same entry; dates are parsed as yyyy-MM-dd
	 * by both click handlers that open an entry.
	 */
	ArrayList<String> date = new ArrayList<String>();
	ArrayList<String> content = new ArrayList<String>();
	ArrayList<String> flag_a = new ArrayList<String>();

	TextView error;
	LinearLayout filter;
	RelativeLayout newuser_continer;
	ListDiaryAdapter adapter;

	/**
	 * Filled only by LoadOnline, from the server array, before its rows are written to the
	 * database.
	 */
	String[] content_arr, date_arr;

	/**
	 * Created in onCreateView and used by LoadOnline to reset and refill the local diary data.
	 */
	DatabaseHandlerDiaryData dbd;

	/**
	 * sync doubles as a status label, showing either the count of offline rows or that all entries
	 * are online.
	 */
	TextView sync, sortby, dateby;

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		 
		view = inflater.inflate(R.layout.diarylist, null);

		//Tracker
		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
		// The tracker is kept for onResume, which sends a screen view on every resume.
		mTracker = application.getDefaultTracker();

		//Admob
				// Look up the AdView as a resource and load a request.
				mAdViewlod = (AdView) view.findViewById(R.id.adView_diarylist);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdViewlod.loadAd(adRequest);
				
		context = getActivity().getApplicationContext();
		dbd = new DatabaseHandlerDiaryData(getActivity());

		add_page_button = (ImageView) view.findViewById(R.id.diary_add_button);
		diary_list = (ListView) view.findViewById(R.id.diary_list);
		filter = (LinearLayout) view.findViewById(R.id.filter_ll);
		error = (TextView) view.findViewById(R.id.list_error_tv);

		sync = (TextView) view.findViewById(R.id.sync_btn);
		sortby = (TextView) view.findViewById(R.id.sortby_tv);
		dateby = (TextView) view.findViewById(R.id.datesort_tv);

		//******************************************** OnClick Listener ******************************************************//		
		sync.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DatabaseHandlerDiaryData dhd= new DatabaseHandlerDiaryData(getActivity());
				// The network check runs only when rows are pending; CheckNet_Sync then starts
				// SyncOfflineDiary if the probe succeeds.
				if(dhd.getOfflineFlagCount()>0){
					//And if it is we call the async task
					new CheckNet_Sync().execute();
				}
				else{
					//show a toast message and sync is done
					Toast.makeText(getActivity(), "Your offline diary is successfully saved to your online account", 200).show();
				}

			}
		});

		//******************************************** OnClick Listener ******************************************************//
		dateby.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog alert = new AlertDialog.Builder(getActivity())
						.create();

				LayoutInflater inflate = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				alert.setCancelable(true);

				// Inflate the layout for the dialog
				// Pass null as the parent view because its going in the dialog
				// layout
				View alert_view = inflate.inflate(
						R.layout.alertview_listview, null);

				ListView lv = (ListView) alert_view.findViewById(R.id.alert_date_listView);
				// The dialog lists the raw date strings in the current list order, so a tapped
				// position also indexes content.
				lv.setAdapter(new ArrayAdapter(getActivity(),R.layout.alertview_item_list,date));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {

						SimpleDateFormat src_date_format = new SimpleDateFormat("yyyy-MM-dd");
						SimpleDateFormat des_date_format = new SimpleDateFormat("dd/MM/yyyy");
						Date date_for = null;
						try {
							// A stored yyyy-MM-dd string is rewritten day first with slashes, so
							// the year moves from the front to the end.
							date_for = src_date_format.parse(date.get(position));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						String date_f = des_date_format.format(date_for);

						Intent i = new Intent(getActivity(),
								FullSceernDiary.class);
						i.putExtra("content", content.get(position).toString());
						i.putExtra("date",date_f);
						startActivity(i);

					}
				});
				alert.setView(alert_view);

				alert.show();


			}

		});

		//******************************************** OnClick Listener ******************************************************//		
		sortby.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog alert = new AlertDialog.Builder(getActivity())
						.create();

				LayoutInflater inflate = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				alert.setCancelable(true);

				// Inflate the layout for the dialog
				// Pass null as the parent view because its going in the dialog
				// layout
				View alert_view = inflate.inflate(
						R.layout.alertview, null);

				final TextView recent, last;

				recent = (TextView) alert_view.findViewById(R.id.recentby_tv_al);
				last = (TextView) alert_view.findViewById(R.id.fromlast_tv_al);

				// The tick follows the current flag, so reopening the dialog shows the order now
				// in effect.
				if(flag==0){
					last.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					recent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
				}
				else{
					recent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					last.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
				}

				//******************************************** OnClick Listener ******************************************************//		
				recent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Only acts when the lists are reversed; a second reversal restores the
						// database order.
						if(flag==1){

							// Reversing content, date and flag_a together flips the order while
							// keeping each entry's date and flag paired with its content.
							Collections.reverse(content);
							Collections.reverse(date);
							Collections.reverse(flag_a);
							// The adapter holds these same list objects, so notifying it is enough
							// to redraw in the new order.
							adapter.notifyDataSetChanged();
							flag=0;	
							last.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							recent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
							Toast.makeText(getActivity(), "Recent Diary", 200).show();
						}
						else{
							Toast.makeText(getActivity(), "Already in Recent Diary", 200).show();
						}

					}
				});

				//******************************************** OnClick Listener ******************************************************//		
				last.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Mirror of the recent option: reverses only when the lists are still in
						// database order.
						if(flag==0){
							Collections.reverse(content);
							Collections.reverse(date);
							Collections.reverse(flag_a);
							adapter.notifyDataSetChanged();
							flag=1;
							Toast.makeText(getActivity(), "From last Diary", 200).show();
							recent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							last.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
						}
						else{
							Toast.makeText(getActivity(), "Already in from last diary", 200).show();
						}
					}
				});

				alert.setView(alert_view);

				alert.show();
			}
		});

		// The position indexes content and date directly, so it follows the current sort order.
		diary_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i = new Intent(getActivity(),
						FullSceernDiary.class);
				i.putExtra("content", content.get(position).toString());
				SimpleDateFormat src_date_format = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat des_date_format = new SimpleDateFormat("dd/MM/yyyy");
				Date date_for = null;
				try {
					date_for = src_date_format.parse(date.get(position));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String date_f = des_date_format.format(date_for);
				i.putExtra("date",date_f);
				startActivity(i);
			}

		});


		//******************************************** OnClick Listener ******************************************************//		
		add_page_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//Direct call to diary writer screen
				Intent i = new Intent(getActivity(), DiaryWriterPage.class);
				// Returning from the writer screen triggers onResume, which reloads the list.
				startActivity(i);
			}
		});

		return view;
	}

	/**
	 * Uploads every row marked offline. When the service stores them all, it marks those rows
	 * online locally and runs CheckNet again to reload; else it shows the local rows.
	 */
	public class SyncOfflineDiary extends AsyncTask<String, Void, Boolean> {
		/**
		 * Not cancellable; onPostExecute dismisses it in both branches when the fragment is still
		 * added.
		 */
		ProgressDialog pg1;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pg1 = new ProgressDialog(getActivity());
			pg1.setTitle("Please wait");
			pg1.setMessage("Syncing you Offline Diarys");
			pg1.setIndeterminate(false);
			pg1.setCancelable(false);
			pg1.show();
		}

		@Override
		protected Boolean doInBackground(String... args) {

			UserFunctions user = new UserFunctions();

			DatabaseHandlerUserData db = new DatabaseHandlerUserData(
					context);
			HashMap userDetails = db.getUserDetails();
			String uid;
			// The account id comes from the locally stored user details, not from the server.
			uid = userDetails.get("uid").toString();

			DatabaseHandlerDiaryData dhd = new DatabaseHandlerDiaryData(
					context);
			Boolean b;

			// Returns false when nothing is pending, or when the service did not store every row,
			// and onPostExecute then does no local update.
			if (dhd.getOfflineFlagCount() > 0) {
				Cursor c = dhd.getOfflineDiary();
				boolean stored = true;
				// An empty cursor uploads nothing and leaves stored true.
				if (c != null && c.moveToFirst()) {
					do {

						// The &= does not short-circuit, so every row is uploaded even after one
						// fails. For example, replies of "1", "0" and "1" make the result false,
						// and none of the three rows is then marked online.
						stored &= "1".equals(user.storediary(
								uid,
								c.getString(c.getColumnIndex("date")),
								c.getString(c.getColumnIndex("content"))).optString("success"));

					} while (c.moveToNext());
				}
				c.close();
				b = stored;
			} else {
				b = false;
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// If the fragment is no longer attached, no local update or UI work is done.
			if (!isAdded()) {
				return;
			}
			if (result) {
				DatabaseHandlerDiaryData dhd = new DatabaseHandlerDiaryData(
						getActivity());
				// The rows are marked online only after the service has stored every one of them in
				// doInBackground, so a row is never flagged online before its upload succeeds.
				if (dhd.getOfflineFlagCount() > 0) {
					Cursor c = dhd.getOfflineDiary();
					if (c != null && c.moveToFirst()) {
						do {

							dhd.updateDiary(
									c.getString(c
											.getColumnIndex("date")),
									c.getString(c
											.getColumnIndex("content")),
									"online");
						} while (c.moveToNext());
					}
					c.close();

				}

				// With no offline rows left, this CheckNet run goes on to LoadOnline and reloads
				// from the server.
				new CheckNet().execute();
				sync.setText("All Diarys are online");
				pg1.dismiss();

			} else {
				// The rows stay offline, and the list shows them from the local database.
				pg1.dismiss();
				Toast.makeText(getActivity(), "Please, Check the internet connection in order to sync offline diary to online account ", Toast.LENGTH_SHORT).show();
				new LoadOffline().execute();
			}

		}
	}

	/**
	 * Runs the same network probe as CheckNet, but on success it only starts the upload and on
	 * failure it leaves the list unchanged.
	 */
	public class CheckNet_Sync extends AsyncTask<String, Void, Boolean> {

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
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// Without an active connected network no request is made and the result is false.
			if (netInfo != null && netInfo.isConnected()) {
				try {
					URL url = new URL("http://www.google.com");
					HttpURLConnection urlc = (HttpURLConnection) url
							.openConnection();
					// Waits at most 3000 ms for the connection and 3000 ms for the reply; a timeout
					// throws IOException and counts as not connected.
					urlc.setConnectTimeout(3000);
					urlc.setReadTimeout(3000);
					urlc.connect();
					int code = urlc.getResponseCode();
					urlc.disconnect();
					// Any status other than 200, a redirect for example, counts as not connected.
					if (code == HttpURLConnection.HTTP_OK) {
						return true;
					} else {
						return false;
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
			if (!isAdded()) {
				return;
			}

			if(connected){

				pg.dismiss();
				Toast.makeText(getActivity(), "Syncing your offline diary with your online account", 200).show();
				// SyncOfflineDiary shows its own dialog, so this one has already been dismissed.
				new SyncOfflineDiary().execute();
			}else{
				Toast.makeText(getActivity(), "Please, Check the internet connection in order to sync offline diary to online account ", Toast.LENGTH_SHORT).show();
				pg.dismiss();
			}

		}

	}

	/**
	 * Fetches all entries for the stored uid, replaces the local diary data with them flagged
	 * online, and rebuilds the list from the database.
	 */
	public class LoadOnline extends AsyncTask<String, Void, JSONArray> {
		ProgressDialog pg1;

		@Override
		protected void onPreExecute() {

			pg1 = new ProgressDialog(getActivity());
			pg1.setTitle("Getting you diarys");
			pg1.setMessage("Please wait ...");
			pg1.setIndeterminate(false);
			pg1.setCancelable(false);
			pg1.show();
		}


		@Override
		protected JSONArray doInBackground(String... args) {

			UserFunctions user = new UserFunctions();

			 // Stays null if getalldiary throws a JSONException.
			 JSONArray json_array_1 = null;

			DatabaseHandlerUserData db = new DatabaseHandlerUserData(
					context);
			HashMap userDetails = db.getUserDetails();

			try {
				json_array_1 = user.getalldiary(userDetails.get("uid")
						.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return json_array_1;

		}

		@Override
		protected void onPostExecute(JSONArray json_array_1 ) {
			if (!isAdded()) {
				return;
			}
			JSONObject json = null;
					
			// The branch depends only on the static JSONParser.KEY_SUCCESS value read at this
			// moment, not on the array passed in; when it is false, the server array replaces the
			// local data.
			boolean val = JSONParser.KEY_SUCCESS;

			if (!val) {

				// Runs before every server entry is written back with adddiary and before the
				// three lists are cleared and refilled.
				dbd.resetTables();

				content.clear();
				date.clear();
				flag_a.clear();


				content_arr = new String[json_array_1.length()];
				date_arr = new String[json_array_1.length()];

				for(int i=0; i<json_array_1.length(); i++){
					try {
						json = json_array_1.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// Each element is read as an object with string fields content and date; a
						// JSONException is printed and the loop continues.
						content_arr[i] = json.getString("content");
						date_arr[i] = json.getString("date");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// Every entry is stored with flag "online", since it came from the server.
				for (int i = 0; i < date_arr.length; i++) {
					dbd.adddiary(date_arr[i], content_arr[i], "online");
				}

				// The list is rebuilt from the database rather than from the array, so its order
				// follows getDiary.
				Cursor c = dbd.getDiary();
				if (c != null && c.moveToFirst()) {
					do {
						content.add(c.getString(c
								.getColumnIndex("content")));
						date.add(c.getString(c.getColumnIndex("date")));
						flag_a.add(c.getString(c.getColumnIndex("flag")));
					} while (c.moveToNext());
				}
				c.close();
				// A new adapter is bound to the refilled lists, and the sort dialog later reverses
				// these same lists.
				adapter = new ListDiaryAdapter(content,date, flag_a,getActivity());
				diary_list.setAdapter(adapter);
				
				newuser_continer = (RelativeLayout) view
						.findViewById(R.id.listempty_layout);
				diary_list.setVisibility(View.VISIBLE);
				filter.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the empty-state layout's space while hiding it; the empty branch
				// instead sets the list and filter bar to GONE.
				newuser_continer.setVisibility(View.INVISIBLE);

				pg1.dismiss();

			} else {
				newuser_continer = (RelativeLayout) view
						.findViewById(R.id.listempty_layout);
				diary_list.setVisibility(View.GONE);
				filter.setVisibility(View.GONE);
				newuser_continer.setVisibility(View.VISIBLE);
				error.setText("Your new diary is empty ,\nwrite the diary by tap the below icon");
				pg1.dismiss();
			}
		}
	}

	/**
	 * Reads every local row into fresh lists and shows them, or shows the empty-state message when
	 * the table has no rows.
	 */
	public class LoadOffline extends AsyncTask<String, Void, Boolean> {
		ProgressDialog pg1;

		@Override
		protected void onPreExecute() {

			pg1 = new ProgressDialog(getActivity());
			pg1.setTitle("Getting you diarys");
			pg1.setMessage("Please wait ...");
			pg1.setIndeterminate(false);
			pg1.setCancelable(false);
			pg1.show();
		}


		@Override
		protected Boolean doInBackground(String... params) {

			DatabaseHandlerDiaryData data = new DatabaseHandlerDiaryData(context);
			// New lists are filled here, off the main thread, while the shown adapter keeps its own
			// until onPostExecute hands these to a new one.
			content = new ArrayList<String>();
			date = new ArrayList<String>();
			flag_a = new ArrayList<String>();
			Boolean b;
			
			// A row count of zero gives false, and onPostExecute then shows the empty-state
			// layout.
			if(data.getRowCount()>0){
				Cursor c = data.getDiary();
				if (c != null && c.moveToFirst()) {
					do {
						content.add(c.getString(c
								.getColumnIndex("content")));
						date.add(c.getString(c.getColumnIndex("date")));
						flag_a.add(c.getString(c.getColumnIndex("flag")));
					} while (c.moveToNext());
				}
				c.close();
				b = true;
			}else{
				b=false;
			}

			return b;
			
		}

		@Override
		protected void onPostExecute(Boolean result ) {
			// The isAdded check comes before any view is touched, because the fragment may have
			// been detached while the query ran.
			super.onPostExecute(result);
			if (!isAdded()) {
				return;
			}
			
				if(!result){
					newuser_continer = (RelativeLayout) view
							.findViewById(R.id.listempty_layout);
					diary_list.setVisibility(View.GONE);
					filter.setVisibility(View.GONE);
					newuser_continer.setVisibility(View.VISIBLE);
					error.setText("Your new diary is empty ,\nwrite the diary by tap the below icon");
					pg1.dismiss();
				}
				else{
					newuser_continer = (RelativeLayout) view
							.findViewById(R.id.listempty_layout);
					diary_list.setVisibility(View.VISIBLE);
					filter.setVisibility(View.VISIBLE);
					newuser_continer.setVisibility(View.INVISIBLE);
					// The adapter is built on the lists replaced in doInBackground, so later
					// reversals from the sort dialog act on them.
					adapter = new ListDiaryAdapter(content,date, flag_a,getActivity());
					diary_list.setAdapter(adapter);
					pg1.dismiss();
				}
			
		}
	}

	/**
	 * Runs on every resume and after a successful sync, and chooses the next task from the probe
	 * result and the number of offline rows.
	 */
	public class CheckNet extends AsyncTask<String, Void, Boolean> {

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
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				try {
					URL url = new URL("http://www.google.com");
					HttpURLConnection urlc = (HttpURLConnection) url
							.openConnection();
					urlc.setConnectTimeout(3000);
					// The timeouts are 3000 ms each, as in CheckNet_Sync.
					urlc.setReadTimeout(3000);
					urlc.connect();
					int code = urlc.getResponseCode();
					urlc.disconnect();
					if (code == HttpURLConnection.HTTP_OK) {
						return true;
					} else {
						return false;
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
			if (!isAdded()) {
				return;
			}

			if(connected){

				DatabaseHandlerDiaryData dhd = new DatabaseHandlerDiaryData(
						getActivity());
				// Pending offline rows are uploaded before anything is loaded. After a successful
				// upload SyncOfflineDiary runs CheckNet again, and after a failed one it falls
				// back to LoadOffline.
				if (dhd.getOfflineFlagCount() > 0) {
					
					sync.setText("Offline Diary - "
							+ dhd.getOfflineFlagCount());

					new SyncOfflineDiary().execute();
					// execute runs the next task's onPreExecute on this thread at once, so its
					// dialog is already showing when this one is dismissed.
					pg.dismiss();
					

				} else {
					// Call the async task in order to  fetch the online data 
					new LoadOnline().execute();

					pg.dismiss();
					sync.setText("All Diarys are online");
				}
			}else{
				// Offline, the local rows are shown, and the label reports how many of them still
				// wait for upload.
				new LoadOffline().execute();
				pg.dismiss();
				DatabaseHandlerDiaryData dhd = new DatabaseHandlerDiaryData(
						getActivity());
				if (dhd.getOfflineFlagCount() > 0) {
					sync.setText("Offline Diary - "
							+ dhd.getOfflineFlagCount());
				} else {
					sync.setText("All Diarys are online");
				}
			}
		

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Every return to the screen repeats the full probe, sync and reload chain.
		new CheckNet().execute();
		// The reloaded lists come back in database order, which flag 0 stands for.
		flag=0;
		//Tracker
		Log.i(TAG, "ListofDiary: " + name);
		 mTracker.setScreenName(name);
		 mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	
}
