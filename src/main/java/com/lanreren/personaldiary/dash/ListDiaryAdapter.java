/*
 * Feeds a list view with diary entries held in three parallel lists, content, date and flag, all
 * indexed by the same row position. Each row is inflated once and its child views are cached in a
 * ViewHolder stored as the view's tag, then reused for later positions. Binding picks an offline
 * or online icon from the flag, reformats the stored yyyy-MM-dd date to dd/MM/yyyy, and plays a
 * 300 ms fade-in.
 */
package com.lanreren.personaldiary.dash;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreren.personaldiary.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListDiaryAdapter extends BaseAdapter {

	ArrayList<String> content;
	ArrayList<String> date;
	ArrayList<String> flag;
	Context context;
	LayoutInflater inflater;

	public ListDiaryAdapter(ArrayList<String> contents,
			ArrayList<String> dates, ArrayList<String> flag, Context context) {
		this.content = contents;
		this.context = context;
		this.date = dates;
		this.flag=flag;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * The row count comes from content alone, so the date and flag lists must be at least as long
	 * or getView will fail on the higher positions.
	 */
	public int getCount() {
		return content.size();
	}

	public Object getItem(int position) {
		return content.get(position);
	}

	/**
	 * The position doubles as the id, so ids are not stable if the lists are reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;

		// A recycled view already carries its ViewHolder in its tag, so the findViewById lookups
		// happen only when a new row is inflated.
		if (convertView == null) {
			viewholder = new ViewHolder();

			convertView = inflater.inflate(R.layout.diarylist_item, null);
			viewholder.date = (TextView) convertView
					.findViewById(R.id.date_diarylistitem_tv);
			viewholder.flag=(ImageView)convertView
					.findViewById(R.id.flag);
			viewholder.content = (TextView) convertView
					.findViewById(R.id.diarycontent_tv);

			convertView.setTag(viewholder);


		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Only the exact text "offline" gives the offline icon; any other value, including an
		// empty one, shows the online icon.
		if(flag.get(position).toString().contentEquals("offline")){
			viewholder.flag.setImageResource(R.drawable.iconoffline);
		}
		else{
			viewholder.flag.setImageResource(R.drawable.icononline);
		}

		SimpleDateFormat src_date_format=new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat des_date_format=new SimpleDateFormat("dd/MM/yyyy");
		Date date_for = null;

		try {
			// A stored date in yyyy-MM-dd form is shown as dd/MM/yyyy; on a ParseException
			// date_for stays null.
			date_for = src_date_format.parse(date.get(position));
		} catch (ParseException e) {

			e.printStackTrace();
		}
		String date_f = des_date_format.format(date_for);
		Log.e("Date",date_f);

		viewholder.date.setText(date_f);
		viewholder.content.setText(content.get(position));
		// The animation plays on every bind, so rows fade in again each time they are reused while
		// scrolling.
		YoYo.with(Techniques.FadeInLeft).duration(300)
		.playOn(convertView); 
		return convertView;
	}

	static class ViewHolder {
		TextView date;
		TextView content;
		ImageView flag;
	}

}
