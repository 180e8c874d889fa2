/*
 * Fills trade-history list rows from maps of string fields, reusing row views through the
 * BaseAdapter convertView pattern. getView binds text and colour for each position and lets either
 * half of the row show or hide the second half, lay2. The data list is held by reference, and
 * refill replaces its contents in place before notifying the list.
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
import java.util.HashMap;

public class trade_history_list_adapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Static, so one inflater is shared by all instances, and each new adapter replaces it with
	 * one from its own activity.
	 */
	private static LayoutInflater inflater = null;
	Typeface type;
	private ArrayList<HashMap<String, String>> historylist;

	public trade_history_list_adapter(Activity a,ArrayList<HashMap<String, String>> mydata) {
		activity = a;
		historylist = mydata;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Loaded from the app's assets once per adapter and applied to every text view in getView.
		type = Typeface.createFromAsset(activity. getAssets(), "calibri.otf");
	}

	public void refill(ArrayList<HashMap<String, String>> mydata) {
		historylist.clear();
		historylist.addAll(mydata);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return historylist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's map.
		return position;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			// A reused convertView keeps whatever lay2 visibility its previous row was left with,
			// because that state lives only in the view.
			view = inflater.inflate(R.layout.trade_open_list_row, null);
		}

		final LinearLayout lay1 = (LinearLayout) view
				.findViewById(R.id.lay_1);
		final LinearLayout lay2 = (LinearLayout) view
				.findViewById(R.id.lay_2);
		TextView txt_date = (TextView) view.findViewById(R.id.textView1);
		TextView txt_symbolname = (TextView) view.findViewById(R.id.textView2);
		TextView txt_volume = (TextView) view.findViewById(R.id.textView3);
		TextView txt_roi = (TextView) view.findViewById(R.id.textView5);
		TextView txt_rate = (TextView) view.findViewById(R.id.textView6);
		TextView tv_dealno = (TextView) view.findViewById(R.id.textView7);

		txt_date.setTypeface(type);
		txt_symbolname.setTypeface(type);
		txt_volume.setTypeface(type);
		txt_roi.setTypeface(type);
		txt_rate.setTypeface(type);
		tv_dealno.setTypeface(type);

		lay1.setTag(position);
		lay2.setTag(position);

		// Tapping either half toggles lay2 between visible and gone; the state is not stored per
		// position.
		lay1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lay2.getVisibility() != View.VISIBLE) {
					lay2.setVisibility(View.VISIBLE);
				} else {
					lay2.setVisibility(View.GONE);
				}

			}
		});
		lay2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lay2.getVisibility() != View.VISIBLE) {
					lay2.setVisibility(View.VISIBLE);
				} else {
					lay2.setVisibility(View.GONE);
				}

			}
		});

		// Positive P_L is blue, and zero or negative is red. A missing key or a non-numeric value
		// makes parseFloat throw.
		if (Float.parseFloat(historylist.get(position).get("P_L")) > 0)
			txt_symbolname.setTextColor(Color.parseColor("#007ff6"));
		else if (Float.parseFloat(historylist.get(position).get("P_L")) < 0)
			txt_symbolname.setTextColor(Color.parseColor("#FF0000"));
		else if (Float.parseFloat(historylist.get(position).get("P_L")) == 0)
			txt_symbolname.setTextColor(Color.parseColor("#FF0000"));

		// The view names differ from their content: txt_symbolname holds the profit/loss, txt_date
		// the symbol name, txt_roi the rates, and txt_rate the close time.
		txt_volume.setText(historylist.get(position).get("TradeType") + " "
				+ historylist.get(position).get("Volume"));

		// The field is blanked when SymbolName is exactly the text "anyType{}"; a missing
		// SymbolName key makes this equals call throw on null.
		if(historylist.get(position).get("SymbolName").equals("anyType{}")){
			txt_date.setText("");
		}else{
			txt_date.setText(historylist.get(position).get("SymbolName"));
		}
		txt_symbolname.setText(historylist.get(position).get("P_L"));
		txt_roi.setText(historylist.get(position).get("Rate") + "  ->  "
				+ historylist.get(position).get("ClosePrice"));
		txt_rate.setText(historylist.get(position).get("CloseDateTime"));
		tv_dealno.setText("Deal No: " + historylist.get(position).get("DealNo"));

		return view;
	}
}
