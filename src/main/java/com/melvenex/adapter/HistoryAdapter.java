/*
 * Shows closed trades in a RecyclerView, one row per HistoryModel, with the profit or loss colored
 * by its sign and a one-line trade summary. Tapping a row expands it to show its close time and
 * deal number. A SparseBooleanArray keyed by position records the expanded row, and the click
 * handler keeps at most one entry true. refill replaces the list contents in place and redraws
 * every row.
 */
package com.melvenex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenex.R;
import com.melvenex.models.HistoryModel;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
    private ArrayList<HistoryModel> arrayList;
    private Context context;
    /**
     * Maps an adapter position to its expanded state. Positions not in the array read as false, so
     * rows start collapsed.
     */
    private SparseBooleanArray mArray;

    public HistoryAdapter(Context context, ArrayList<HistoryModel> arr) {
        this.context = context;
        this.arrayList = arr;
        mArray = new SparseBooleanArray(arr.size());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // infalte the item Layout
        View v = LayoutInflater.from(context).inflate(R.layout.trade_open_list_row_new, null);

        return new Holder(v); // pass the view to View Holder
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        // P_L is parsed as a float, and a value that is not numeric throws NumberFormatException
        // during binding. Positive amounts get one color, while negative and zero amounts share a
        // second color.
        if (Float.parseFloat(getItem(position).getP_L()) > 0) {
            holder.tv_pandl.setTextColor(Color.parseColor("#4647cf"));

        } else if (Float.parseFloat(getItem(position).getP_L()) < 0) {
            holder.tv_pandl.setTextColor(Color.parseColor("#FF0000"));

        } else if (Float.parseFloat(getItem(position).getP_L()) == 0) {
            holder.tv_pandl.setTextColor(Color.parseColor("#FF0000"));

        }
        // Example: type BUY, volume 2, rate 1850.5 and close price 1852.0 give "BUY 2 1850.5  ->
        // 1852.0".
        String rates = getItem(position).getTradeType() + " " + getItem(position).getVolume() + " " + getItem(position).getRate() + "  ->  " + getItem(position).getClosePrice();
        holder.tv_buy_rates.setText(rates);

        // The literal "anyType{}" as a symbol name is shown as an empty name.
        if (getItem(position).getSymbolName().equals("anyType{}"))
            holder.tv_name.setText("");
        else
            holder.tv_name.setText(getItem(position).getSymbolName());

        holder.tv_pandl.setText(getItem(position).getP_L());

        holder.tv_date.setText(getItem(position).getCloseDateTime());
        holder.tv_orderid.setText("Deal No: " + getItem(position).getDealNo());

        // toggle visibility
        if (mArray.get(position)) {
            // show
            holder.tv_date.setVisibility(View.VISIBLE);
            holder.tv_orderid.setVisibility(View.VISIBLE);
        } else {
            // hide
            holder.tv_date.setVisibility(View.GONE);
            holder.tv_orderid.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public HistoryModel getItem(int pos) {
        return arrayList.get(pos);
    }

    /**
     * Method to rewrite the data of adapter
     *
     * @param data-  new array data of adapter
     */

    public void refill(ArrayList<HistoryModel> data) {
        this.arrayList.clear();
        this.arrayList.addAll(data);
        notifyDataSetChanged();
    }

    // inner class to hold a reference to each item of RecyclerView
    class Holder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_pandl, tv_buy_rates, tv_date, tv_orderid;
        ImageView add_edit_delete;
        RelativeLayout main;

        private Holder(View itemView) {
            super(itemView);

            main = (RelativeLayout) itemView.findViewById(R.id.main);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_pandl = (TextView) itemView.findViewById(R.id.tv_pandl);
            tv_buy_rates = (TextView) itemView.findViewById(R.id.tv_buy_rates);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_orderid = (TextView) itemView.findViewById(R.id.tv_orderid);
            add_edit_delete = (ImageView) itemView.findViewById(R.id.add_edit_delete);
            // The edit/delete icon in the shared row layout is hidden for every history row.
            add_edit_delete.setVisibility(View.GONE);
            main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's position at click time, not the position
                    // it was bound with.
                    int pos = getAdapterPosition();
                    // Tapping the expanded row collapses it. Tapping any other row clears all
                    // entries first, so only one row is open at a time. Example: with row 2 open,
                    // tapping row 5 leaves only 5 true.
                    if (mArray.get(pos)) {
                        mArray.put(pos, false);
                    } else {
                        mArray.clear();
                        mArray.put(pos, true);
                    }
                    // Every row is rebound because the row that was expanded before may be
                    // anywhere in the list and must collapse too.
                    notifyItemRangeChanged(0, getItemCount()); // update the adapter
                }
            });

        }
    }

}
