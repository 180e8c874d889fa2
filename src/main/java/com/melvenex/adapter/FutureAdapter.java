/*
 * Binds symbol quotes to list rows, showing the symbol, bid, ask, low and high, and tints the bid
 * and ask cells by each price's last move. Rows reuse recycled views through a Holder stored as
 * the view's tag. The connected flag, set through setConnected, switches every row between live
 * values and fixed placeholder text, while refill swaps the backing data in place. Both mutators
 * call notifyDataSetChanged so the list redraws with the new state.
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

public class FutureAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SymbolModel> data;
    private LayoutInflater inflater;
    /**
     * RED and GREEN hold drawable resource ids used as backgrounds, while BLACK and WHITE hold
     * color ints used as text colors, so the two pairs are not interchangeable.
     */
    private int RED, GREEN, BLACK, WHITE;
    /**
     * Starts true, so rows show live values until setConnected(false) is called.
     */
    private boolean connected = true;
    /**
     * Constructor
     *
     * @param context- response context of adapter
     * @param data-    array data of adapter
     */
    public FutureAdapter(Context context, ArrayList<SymbolModel> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
        RED = R.drawable.red_back;
        GREEN = R.drawable.green_back;
        BLACK = Color.BLACK;
        WHITE = Color.WHITE;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SymbolModel getItem(int arg0) {
        return data.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;

        // A null view means no recycled row is available, so one is inflated and its child views
        // are cached in a Holder tag so later calls skip findViewById.
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.future_item, null);
            holder.main = (RelativeLayout) view.findViewById(R.id.main);
            holder.product = (TextView) view.findViewById(R.id.product);
            holder.buy = (TextView) view.findViewById(R.id.buy);
            holder.sell = (TextView) view.findViewById(R.id.sell);
            holder.low = (TextView) view.findViewById(R.id.low);
            holder.high = (TextView) view.findViewById(R.id.high);
            view.setTag(holder);
        } else
            holder = (Holder) view.getTag();

        holder.product.setText(getItem(position).getSymbol());
        if(connected) {
            holder.buy.setText(getItem(position).getBid());
            holder.sell.setText(getItem(position).getAsk());
            holder.low.setText("L : " + getItem(position).getLow());
            holder.high.setText("H : " + getItem(position).getHigh());

            // A bid of "--" or a status of "eq" gives black text with no background, and
            // background resource 0 clears any red or green left on a recycled row. A status other
            // than eq, down or up leaves the colors the recycled view already had.
            if (getItem(position).getBid().equals("--") || getItem(position).getBidStatus().equals("eq")) {
                holder.buy.setTextColor(BLACK);
                holder.buy.setBackgroundResource(0);
            }

            else if (getItem(position).getBidStatus().equals("down")) {
                holder.buy.setTextColor(WHITE);
                holder.buy.setBackgroundResource(RED);
            }

            else if (getItem(position).getBidStatus().equals("up")) {
                holder.buy.setTextColor(WHITE);
                holder.buy.setBackgroundResource(GREEN);
            }

            // The ask cell follows the same rules as the bid cell, using getAsk and getAskStatus.
            if (getItem(position).getAsk().equals("--") || getItem(position).getAskStatus().equals("eq")) {
                holder.sell.setTextColor(BLACK);
                holder.sell.setBackgroundResource(0);
            }

            else if (getItem(position).getAskStatus().equals("down")) {
                holder.sell.setTextColor(WHITE);
                holder.sell.setBackgroundResource(RED);
            }

            else if (getItem(position).getAskStatus().equals("up")) {
                holder.sell.setTextColor(WHITE);
                holder.sell.setBackgroundResource(GREEN);
            }

        }
        else
        {
            // Disconnected rows show fixed zero placeholders and neutral colors, so no earlier
            // price or tint stays on a recycled view.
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

    /**
     * View holder of a list row
     */
    private class Holder {
        RelativeLayout main;
        TextView product;
        TextView buy;
        TextView sell;
        TextView low;
        TextView high;
    }

    /**
     * Method to switch between live rates and placeholders when the connection state changes
     * @param connected -connected or not
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
        notifyDataSetChanged();
    }

    /**
     * Method to rewrite the data of adapter
     *
     * @param data-  new array data of adapter
     */

    public void refill(ArrayList<SymbolModel> data) {
        // Clears and refills the list held since construction instead of replacing the reference,
        // so the list first passed to the constructor changes too. The argument must be a
        // different list object, because clear runs before addAll.
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }
}
