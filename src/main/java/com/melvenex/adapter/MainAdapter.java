/*
 * Binds symbol quotes to the main list rows, showing the symbol, bid, ask and a stock indicator
 * icon, and tints the bid and ask cells by each price's last move. The visibility of the bid, ask
 * and icon cells comes from stored preferences, read through SessionManager on each bind. Recycled
 * rows keep their child views in a Holder tag. setConnected switches between live values and
 * placeholders, refill swaps the data in place, and each one calls notifyDataSetChanged.
 */
package com.melvenex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenex.R;
import com.melvenex.models.SymbolModel;
import com.melvenex.sessionManager.SessionManager;

import java.util.ArrayList;

public class MainAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SymbolModel> data;
    private LayoutInflater inflater;
    /**
     * RED and GREEN are drawable resource ids for backgrounds, while COFF and WHITE are color ints
     * for text.
     */
    private int RED, GREEN, COFF, WHITE;
    private boolean connected = true;
    /**
     * Preferences are read through this on each getView call, so a changed preference shows on the
     * next redraw.
     */
    private SessionManager utils;
    /**
     * Constructor
     *
     * @param context- response context of adapter
     * @param data-    array data of adapter
     */
    public MainAdapter(Context context, ArrayList<SymbolModel> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
        utils = new SessionManager(context);
        RED = R.drawable.red_back;
        GREEN = R.drawable.green_back;
        COFF = Color.BLACK;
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

        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.main_item, null);
            holder.product = (TextView) view.findViewById(R.id.product);
            holder.buy = (TextView) view.findViewById(R.id.buy);
            holder.sell = (TextView) view.findViewById(R.id.sell);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.icon_lay = (FrameLayout) view.findViewById(R.id.icon_lay);
            view.setTag(holder);
        } else
            holder = (Holder) view.getTag();

        holder.product.setText(getItem(position).getSymbol());
        if(connected) {
            holder.buy.setText(getItem(position).getBid());
            holder.sell.setText(getItem(position).getAsk());
            // Each preference falls back to an empty string when unset.
            String buy = utils.getPrefrence("buy","");
            String sell = utils.getPrefrence("sell","");
            String high = utils.getPrefrence("stockvalue","");
            // Only "false" or "true" changes visibility, ignoring case and surrounding spaces. An
            // empty or other value leaves the recycled view's visibility as it was. Example: "
            // True " shows the bid cell, and "" changes nothing.
            if(buy.toLowerCase().trim().equals("false")) {
                holder.buy.setVisibility(View.GONE);
            } else {
                if (buy.toLowerCase().trim().equals("true"))
                    holder.buy.setVisibility(View.VISIBLE);
            }
            if(sell.toLowerCase().trim().equals("false")) {
                holder.sell.setVisibility(View.GONE);
            } else {
                if (sell.toLowerCase().trim().equals("true"))
                    holder.sell.setVisibility(View.VISIBLE);
            }
            // Despite the local name, the stockvalue preference toggles the whole icon container,
            // not a price.
            if(high.toLowerCase().trim().equals("false")) {
                holder.icon_lay.setVisibility(View.GONE);
            } else {
                if (high.toLowerCase().trim().equals("true"))
                    holder.icon_lay.setVisibility(View.VISIBLE);
            }
            // For the bid tint, "--" or eq resets to black text with no background, and down or up
            // set white text on the red or green drawable. Any other status keeps the recycled
            // view's colors.
            if (getItem(position).getBid().equals("--") || getItem(position).getBidStatus().equals("eq")) {
                holder.buy.setTextColor(COFF);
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

            // The ask tint follows the same rules, using getAsk and getAskStatus.
            if (getItem(position).getAsk().equals("--") || getItem(position).getAskStatus().equals("eq")) {
                holder.sell.setTextColor(COFF);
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

            // A stock value of "0" selects the syhigh drawable, and any other value selects sylow.
            if( getItem(position).getStock().equals("0")){
                holder.icon.setImageResource(R.drawable.syhigh);
            }else{
                holder.icon.setImageResource(R.drawable.sylow);
            }
        }
        else
        {
            // Disconnected rows show placeholders and neutral colors. Visibility and the icon keep
            // whatever the recycled view last had.
            holder.buy.setText("0000");
            holder.sell.setText("0000");
            holder.buy.setTextColor(COFF);
            holder.buy.setBackgroundResource(0);
            holder.sell.setTextColor(COFF);
            holder.sell.setBackgroundResource(0);
        }

        return view;
    }

    /**
     * View holder of a list row
     */
    private class Holder {
        TextView product;
        TextView buy;
        TextView sell;
        FrameLayout icon_lay;
        ImageView icon;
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
        // The list held since construction is cleared and refilled, so the caller's original list
        // changes too. The argument must be a different list object, because clear runs before
        // addAll.
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }
}
