/*
 * Lets the user write a diary entry and save it for today or for a date picked in a dialog,
 * appending to any entry already stored locally for that date. Both save handlers build a
 * yyyy-MM-dd key, check the local diary store, then set final_content, final_date and isExisit
 * before starting CheckNet. CheckNet probes connectivity off the main thread and either stores the
 * entry locally as "offline" or starts DiaryUpload. DiaryUpload sends the entry to the server and
 * stores it locally as "online" or "offline" depending on the reply. Leaving with unsaved text
 * opens a save-or-discard dialog, and each resume sends a screen view to analytics.
 */
package com.lanreren.personaldiary.dash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners, the dialog and both inner tasks share state through the fields below rather than
 * through parameters.
 */
public class DiaryWriterPage extends Activity{
	
	
	 /**
	  * Today's date, captured once in onCreate, with monthOfYear one-based (1 to 12).
	  */
	 int year,monthOfYear,dayOfMonth;
	 /**
	  * Date chosen in the picker, also with a one-based month; newdayOfMonth stays 0 until a date
	  * is picked, and the save handlers read that 0 as "use today".
	  */
	 int newyear,newmonthOfYear,newdayOfMonth;
	 EditText diary_text_edt;
	 TextView action_bar,datepicker_tv;
	 Calendar calendar;
	 Button save;
	 /**
	  * True when a local entry already exists for final_date, which makes both tasks call
	  * updateDiary instead of adddiary.
	  */
	 boolean isExisit;
	 /**
	  * Entry text and date key handed from the save handlers to CheckNet and DiaryUpload; for an
	  * existing date the text is the old content, a blank line, then the new text.
	  */
	 public String final_content,final_date;
	 /**
	  * Keys read from the upload's JSON reply in DiaryUpload.onPostExecute.
	  */
	 public static String KEY_SUCCESS = "success";
		public static String KEY_ERROR = "error";
		
		
		/**
		 * Screen name sent to the analytics tracker on every resume.
		 */
		String name = new String("DiaryWriterPage");
		private static final String TAG = DiaryWriterPage.class.getSimpleName();
		private Tracker mTracker;
		
		AdView mAdView_writer;
	        
	@SuppressLint("NewApi") 
	protected void onCreate(final Bundle savedInstanceState) {
		 
		   super.onCreate(savedInstanceState);
		   setContentView(R.layout.dairy_writer);
		   
		   // Hiding action bar
		   android.app.ActionBar bar=getActionBar();
		   bar.hide();
		   
	        // Obtain the shared Tracker instance.
	        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
	        mTracker = application.getDefaultTracker();
		   
		// Ads
		   mAdView_writer = (AdView) findViewById(R.id.adView_diarywriter);
		   AdRequest adRequest= new AdRequest.Builder().build();
	        mAdView_writer.loadAd(adRequest);

		   
		   this.calendar= Calendar.getInstance();
		   this.year=calendar.get(Calendar.YEAR);
		   // Calendar.MONTH is zero-based, so 1 is added to match the one-based months used when
		   // building the date key.
		   this.monthOfYear=calendar.get(Calendar.MONTH)+1;
		   this.dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
		   
		   datepicker_tv=findViewById(R.id.datepicker_tv);
		   
		   action_bar=findViewById(R.id.custom_actionbar_writer);
		   diary_text_edt=findViewById(R.id.writediary_edt);
		   save=findViewById(R.id.savediary_btn);
		   
		   
		   // Tapping the custom bar behaves like back: it closes at once when the editor is empty
		   // and otherwise asks whether to save.
		   action_bar.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				String diary_txt=diary_text_edt.getText().toString();
				
				if (TextUtils.isEmpty(diary_txt)) {
                    
                    finish();
                    
				}else{
					alert();
				}
				
			} 
			   
		   });
		   
		   
		   datepicker_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Id 1 is the only id onCreateDialog handles, and it returns the date picker.
				showDialog(1);
				
			}
		});   
		   
		   
		   //Save Button listener
		   
		   save.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					String date;
					
					String diary_txt=diary_text_edt.getText().toString();
					
					// Empty text only shows an inline error, so nothing is written and no task
					// starts.
					if (TextUtils.isEmpty(diary_txt)) {
						
						diary_text_edt.setError("Fill the Diary before save it");
						
					}else{
						
						// Build a yyyy-MM-dd date, using today unless a date was picked
						if(newdayOfMonth==0){
							
							// Months and days below 10 get a leading zero so keys have a fixed
							// width, e.g. month 3 and day 7 give year-03-07, while month 11 and
							// day 25 give year-11-25.
							if (monthOfYear<10) {
								if (dayOfMonth<10) {
									date=(year+"-0"+monthOfYear+"-0"+dayOfMonth);
								}else{
									date=(year+"-0"+monthOfYear+"-"+dayOfMonth);
								}
							}else if(dayOfMonth<10){
								
								date=(year+"-"+monthOfYear+"-0"+dayOfMonth);
							}else{
								date=(year+"-"+monthOfYear+"-"+dayOfMonth);
							}
							
							
							
						}else{
							
							if (newmonthOfYear<10) {
								
								if (newdayOfMonth<10) {
									
									date=(newyear+"-0"+newmonthOfYear+"-0"+newdayOfMonth);
									
								}else{
									
									date=(newyear+"-0"+newmonthOfYear+"-"+newdayOfMonth);
								}
								
							}else if(newdayOfMonth<10){
								
								date=(newyear+"-"+newmonthOfYear+"-0"+newdayOfMonth);
							}else{
								date=(newyear+"-"+newmonthOfYear+"-"+newdayOfMonth);
							}
							
						}
						
						DatabaseHandlerDiaryData dbd=new DatabaseHandlerDiaryData(getApplicationContext());
						
					   // When the date already has an entry, the new text is appended to the
					   // stored content so a save never replaces the earlier writing for that day.
					   if(dbd.isExistDiary(date)){
						   
						   String old_content=dbd.getExistDiary(date).get("content").toString();
						   String new_content=old_content+"\n\n"+diary_txt;
						   final_content =new_content;
						   final_date=date;
						   isExisit=true;
						   Log.e("Exisit", final_content+ " "+isExisit);
						   
						   // CheckNet reads final_content, final_date and isExisit, so these are
						   // assigned before the task starts.
						   new CheckNet().execute();
						   
					   }else{
						   
						   final_content =diary_txt;
						   final_date=date;
						   isExisit=false;
						 Log.e("Exisit", final_content+ " "+isExisit);
						 
						new CheckNet().execute();
						   
					   }

						   }
					
				}
				
			});
		   
		   
		   
	}
	
	
	
	
	
	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 1 falls through and returns null.
		switch (id) {
		case 1:
			// DatePickerDialog expects a zero-based month
			return new DatePickerDialog(this, myDateListener,
					year, monthOfYear - 1, dayOfMonth);
		}
		return null;
	}
	
	/**
	 * Stores the picked date in the new* fields, shifting the zero-based month by one so it
	 * matches the format used by the save handlers.
	 */
	private DatePickerDialog.OnDateSetListener myDateListener = new
			DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int
				dayOfMonth) {
			 newyear = year;
			 newmonthOfYear = monthOfYear + 1;
			 newdayOfMonth = dayOfMonth;
			
			 
			 
			 // Picking today's date shows "Today" instead of the numeric label; new* is still set,
			 // so saving uses the picked values.
			 if (newyear==DiaryWriterPage.this.year && newdayOfMonth==DiaryWriterPage.this.dayOfMonth
					 && newmonthOfYear==DiaryWriterPage.this.monthOfYear) {
				
				 datepicker_tv.setText("Today");
				
			}else{
				
				// Label is day/month/year without zero padding, e.g. 7/3/ followed by the year;
				// this text is only for display and is not the stored key.
				datepicker_tv.setText(newdayOfMonth+"/"+newmonthOfYear+"/"+newyear);	
			}
			
			
		}
	};
	// On Side Action Bar Icon Clicked 

		   public boolean onOptionsItemSelected(MenuItem item) 
		   {
			   // Take appropriate action for each action item click
			   switch (item.getItemId()) 
			   {
				// The home item closes the screen directly, without the unsaved-text prompt that
				// back and the custom bar give.
				case android.R.id.home:
					finish();
					return true;
					default:
						return super.onOptionsItemSelected(item);
					}
				}
		   
		   
@Override
	public void onBackPressed() {
	
		
		String diary_txt=diary_text_edt.getText().toString();
		
		// With an empty editor there is nothing to lose, so the screen closes; any text leads to
		// the save-or-discard dialog.
		if (TextUtils.isEmpty(diary_txt)) {
            
        	finish();
            
		}else{
			alert();
		}
	}

/**
 * Inflates a custom layout into a cancelable dialog; tapping outside it keeps the user in the
 * editor with the text intact.
 */
public void alert(){
	
	
	final AlertDialog alert = new AlertDialog.Builder(DiaryWriterPage.this).create();
	alert.setCancelable(true);
	
	LayoutInflater inflater = (LayoutInflater) getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
	View alert_v = inflater.inflate(R.layout.alert_save, null);
  
   Button save=alert_v.findViewById(R.id.alert_save_l);
   Button cancel=alert_v.findViewById(R.id.alert_cancel);
   
   
   
   //Save Button listener
   
   save.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {

		String date;
			
			String diary_txt=diary_text_edt.getText().toString();
			
			if (TextUtils.isEmpty(diary_txt)) {
				
				diary_text_edt.setError("Fill the Diary before save it");
				
			}else{
				
				// Build a yyyy-MM-dd date, using today unless a date was picked
				if(newdayOfMonth==0){
					
					if (monthOfYear<10) {
						if (dayOfMonth<10) {
							date=(year+"-0"+monthOfYear+"-0"+dayOfMonth);
						}else{
							date=(year+"-0"+monthOfYear+"-"+dayOfMonth);
						}
					}else if(dayOfMonth<10){
						
						date=(year+"-"+monthOfYear+"-0"+dayOfMonth);
					}else{
						date=(year+"-"+monthOfYear+"-"+dayOfMonth);
					}
					
					
					
				}else{
					
					if (newmonthOfYear<10) {
						
						if (newdayOfMonth<10) {
							
							date=(newyear+"-0"+newmonthOfYear+"-0"+newdayOfMonth);
							
						}else{
							
							date=(newyear+"-0"+newmonthOfYear+"-"+newdayOfMonth);
						}
						
					}else if(newdayOfMonth<10){
						
						date=(newyear+"-"+newmonthOfYear+"-0"+newdayOfMonth);
					}else{
						date=(newyear+"-"+newmonthOfYear+"-"+newdayOfMonth);
					}
					
				}
				
				DatabaseHandlerDiaryData dbd=new DatabaseHandlerDiaryData(getApplicationContext());
				
			   if(dbd.isExistDiary(date)){
				   
				   String old_content=dbd.getExistDiary(date).get("content").toString();
				   String new_content=old_content+"\n\n"+diary_txt;
				   final_content =new_content;
				   final_date=date;
				   isExisit=true;
				   Log.e("Exisit", final_content+ " "+isExisit);
				   
				   new CheckNet().execute();
				   
				   
			   }else{
				   
				   final_content =diary_txt;
				   final_date=date;
				   isExisit=false;
				 Log.e("Exisit", final_content+ " "+isExisit);
				
				new CheckNet().execute();
				   
			   }

				   }
			// Runs on both branches, so with empty text the dialog closes and the inline error on
			// the editor is shown.
			alert.dismiss();
		}
		
	});
	
	cancel.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			// Cancel discards the typed text by closing the screen without writing anything.
			finish();
			
		}
	});
   
   alert.setView(alert_v);
   alert.show();
	
}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to the foreground, so a screen view is sent every time, not only on
		// first creation.
		Log.i(TAG, "DiaryWriterPage: "+name);
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	   
/**
 * Shows a non-cancelable progress dialog, tests real internet reachability in the background, then
 * chooses between an offline local save and a server upload.
 */
public class CheckNet extends AsyncTask<String, Void, Boolean> {
		
		ProgressDialog pg;
		
		@Override
		protected void onPreExecute() {
			pg= new ProgressDialog(DiaryWriterPage.this);
			pg.setTitle("Please Wait ...");
			pg.setMessage("Loading ...");
			pg.setIndeterminate(false);
			pg.setCancelable(false);
			pg.show();
		}

		@Override
		protected Boolean doInBackground(String... args) {


			ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
			
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// Without an active connected network the probe is skipped and the result is false.
			if (netInfo != null && netInfo.isConnected()) {
	            try {
	                // A real HTTP request checks that the internet is reachable, since a connected
	                // network alone does not show that.
	                URL url = new URL("http://www.google.com");
	                HttpURLConnection  urlc = (HttpURLConnection) url.openConnection();
	                urlc.setConnectTimeout(3000);
	                urlc.setReadTimeout(3000);
	                urlc.connect();
	                
	                // Only an HTTP 200 counts as online. A connected network that cannot reach the
	                // site, a 3 second connect or read timeout or any other status returns false.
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
		protected void onPostExecute(Boolean success) {


			DatabaseHandlerDiaryData dhd=new DatabaseHandlerDiaryData(getApplicationContext());
			
			// When offline, the entry is saved locally as "offline" and the screen closes; when
			// online, DiaryUpload takes over and shows its own progress dialog, so this one is
			// dismissed right after the upload starts.
			if (isExisit) {
				
				if(success){
					new DiaryUpload().execute();
					pg.dismiss();
				}else{
					dhd.updateDiary(final_date, final_content, "offline");
					Toast.makeText(getApplicationContext(), "Diary updated successfully - Offline", 100).show();
					pg.dismiss();
					finish();
				}
				
			}else{
				
				if(success){
					new DiaryUpload().execute();
					pg.dismiss();
				}else{
					dhd.adddiary(final_date, final_content, "offline");
					Toast.makeText(getApplicationContext(), "Diary updated successfully - Offline", 100).show();
					pg.dismiss();
					finish();
				}
				
			}
			
			
		}
		
		

	}
   



/**
 * Uploads final_content for final_date under the stored user's uid, then records the local copy
 * with a status that depends on the server reply.
 */
public class DiaryUpload extends AsyncTask<String, Void, JSONObject> {
	
	ProgressDialog pg1;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pg1 = new ProgressDialog(DiaryWriterPage.this);
		pg1.setTitle("Please wait");
		pg1.setMessage("Loading ...");
		pg1.setIndeterminate(false);
		pg1.setCancelable(false);
		pg1.show();
	}
	
	@Override
	protected JSONObject doInBackground(String... args) {
		
		UserFunctions user=new UserFunctions();
		DatabaseHandlerUserData db= new DatabaseHandlerUserData(getApplicationContext());
		// The uid comes from the locally stored user details and is sent with the entry.
		String uid=db.getUserDetails().get("uid").toString();
		
		// Runs on the background thread because storediary performs the network request.
		JSONObject json=user.storediary(uid, final_date, final_content);
		return json;
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		
		DatabaseHandlerDiaryData dhd=new DatabaseHandlerDiaryData(getApplicationContext());
		
		try {
			// Both "success" and "error" are read, so a reply missing either key throws
			// JSONException and takes the offline path in the catch block.
			if (json.getString(KEY_SUCCESS) != null) {
			String	res = json.getString(KEY_SUCCESS); 
			String	error=json.getString(KEY_ERROR);

			// Only success equal to 1 marks the entry "online"; an error of 1 or any other reply
			// stores it as "offline".
			if(Integer.parseInt(res) == 1){
				
				Toast.makeText(DiaryWriterPage.this, "Diary updated successfully" ,Toast.LENGTH_LONG).show();
				
				
				if(isExisit){
					
					// An existing date is updated with the merged text, and a new date is
					// inserted, so each date keeps one local entry.
					dhd.updateDiary(final_date, final_content, "online");
					Toast.makeText(getApplicationContext(), "Diary updated successfully - Online", 100).show();
					
					}else{
						
						dhd.adddiary(final_date, final_content, "online");
						Toast.makeText(getApplicationContext(), "Diary updated successfully - Online", 100).show();
					}
				// The progress dialog is dismissed before finish so it does not outlive the
				// activity.
				pg1.dismiss();
				
				finish();
				
			}else if(Integer.parseInt(error)==1){
				
				if(isExisit){
				
				// Failed uploads are kept locally with the "offline" status instead of being
				// dropped.
				dhd.updateDiary(final_date, final_content, "offline");
				Toast.makeText(getApplicationContext(), "Diary updated successfully - Offline", 100).show();
				pg1.dismiss();
				finish();
				}else{
					
					dhd.adddiary(final_date, final_content, "offline");
					Toast.makeText(getApplicationContext(), "Diary updated successfully - Offline", 100).show();
					pg1.dismiss();
					finish();
				}
				
			}else{
				
				if(isExisit){
					
					dhd.updateDiary(final_date, final_content, "offline");
					Toast.makeText(getApplicationContext(), "Diary updated successfully - Offline", 100).show();
					pg1.dismiss();
					finish();
				}else{
					
					
					dhd.adddiary(final_date, final_content, "offline");
					Toast.makeText(getApplicationContext(), "Diary updated successfully - Offline", 100).show();
					pg1.dismiss();
					finish();
				}
				
			}
		} 
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply without these fields is a failed upload too, so the entry is kept offline.
			if(isExisit){
				dhd.updateDiary(final_date, final_content, "offline");
			}else{
				dhd.adddiary(final_date, final_content, "offline");
			}
			Toast.makeText(getApplicationContext(), "Diary updated successfully - Offline", 100).show();
			pg1.dismiss();
			finish();
		}
		
		
		
	}

}
}
