/*
 * Builds each server request the app makes as a list of name/value parameters and passes it to
 * JSONParser, which returns the parsed reply. Every request goes to the same endpoint and carries
 * a "tag" parameter that picks the action: login, register, password change or recovery, or
 * storing, editing, deleting or listing diary entries. The action's own fields are added after the
 * tag. Apart from the shared JSONParser, the methods keep no state between calls. logoutUser does
 * not touch the network and only clears local tables through DatabaseHandlerUserData.
 */
package com.lanreren.personaldiary.internetaccess;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UserFunctions {

	JSONObject jo = null;

	/**
	 * One endpoint serves all requests; only the tag values below tell the server which action is
	 * meant.
	 */
	String volneteer_url = new String("https://api.example/webserivce/");
	String signin_tag = new String("login");
	String signup_tag = new String("register");
	String change_newpass_tag = new String("chgpass");
	String forgetpass_tag = new String("forpass");
	String storediary_tag = new String("storediary");
	String editdiary_tag = new String("editdiary");
	String deletediary_tag = new String("deletediary");
	String getalldiary_tag = new String("getalldiary");




	// constructor
	public UserFunctions(){

	}

	/**
	 * Function to Register
	 **/
	public JSONObject signup(String password,String email){
		// Building Parameters
		List user = new ArrayList();
		// The parameters are password then email here, the reverse of signin, so callers must pass
		// them in this order.
		user.add(new BasicNameValuePair("tag", signup_tag));
		user.add(new BasicNameValuePair("password", password));
		user.add(new BasicNameValuePair("email", email));

		JSONObject json = jsonParser.getJSONFromUrl(volneteer_url, user);
		return json;

	}

	/**
	 * Although it is declared after signup, this field is initialized when the object is
	 * constructed, before any method can run, so signup always sees it.
	 */
	public JSONParser jsonParser = new JSONParser();

	/**
	 * Function to login
	 **/
	public JSONObject signin(String email, String password){
		// Building Parameters
		List user = new ArrayList();
		user.add(new BasicNameValuePair("tag", signin_tag));
		user.add(new BasicNameValuePair("email", email));
		user.add(new BasicNameValuePair("password", password));
		JSONObject json = jsonParser.getJSONFromUrl(volneteer_url, user);
		return json;
	}






	public JSONObject change_pass(String email,String newpass){
		// Building Parameters
		List user = new ArrayList();

		user.add(new BasicNameValuePair("tag", change_newpass_tag));

		user.add(new BasicNameValuePair("email", email));
		user.add(new BasicNameValuePair("newpass", newpass));


		JSONObject json = jsonParser.getJSONFromUrl(volneteer_url, user);
		return json;

	}



	public JSONObject forget_pass(String email){
		// Building Parameters
		List user = new ArrayList();

		user.add(new BasicNameValuePair("tag", forgetpass_tag));
		user.add(new BasicNameValuePair("email", email));

		JSONObject json = jsonParser.getJSONFromUrl(volneteer_url, user);
		return json;

	}


	/**
	 * storediary and editdiary send the same three fields and differ only in the tag, so the tag
	 * alone tells the server whether an entry is new or changed.
	 */
	public JSONObject storediary(String uid,String date, String content) {

		// Building Parameters
		List user = new ArrayList();

		user.add(new BasicNameValuePair("tag", storediary_tag));

		user.add(new BasicNameValuePair("uid", uid));
		user.add(new BasicNameValuePair("date", date));
		user.add(new BasicNameValuePair("content", content));


		JSONObject json = jsonParser.getJSONFromUrl(volneteer_url, user);
		return json;


	}




	public JSONObject editdiary(String uid,String date, String content) {

		// Building Parameters
		List user = new ArrayList();

		user.add(new BasicNameValuePair("tag", editdiary_tag));

		user.add(new BasicNameValuePair("uid", uid));
		user.add(new BasicNameValuePair("date", date));
		user.add(new BasicNameValuePair("content", content));


		JSONObject json = jsonParser.getJSONFromUrl(volneteer_url, user);
		return json;


	}


	public JSONObject deletediary(String uid, String date) {

		// Building Parameters
		List user = new ArrayList();

		user.add(new BasicNameValuePair("tag", deletediary_tag));

		user.add(new BasicNameValuePair("uid", uid));
		user.add(new BasicNameValuePair("date", date));


		JSONObject json = jsonParser.getJSONFromUrl(volneteer_url, user);
		return json;


	}





	/**
	 * Unlike the other calls, the reply is read as a JSON array, through getJSONFromUrlArray.
	 */
	public JSONArray getalldiary(String uid) throws JSONException {

		// Building Parameters
		List user = new ArrayList();

		user.add(new BasicNameValuePair("tag", getalldiary_tag));

		user.add(new BasicNameValuePair("uid", uid));
		



		JSONArray json = jsonParser.getJSONFromUrlArray(volneteer_url, user);
		return json;


	}






	/**
	 * Function to logout user
	 * Reset Database
	 * */
	public static boolean logoutUser(Context context){
		// Static and network-free: it only empties the local user tables and always returns true.
		DatabaseHandlerUserData db = new DatabaseHandlerUserData(context);
		db.resetTables();
		return true;
	}




}
