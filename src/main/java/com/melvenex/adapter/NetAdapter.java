/*
 * Shows net position rows in a RecyclerView. Each row is built from a string map holding the
 * symbol, buy and sell totals, grams and averages, plus the net volume and net grams. The net
 * values are colored by their sign using three colors resolved from resources once in the
 * constructor. refill replaces the list contents in place and redraws.
 */
package com.melvenex.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvenex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NetAdapter extends RecyclerView.Adapter<NetAdapter.Holder>{
        private ArrayList<HashMap<String,String>> arrayList;

        private Context context;
        /**
         * Text colors for zero, positive and negative net values, in that order.
         */
        private int eq,up,down;

public NetAdapter(Context context, ArrayList<HashMap<String,String>> arr)
        {
        this.context=context;
        this.arrayList=arr;
        eq = ContextCompat.getColor(context, R.color.txt_color);
        up = ContextCompat.getColor(context, R.color.high_color);
        down = ContextCompat.getColor(context, R.color.low_color);
        }

@Override
public Holder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // infalte the item Layout
        View v=LayoutInflater.from(context).inflate(R.layout.net_item,null);

        return new Holder(v); // pass the view to View Holder
        }

@Override
public void onBindViewHolder(final Holder holder, final int position) {

    // A missing key gives null from the map, so a missing gram field shows as "nullgm" after
    // concatenation.
    holder.tv_name.setText(getItem(position).get("symbol"));
    holder.total_buy.setText(getItem(position).get("buy"));
    holder.buy_gram.setText(getItem(position).get("buy_gram")+"gm");
    holder.buy_avg.setText(getItem(position).get("buy_avg"));

    holder.total_sell.setText(getItem(position).get("sell"));
    holder.sell_gram.setText(getItem(position).get("sell_gram")+"gm");
    holder.sell_avg.setText(getItem(position).get("sell_avg"));

    // Example: net "3" and net_gram "-50" show as "(3)" and "(-50gm)".
    holder.net_volume.setText("("+getItem(position).get("net")+")");
    holder.net_gram.setText("("+getItem(position).get("net_gram")+"gm)");

    // net must parse as an integer, and a decimal or missing value throws NumberFormatException.
    // Example: "-2" gives the down color and "0" gives the eq color.
    if(Integer.valueOf(getItem(position).get("net")) > 0)
        holder.net_volume.setTextColor(up);
    else if(Integer.valueOf(getItem(position).get("net")) < 0)
        holder.net_volume.setTextColor(down);
    else
        holder.net_volume.setTextColor(eq);


    // net_gram is colored by the same rule but independently, so the two net values can show
    // different colors.
    if(Integer.valueOf(getItem(position).get("net_gram")) > 0)
        holder.net_gram.setTextColor(up);
    else if(Integer.valueOf(getItem(position).get("net_gram")) < 0)
        holder.net_gram.setTextColor(down);
    else
        holder.net_gram.setTextColor(eq);


}

@Override
public int getItemCount()
        {
        return arrayList.size();
        }

public HashMap<String,String> getItem(int pos)
        {
        return arrayList.get(pos);
        }

    /**
     * Method to rewrite the data of adapter
     *
     * @param data-  new array data of adapter
     */

    public void refill(ArrayList<HashMap<String,String>> data) {
        // The list passed to the constructor is cleared and refilled in place. The argument must
        // be a different list object, because clear runs before addAll.
        this.arrayList.clear();
        this.arrayList.addAll(data);
        notifyDataSetChanged();
    }

// inner class to hold a reference to each item of RecyclerView
class Holder extends RecyclerView.ViewHolder
{
    TextView tv_name;

    TextView total_buy,buy_gram,buy_avg,total_sell,sell_gram,sell_avg,net_volume,net_gram;

    private Holder(View itemView)
    {
        super(itemView);

        tv_name=(TextView)itemView.findViewById(R.id.tv_name);
        total_buy=(TextView)itemView.findViewById(R.id.total_buy);
        buy_gram=(TextView)itemView.findViewById(R.id.buy_gram);
        buy_avg=(TextView)itemView.findViewById(R.id.buy_avg);
        total_sell=(TextView)itemView.findViewById(R.id.total_sell);
        sell_gram=(TextView)itemView.findViewById(R.id.sell_gram);
        sell_avg=(TextView)itemView.findViewById(R.id.sell_avg);
        net_volume=(TextView)itemView.findViewById(R.id.net_volume);
        net_gram=(TextView)itemView.findViewById(R.id.net_gram);

    }
}

}
