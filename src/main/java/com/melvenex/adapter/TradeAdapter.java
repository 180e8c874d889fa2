/*
 * Binds a list of open-order models into RecyclerView rows whose rate text and action icon depend
 * on the product_type chosen at construction: 1 for close, 2 for edit, and any other value for
 * delete. Each bind builds a trade label from the type code, colours the profit/loss, and shows
 * the date and deal number only for the row flagged in mArray. Each holder attaches its listeners
 * on a posted Runnable. A tap toggles that flag and rebinds every row, while a long press or an
 * icon tap opens the activity matching product_type with the row's model.
 */
package com.melvenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenex.R;
import com.melvenex.models.OpenOrderModel;
import com.melvenex.terminalPart.CloseTradeActivity;
import com.melvenex.terminalPart.DeleteTradeActivity;
import com.melvenex.terminalPart.UpdateDeleteTradeActivity;

import java.util.ArrayList;

public class TradeAdapter extends RecyclerView.Adapter<TradeAdapter.Holder> {
    private Context context;
    /**
     * Held by reference, so refill and getItemCount work on the very list object the caller passed
     * in.
     */
    private ArrayList<OpenOrderModel> arrayList;
    private int product_type;
    /**
     * Expansion flags keyed by adapter position; the tap handler keeps at most one true entry, and
     * positions never set read as false.
     */
    private SparseBooleanArray mArray;

    public TradeAdapter(Context context, ArrayList<OpenOrderModel> arrayList, int product_type) {
        this.context = context;
        this.arrayList = arrayList;
        this.product_type = product_type;
        this.mArray = new SparseBooleanArray(arrayList.size());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.trade_open_list_row_new, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Stays empty for any trade type code outside "1" to "6", and the rate line then starts
        // with " : ". Example: code "3" with volume "0.5" gives "Buy Limit 0.5".
        String tradeLabel = "";
        if (getItem(position).getStrTradeType().equals("1")) {
            tradeLabel = "Buy " + getItem(position).getStrVolume();
        } else if (getItem(position).getStrTradeType().equals("2")) {
            tradeLabel = "Sell " + getItem(position).getStrVolume();
        } else if (getItem(position).getStrTradeType().equals("3")) {
            tradeLabel = "Buy Limit " + getItem(position).getStrVolume();
        } else if (getItem(position).getStrTradeType().equals("4")) {
            tradeLabel = "Sell Limit " + getItem(position).getStrVolume();
        } else if (getItem(position).getStrTradeType().equals("5")) {
            tradeLabel = "Buy Request " + getItem(position).getStrVolume();
        } else if (getItem(position).getStrTradeType().equals("6")) {
            tradeLabel = "Sell Request " + getItem(position).getStrVolume();
        }

        // Only a strictly positive value gets the blue colour, so "0" or "-3.5" shows red; a
        // non-numeric string makes parseFloat throw NumberFormatException.
        if (Float.parseFloat(getItem(position).getStrPandL()) > 0) {
            holder.tv_pandl.setTextColor(Color.parseColor("#1f4a7a"));
        } else {
            holder.tv_pandl.setTextColor(Color.parseColor("#FF0000"));
        }

        holder.tv_name.setText(getItem(position).getStrSymbolName());
        // Rounded to two decimals in the default locale, so "-3.5" shows as "-3.50".
        holder.tv_pandl.setText(String.format("%.2f", Double.parseDouble(getItem(position).getStrPandL())));

        // Pending orders (type 2) show their pending limit as the starting rate, and the other
        // types show the entry rate; each is followed by the current rate.
        if (product_type == 1) {
            holder.add_edit_delete.setImageResource(R.drawable.cancel);
            holder.tv_buy_rates.setText(tradeLabel + " : " + getItem(position).getStrRate() + "  ->  " + getItem(position).getStrCurrentRate());
        } else if (product_type == 2) {
            holder.add_edit_delete.setImageResource(R.drawable.trade_edit);
            holder.tv_buy_rates.setText(tradeLabel + " : " + getItem(position).getPendingLimit() + "  ->  " + getItem(position).getStrCurrentRate());
        } else {
            holder.add_edit_delete.setImageResource(R.drawable.trade_delete);
            holder.tv_buy_rates.setText(tradeLabel + " : " + getItem(position).getStrRate() + "  ->  " + getItem(position).getStrCurrentRate());
        }

        holder.tv_date.setText(getItem(position).getStrDateTime());
        holder.tv_orderid.setText("Deal No: " + getItem(position).getStrDealNo());

        // Visibility is set in both branches because holders are recycled, so views left visible
        // by an earlier expanded row must be hidden again.
        if (mArray.get(position)) {
            holder.tv_date.setVisibility(View.VISIBLE);
            holder.tv_orderid.setVisibility(View.VISIBLE);
        } else {
            holder.tv_date.setVisibility(View.GONE);
            holder.tv_orderid.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public OpenOrderModel getItem(int position) {
        return arrayList.get(position);
    }

    /**
     * Clears and refills the list in place, so the same object stays referenced. The
     * position-keyed flags in mArray are not reset, so whichever position was expanded stays
     * expanded for the new data.
     */
    public void refill(ArrayList<OpenOrderModel> list) {
        arrayList.clear();
        arrayList.addAll(list);
        notifyDataSetChanged();
    }

    class Holder extends RecyclerView.ViewHolder {
        RelativeLayout main;
        TextView tv_name, tv_pandl, tv_buy_rates, tv_date, tv_orderid;
        ImageView add_edit_delete;

        private Holder(View view) {
            super(view);
            main = view.findViewById(R.id.main);
            tv_name = view.findViewById(R.id.tv_name);
            tv_pandl = view.findViewById(R.id.tv_pandl);
            tv_buy_rates = view.findViewById(R.id.tv_buy_rates);
            tv_date = view.findViewById(R.id.tv_date);
            tv_orderid = view.findViewById(R.id.tv_orderid);
            add_edit_delete = view.findViewById(R.id.add_edit_delete);

            // The listeners are attached on a later pass of the current thread's message loop, not
            // during construction. They read the live adapter position when they fire, so they
            // follow the holder when it is rebound to another row.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int pos = getAdapterPosition();
                            // Tapping the expanded row collapses it. Tapping any other row clears
                            // every flag first, so only one row is expanded at a time.
                            if (mArray.get(pos)) {
                                mArray.put(pos, false);
                            } else {
                                mArray.clear();
                                mArray.put(pos, true);
                            }
                            // Rebinds every row rather than just the tapped one, since the clear
                            // above may have collapsed a different row.
                            notifyItemRangeChanged(0, getItemCount());
                        }
                    });

                    main.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            try {
                                int pos = getAdapterPosition();
                                Intent intent;
                                // Type 1 opens the close screen, type 2 the update/delete screen,
                                // and any other value the delete screen; the icon tap below routes
                                // the same way.
                                if (product_type == 1) {
                                    intent = new Intent(context, CloseTradeActivity.class);
                                } else if (product_type == 2) {
                                    intent = new Intent(context, UpdateDeleteTradeActivity.class);
                                } else {
                                    intent = new Intent(context, DeleteTradeActivity.class);
                                }
                                // The row's model reaches the opened screen under the key "data".
                                intent.putExtra("data", getItem(pos));
                                context.startActivity(intent);
                                ((Activity) context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            } catch (Exception e) {
                                // Any failure here is only logged, including a context that is not
                                // an Activity in the cast above. That cast runs after
                                // startActivity, so the new screen may already have opened.
                                e.printStackTrace();
                            }
                            // Returning true consumes the long press, so the tap listener does
                            // not also fire when the finger lifts.
                            return true;
                        }
                    });

                    add_edit_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                int pos = getAdapterPosition();
                                Intent intent;
                                if (product_type == 1) {
                                    intent = new Intent(context, CloseTradeActivity.class);
                                } else if (product_type == 2) {
                                    intent = new Intent(context, UpdateDeleteTradeActivity.class);
                                } else {
                                    intent = new Intent(context, DeleteTradeActivity.class);
                                }
                                intent.putExtra("data", getItem(pos));
                                context.startActivity(intent);
                                ((Activity) context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            });

        }
    }
}
