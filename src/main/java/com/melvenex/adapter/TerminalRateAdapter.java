/*
 * Drives a RecyclerView of live rates and opens the trade screen when a row is tapped. Each bind
 * picks a compact or advanced layout from the "is_advance" preference. It then fills in symbol,
 * bid, ask, time, a computed spread, and high and low, and colours the prices by the row's status.
 * A tap goes through performClick, which checks a market-closed preference and two trade flags
 * read from the database before it starts the trade activity or shows an alert. The held list is
 * the caller's own and is read at both bind and click time.
 */
package com.melvenex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenex.ApplicationController;
import com.melvenex.R;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.models.SymbolDetailsModel;
import com.melvenex.sessionManager.SessionManager;
import com.melvenex.terminalPart.TradeExecutionActivity;
import com.melvenex.utils.Functions;

import java.util.List;

public class TerminalRateAdapter extends RecyclerView.Adapter<TerminalRateAdapter.ItemHolder> {
    private Context  context;
    private List<SymbolDetailsModel> data;

    private boolean connected = true;
    private int  eq, up, down;
    private DatabaseHelper db;
    private SessionManager utils;

    /**
     * The three status colours are resolved once here, so binding only sets ints. The database
     * helper comes from the application object, and SessionManager reads the stored preferences.
     */
    public TerminalRateAdapter(Context context, List<SymbolDetailsModel> data) {
        this.context = context;
        this.data = data;

        utils = new SessionManager(context);
        this.eq = ContextCompat.getColor(context, R.color.blk);
        this.up = ContextCompat.getColor(context, R.color.high_color);
        this.down = ContextCompat.getColor(context, R.color.low_color);

        this.db = ApplicationController.getDBHelperObj();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rate_item, null);
        return new ItemHolder(view);
    }

    @Override
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public void onBindViewHolder(ItemHolder holder, int position) {
        // Only the exact value "false" selects compact mode; a missing preference returns "" and
        // so gives the advanced layout. Each branch sets the visibility and size of every toggled
        // view, because a recycled holder may carry the other mode's state.
        if (utils.getPrefrence("is_advance", "").equals("false")) {
            holder.isAdvance_lay.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            holder.product1.setVisibility(View.VISIBLE);
            holder.product.setVisibility(View.GONE);

            holder.product.setTextSize(16);
            holder.bid.setTextSize(16);
            holder.ask.setTextSize(16);

        } else {
            holder.product.setTextSize(18);
            holder.bid.setTextSize(18);
            holder.ask.setTextSize(18);
            holder.product1.setVisibility(View.GONE);

            holder.isAdvance_lay.setVisibility(View.VISIBLE);
            holder.product.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
        }

        // Binding stops at the first exception. A non-numeric ask or bid such as "--" has no
        // spread, which shows as "Spread : --"; high, low and the colours are still set.
        try {

            SymbolDetailsModel symbolDetailsModel = data.get(position);

            holder.bid.setText(symbolDetailsModel.getBid());
            holder.ask.setText(symbolDetailsModel.getAsk());

            holder.product.setText(data.get(position).getSymbol());
            holder.product1.setText(data.get(position).getSymbol());

            holder.time.setText(data.get(position).getTime());

            Float a, b, diff;
            try {
                a = Float.parseFloat(data.get(position).getAsk());
                b = Float.parseFloat(data.get(position).getBid());

                diff = (a - b);

                // An ask of "1905.50" and a bid of "1905.20" give a float difference near 0.30005,
                // shown as "Spread : 0.30". The format uses the device's default locale, so the
                // decimal separator can differ.
                holder.spread.setText("Spread : " + String.format("%.2f", diff));
            } catch (NumberFormatException e) {
                holder.spread.setText("Spread : --");
            }

            holder.high.setText("High : " + data.get(position).getHigh());
            holder.low.setText("Low : " + data.get(position).getLow());

            // "down" and "up" colour each price with low_color or high_color unless that price is
            // "--", in which case it stays blk; "eq" sets both prices to blk. Any other status
            // leaves the colours from the holder's last bind.
            if (data.get(position).getStatus().equals("down")) {

                if (data.get(position).getAsk().equals("--")) {
                    holder.ask.setTextColor(eq);

                } else {
                    holder.ask.setTextColor(down);
                }
                if (data.get(position).getBid().equals("--")) {
                    holder.bid.setTextColor(eq);
                } else {
                    holder.bid.setTextColor(down);
                }
            }
            else if (data.get(position).getStatus().equals("up")) {

                if (data.get(position).getAsk().equals("--")) {
                    holder.ask.setTextColor(eq);
                } else {
                    holder.ask.setTextColor(up);
                }

                if (data.get(position).getBid().equals("--")) {
                    holder.bid.setTextColor(eq);
                } else {
                    holder.bid.setTextColor(up);
                }
            }
            else if (data.get(position).getStatus().equals("eq")) {
                holder.ask.setTextColor(eq);
                holder.bid.setTextColor(eq);
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }
    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than failing.
        return data != null ? data.size() : 0;
    }

    /**
     * symbol_bol_id and security_bol_id go to the trade screen unchanged, but the trade flag is
     * looked up through the security ID stored for the symbol, not through the passed security ID.
     */
    public void performClick(String symbol_bol_id, String security_bol_id, String symbol_name) {

        try {

            String global_trade_bit = db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "global_trade_bit");
            // looks up the symbol's security, then that security's trade flag
            String symbol_id = db.getSingleData(DatabaseHelper.SYMBOL_DETAILS_TABLE,"symbol_id",symbol_bol_id,"security_id");
            String trade_bit = db.getSingleData(DatabaseHelper.SECURITY_DETAILS_TABLE,"security_id",symbol_id,"trade");

            Intent intent = new Intent(context, TradeExecutionActivity.class);
            intent.putExtra("symbol_id2", symbol_bol_id);
            intent.putExtra("security_id2", security_bol_id);
            intent.putExtra("title", symbol_name);
            ((Activity) context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            // Trading opens only when the market-closed flag is "0", the user's global bit is "1"
            // and the security's trade bit is "1". A missing market preference gives "" and shows
            // the market-closed alert, and a global bit other than "1" or "0" shows nothing.
            if (utils.getPrefrence("is_market_closed", "").equals("0")) {

                if (global_trade_bit.equals("1")) {

                    if (trade_bit.equals("1")) {
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                    } else {
                        Functions.Alert(context, "Security Trade is Disable");
                    }

                } else if (global_trade_bit.equals("0")) {
                    Functions.Alert(context, "Trade session Closed. Please Contact to admin");
                }

            } else {
                Functions.Alert(context, "Market is Closed. Please Contact to admin");
            }
        } catch (Exception e)
        {
            // If any lookup returns null, the equals call on it throws and lands here, so the tap
            // is dropped with only a printed stack trace.
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports its own view type, so RecyclerView hands a holder back only to a
        // row at that same position.
        return position;
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView product, product1, bid, ask, time, spread, high, low;
        LinearLayout isAdvance_lay, main;

        @SuppressLint("WrongViewCast")
        ItemHolder(View itemView) {
            super(itemView);

            product = (TextView) itemView.findViewById(R.id.product);
            product1 = (TextView) itemView.findViewById(R.id.product1);

            bid = (TextView) itemView.findViewById(R.id.bid);
            ask = (TextView) itemView.findViewById(R.id.ask);

            isAdvance_lay = (LinearLayout) itemView.findViewById(R.id.isAdvance_lay);
            time = (TextView) itemView.findViewById(R.id.time);

            spread = (TextView) itemView.findViewById(R.id.spread);
            low = (TextView) itemView.findViewById(R.id.low);
            high = (TextView) itemView.findViewById(R.id.high);

            main = (LinearLayout) itemView.findViewById(R.id.main);

            // The position is read when the row is tapped, not when it is bound, so the click
            // follows the row after inserts or moves. A holder that is no longer bound gives
            // NO_POSITION, whose get throws and is caught below.
            main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        getAdapterPosition();
                        performClick( data.get(getAdapterPosition()).getSymbolID(),
                                data.get(getAdapterPosition()).getSecurityID(),
                                data.get(getAdapterPosition()).getSymbol());
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
