/*
 * Shows hidden quote symbols in a RecyclerView and lets the user restore them one tap at a time.
 * onCreate builds the list with an empty adapter and calls updateData, which reads the hidden
 * symbols on a background thread and hands them to the adapter's reFill on the UI thread. A tap on
 * a row's add icon writes the symbol's visible flag on another background thread, then runs
 * updateData again, so the row disappears only after the database write. The inner adapter and
 * holders share the activity's context and database helper.
 */
package com.melvenex.terminalPart;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenex.ApplicationController;
import com.melvenex.R;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.models.SymbolDetailsModel;

import java.util.ArrayList;

/**
 * Lists the quotes' symbols that are hidden, as returned by getMainSymbolDetailsData("false").
 * Tapping one marks it visible, so the quotes tab shows it again, and removes it from this list.
 */
public class SymbolAddActivity extends AppCompatActivity {

    private Context context;
    private RecyclerView add_edit;
    private TextView no_data;
    private DatabaseHelper databaseHelper;

    private SymbolAddAdapter addAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides this screen up over the unchanged one below; onBackPressed plays the matching
        // slide down.
        overridePendingTransition(R.anim.slide_in_up, R.anim.stable);
        setContentView(R.layout.edit_symbol);

        databaseHelper = ApplicationController.getDBHelperObj();
        context = this;

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Symbols");

        no_data = (TextView) findViewById(R.id.no_data);
        no_data.setText("No Symbols to Add..");

        add_edit = (RecyclerView) findViewById(R.id.add_edit);
        add_edit.setLayoutManager(new LinearLayoutManager(context));

        // The adapter owns this list; reFill clears and refills it in place instead of swapping in
        // a new one.
        addAdapter = new SymbolAddAdapter(new ArrayList<SymbolDetailsModel>());
        add_edit.setAdapter(addAdapter);

        updateData();
    }

    /**
     * Queries the database off the main thread and refills the adapter on the UI thread; an empty
     * result shows the no_data message instead of the list.
     */
    private void updateData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs off the main thread. Only the adapter and the views are touched
                // inside runOnUiThread, since they belong to the UI thread.
                final ArrayList<SymbolDetailsModel> list = databaseHelper.getMainSymbolDetailsData("false");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // reFill clears the adapter's list before copying, so rows from an earlier
                        // load never remain.
                        addAdapter.reFill(list);
                        if (addAdapter.getItemCount() > 0) {
                            add_edit.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                        } else {
                            add_edit.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed finishes the activity, so the exit uses the slide-down
        // animation.
        overridePendingTransition(R.anim.stable, R.anim.slide_out_down);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes the screen the same way as the back key, including the
            // animation.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private class SymbolAddAdapter extends RecyclerView.Adapter<SymbolAddAdapter.AddHolder> {
        private ArrayList<SymbolDetailsModel> data;

        SymbolAddAdapter(ArrayList<SymbolDetailsModel> data) {
            this.data = data;
        }

        @Override
        public AddHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.add_row, null);
            return new AddHolder(view);
        }

        @Override
        public void onBindViewHolder(AddHolder holder, int position) {
            holder.add_product.setText(getItem(position).getSymbol());
            // Tints the add icon with the accent colour on every bind; MULTIPLY keeps the icon's
            // shape and darkens it toward that colour.
            holder.img_add.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        private SymbolDetailsModel getItem(int index) {
            return data.get(index);
        }

        /**
         * Because the list is cleared before addAll, passing the adapter's own list would empty
         * it; callers pass a fresh list.
         */
        private void reFill(ArrayList<SymbolDetailsModel> list) {
            data.clear();
            data.addAll(list);
            notifyDataSetChanged();
        }

        class AddHolder extends RecyclerView.ViewHolder {

            TextView add_product;
            ImageView img_add;

            AddHolder(View view) {
                super(view);
                add_product = (TextView) view.findViewById(R.id.add_product);
                img_add = (ImageView) view.findViewById(R.id.img_add);
                img_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time rather than captured at bind time, so
                        // it stays correct after other rows are removed.
                        final int position = getAdapterPosition();
                        // Ignores taps while the list is empty or the row is being rebound.
                        if (data.size() > 0 && position != RecyclerView.NO_POSITION) {
                            // The ID is read on the UI thread before the worker starts, so a
                            // reload during the write cannot change which symbol is updated.
                            final String symbolId = getItem(position).getSymbolID();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Mark the symbol visible, then reload the list of hidden symbols
                                    databaseHelper.updateVisibleValueInSymbolDetailsTable(symbolId, "true");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Reloading instead of removing the one row keeps the
                                            // list equal to the database, and it shows the empty
                                            // message once the last symbol is restored.
                                            updateData();
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                });
            }
        }
    }
}
