/*
 * Feeds a list view one row per symbol, showing a name, a minimum, a maximum and a max-step value
 * taken from four parallel string lists. The constructor keeps the caller's lists themselves, not
 * copies, so refill rewrites those same lists in place and then asks the list to redraw. getView
 * reads all four lists at the same position, so each must be at least as long as the name list,
 * which alone sets the row count.
 */
package com.melvenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenex.R;

import java.util.ArrayList;

public class ProfileAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Index i of each of these four lists describes the same row; getCount uses only symbol_name's
	 * size, so a shorter companion list throws IndexOutOfBoundsException in getView.
	 */
	private ArrayList<String> symbol_name ;
	private ArrayList<String> symbol_minimum ;
	private ArrayList<String> symbol_maximum ;
	private ArrayList<String> symbol_maxstep ;
	
	private static LayoutInflater inflater = null;
	Typeface type;

	public ProfileAdapter(Activity a, ArrayList<String> symbol_name, ArrayList<String> symbol_minimum, ArrayList<String> symbol_maximum,
			ArrayList<String> symbol_maxstep)
	{
		activity = a;
		this.symbol_name = symbol_name;
		this.symbol_minimum = symbol_minimum;
		this.symbol_maximum = symbol_maximum;
		this.symbol_maxstep = symbol_maxstep;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		type = Typeface.createFromAsset(activity.getAssets(), "calibri.otf");
	}

	/**
	 * Clears before copying, so the arguments must be different list objects from the held ones:
	 * passing the held lists back would empty them first and leave zero rows.
	 */
	public void refill(ArrayList<String> symbol_name, ArrayList<String> symbol_minimum, ArrayList<String> symbol_maximum,
			ArrayList<String> symbol_maxstep) {
		this.symbol_name.clear();
		this.symbol_minimum.clear();
		this.symbol_maximum.clear();
		this.symbol_maxstep.clear();

		this.symbol_name.addAll(symbol_name);
		this.symbol_minimum.addAll(symbol_minimum);
		this.symbol_maximum.addAll(symbol_maximum);
		this.symbol_maxstep.addAll(symbol_maxstep);
		notifyDataSetChanged();
	}
	public int getCount() {
		return symbol_name.size();
	}

	/**
	 * Returns the boxed position rather than row data, so callers of getItem get back the index
	 * they passed in.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// A recycled row is reused as it is, but its views are still looked up and given the
		// typeface again on every bind.
		if (convertView == null)
			vi = inflater.inflate(R.layout.row_profile, null);

		TextView list_header1 = (TextView) vi
				.findViewById(R.id.list_header1);
		TextView list_header2 = (TextView) vi
				.findViewById(R.id.list_header2);
		TextView list_header3 = (TextView) vi
				.findViewById(R.id.list_header3);
		TextView list_header4 = (TextView) vi
				.findViewById(R.id.list_header4);
		LinearLayout lay_main = (LinearLayout) vi
				.findViewById(R.id.lay_main);
		

		list_header1.setText(symbol_name.get(position));
		list_header2.setText(symbol_minimum.get(position));
		list_header3.setText(symbol_maximum.get(position));
		list_header4.setText(symbol_maxstep.get(position));

		
		
		list_header1.setTypeface(type);
		list_header2.setTypeface(type);
		list_header3.setTypeface(type);
		list_header4.setTypeface(type);

		// alternate row shading; both branches set so recycled rows are reset
		if (position % 2 == 0) {
			lay_main.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		else
		{
			lay_main.setBackgroundColor(Color.parseColor("#f2f2fc"));

		}

		return vi;
	}
}
