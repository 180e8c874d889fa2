/*
 * Feeds a list view with the same four-column row layout as ProfileAdapter, but reads from two
 * parallel model lists instead of four string lists. A Holder built once per inflated row caches
 * the views and is stored as the row's tag, so later binds skip the lookups. Rows alternate
 * between white and pale-blue backgrounds by position. refill rewrites the lists held since
 * construction and triggers a redraw.
 */
package com.melvenex.adapter;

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
import com.melvenex.models.SecurityDetailsModel;
import com.melvenex.models.SymbolDetailsModel;

import java.util.ArrayList;

public class ProfileAdapterNew extends BaseAdapter {

	private ArrayList<SymbolDetailsModel> symbol_details;
	private ArrayList<SecurityDetailsModel> security_details;

	private Typeface type;
	private LayoutInflater inflater;

	/**
	 * Both lists are kept by reference, not copied. Position i in each must describe the same row,
	 * and security_details must be at least as long as symbol_details, which alone sets getCount.
	 */
	public ProfileAdapterNew(Context context,
							   ArrayList<SymbolDetailsModel> symbolDetailsModelArrayList, ArrayList<SecurityDetailsModel> securityDetailsModelArrayList) {
		this.symbol_details = symbolDetailsModelArrayList;
		this.security_details = securityDetailsModelArrayList;

		inflater = LayoutInflater.from(context);

		type = Typeface.createFromAsset(context.getAssets(), "calibri.otf");
	}

	@Override
	public int getCount() {
		return symbol_details.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();

			convertView = inflater.inflate(R.layout.row_profile, null);

			holder.lay_main = (LinearLayout) convertView.findViewById(R.id.lay_main);
			holder.tv_symbol_name = (TextView) convertView.findViewById(R.id.list_header1);
			holder.tv_symbol_min = (TextView) convertView.findViewById(R.id.list_header2);
			holder.tv_symbol_max = (TextView) convertView.findViewById(R.id.list_header3);
			holder.tv_symbol_max_step = (TextView) convertView.findViewById(R.id.list_header4);

			// The typeface is applied only at inflation because it stays on the view through
			// recycling; text and background change per row and are set on every bind.
			holder.tv_symbol_name.setTypeface(type);
			holder.tv_symbol_min.setTypeface(type);
			holder.tv_symbol_max.setTypeface(type);
			holder.tv_symbol_max_step.setTypeface(type);

			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}

		// Columns two and four come from the security model and columns one and three from the
		// symbol model, all at the same index.
		holder.tv_symbol_name.setText(symbol_details.get(position).getSymbol());
		holder.tv_symbol_min.setText(security_details.get(position).getMinimumLots());
		holder.tv_symbol_max.setText(symbol_details.get(position).getMaximumLots());
		holder.tv_symbol_max_step.setText(security_details.get(position).getMaximumLots());

		if (position % 2 == 0) {
			holder.lay_main.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		else
		{
			holder.lay_main.setBackgroundColor(Color.parseColor("#f2f2fc"));

		}
		return convertView;
	}



	/**
	 * As with the other refill, clearing comes first, so handing back the held lists would leave
	 * the adapter empty.
	 */
	public void refill(ArrayList<SymbolDetailsModel> symbol_details, ArrayList<SecurityDetailsModel> security_details) {
		this.symbol_details.clear();
		this.security_details.clear();

		this.symbol_details.addAll(symbol_details);
		this.security_details.addAll(security_details);
		notifyDataSetChanged();
	}
	private class Holder {

		TextView tv_symbol_name,tv_symbol_min, tv_symbol_max, tv_symbol_max_step;
		LinearLayout lay_main;
	}
}
