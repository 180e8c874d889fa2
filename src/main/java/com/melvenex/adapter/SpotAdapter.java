/*
 * Renders a live quote list in which each row shows a symbol, its bid and ask, and low and high
 * values, with bid and ask highlighted by direction. A connection flag switches every row between
 * real prices and fixed "0000" placeholders; setConnected and refill both trigger a full redraw.
 * Rows reuse a cached Holder stored as the view's tag.
 */
package com.melvenex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenex.R;
import com.melvenex.models.SymbolModel;

import java.util.ArrayList;

public class SpotAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SymbolModel> data;
	private LayoutInflater inflater;
	/**
	 * RED and GREEN hold drawable resource IDs used as backgrounds, while BLACK and WHITE hold
	 * colour ints used for text, so the two pairs are not interchangeable.
	 */
	private int RED, GREEN,  BLACK, WHITE;
	/**
	 * Starts true, so prices show until setConnected(false) is called.
	 */
	private boolean connected = true;

	public SpotAdapter(Context context, ArrayList<SymbolModel> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(this.context);

		this.RED = R.drawable.red_back;
		this.GREEN = R.drawable.green_back;

		this.BLACK = Color.BLACK;
		this.WHITE = Color.WHITE;


	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SymbolModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;

		if (view == null) {
			holder = new Holder();
			view = this.inflater.inflate(R.layout.spot_item, null);

			holder.main = (RelativeLayout) view
					.findViewById(R.id.main);
			holder.product = (TextView) view.findViewById(R.id.product);
			holder.buy = (TextView) view.findViewById(R.id.buy);
			holder.sell = (TextView) view.findViewById(R.id.sell);
			holder.low = (TextView) view.findViewById(R.id.low);
			holder.high = (TextView) view.findViewById(R.id.high);
			view.setTag(holder);
		} else
			holder = (Holder) view.getTag();



		holder.product.setText(getItem(position).getSymbol());

		if (connected) {
			holder.buy.setText(getItem(position).getBid());
			holder.sell.setText(getItem(position).getAsk());
			holder.low.setText("L : "
					+ getItem(position).getLow());
			holder.high.setText("H : "
					+ getItem(position).getHigh());

			// A "--" bid means no price, so it is drawn plain whatever its status: black text,
			// with the background removed by resource 0. Otherwise "down" gives white on the red
			// background and "up" gives white on green. A status outside eq, down and up changes
			// neither, so the bid keeps whatever the recycled view had.
			if (getItem(position).getBid().equals("--")) {
				holder.buy.setTextColor(BLACK);
				holder.buy.setBackgroundResource(0);
			} else if (getItem(position).getBidStatus().equals("eq")) {
				holder.buy.setTextColor(BLACK);
				holder.buy.setBackgroundResource(0);
			} else if (getItem(position).getBidStatus().equals("down")) {
				holder.buy.setTextColor(WHITE);
				holder.buy.setBackgroundResource(RED);
			} else if (getItem(position).getBidStatus().equals("up")) {
				holder.buy.setTextColor(WHITE);
				holder.buy.setBackgroundResource(GREEN);
			}

			// The ask follows the same rules as the bid, using its own ask status.
			if (getItem(position).getAsk().equals("--")) {
				holder.sell.setTextColor(BLACK);
				holder.sell.setBackgroundResource(0);
			} else if (getItem(position).getAskStatus().equals("eq")) {
				holder.sell.setTextColor(BLACK);
				holder.sell.setBackgroundResource(0);
			} else if (getItem(position).getAskStatus().equals("down")) {
				holder.sell.setTextColor(WHITE);
				holder.sell.setBackgroundResource(RED);
			} else if (getItem(position).getAskStatus().equals("up")) {
				holder.sell.setTextColor(WHITE);
				holder.sell.setBackgroundResource(GREEN);
			}
		} else {
			// Every price view is reset to plain black here, so a highlight from a connected bind
			// does not linger on a reused row.
			holder.buy.setText("0000");
			holder.sell.setText("0000");
			holder.low.setText("L : 0000");
			holder.high.setText("H : 0000");

			holder.buy.setTextColor(BLACK);
			holder.buy.setBackgroundResource(0);
			holder.sell.setTextColor(BLACK);
			holder.sell.setBackgroundResource(0);
		}

		return view;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
		notifyDataSetChanged();
	}


	/**
	 * Copies into the list passed at construction; passing that same list would clear it first and
	 * show no rows.
	 */
	public void refill(ArrayList<SymbolModel> symbol_model) {
		this.data.clear();
		this.data.addAll(symbol_model);
		notifyDataSetChanged();
	}


	private class Holder {
		TextView product, buy, sell, low, high;
		RelativeLayout main;


	}
}
