/*
 * Lists the symbols that DatabaseHelper returns for the visibility flag "false" and lets the user
 * tap a row's add icon to set that symbol's flag to "true", after which the list is reloaded.
 * Database reads and writes run on new threads, and their results are applied on the UI thread
 * through runOnUiThread. The adapter holds one list that reFill replaces in place, and an empty
 * result hides the list and shows the "No Symbols to Add.." message.
 */
package com.melvenex.bullionPart;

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
import com.melvenex.models.SymbolModel;

import java.util.ArrayList;

public class SymbolAdd extends AppCompatActivity {

    private Context context;
    private RecyclerView add_edit;
    private TextView no_data;
    private DatabaseHelper databaseHelper;

    private SymbolAddAdapter addAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stable);
        setContentView(R.layout.edit_symbol);

        // Shared helper from ApplicationController, used from the worker threads below.
        databaseHelper = ApplicationController.getDBHelperObj();
        context = this;

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Symbols");

        no_data = (TextView) findViewById(R.id.no_data);
        no_data.setText("No Symbols to Add..");

        add_edit = (RecyclerView) findViewById(R.id.add_edit);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        add_edit.setLayoutManager(layoutManager);

        // Starts empty so the RecyclerView has an adapter before the background load fills it.
        addAdapter = new SymbolAddAdapter(new ArrayList<SymbolModel>());
        add_edit.setAdapter(addAdapter);

        updateData();

    }

    /**
     * Loads on a new thread and posts the list to the UI thread, where the adapter may be changed;
     * it runs again after each add.
     */
    private void updateData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<SymbolModel> symbolModelArrayList = databaseHelper.getAllSymbols("false");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addAdapter.reFill(symbolModelArrayList);
                        // Visibility follows the count after the refill: with 0 rows the list is
                        // hidden and the message is shown.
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
        overridePendingTransition(R.anim.stable, R.anim.slide_out_down);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Routes the toolbar's up arrow through onBackPressed so it gets the same slide-down exit.
        if (item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private class SymbolAddAdapter extends RecyclerView.Adapter<SymbolAddAdapter.AddHolder> {
        private ArrayList<SymbolModel> data;

        SymbolAddAdapter(ArrayList<SymbolModel> data) {
            this.data = data;
        }

        @Override
        public AddHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.add_row, null);
            return new AddHolder(view);
        }

        @Override
        public void onBindViewHolder(AddHolder holder, int position) {
            SymbolModel symbolModel = getItem(position);
            holder.add_product.setText(symbolModel.getSymbol());
            // Tints the add icon with the accent colour on every bind.
            holder.img_add.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        private SymbolModel getItem(int index) {
            return data.get(index);
        }

        /**
         * Copies into the adapter's own list instead of keeping the caller's, then redraws every
         * row.
         */
        private void reFill(ArrayList<SymbolModel> symbolModelArrayList) {
            data.clear();
            data.addAll(symbolModelArrayList);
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
                        try {
                            final int position = getAdapterPosition();
                            // Ignores taps while the list is empty or the row is being rebound.
                            if (data.size() > 0 && position != RecyclerView.NO_POSITION) {
                                // The id is read on the UI thread before the worker starts, so a
                                // reload in between cannot change which symbol is updated.
                                final String symbolId = getItem(position).getSymbolId();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Mark the symbol visible, then reload the list of hidden symbols
                                        databaseHelper.updateVisible(DatabaseHelper.SYMBOL_TABLE, symbolId, "true");

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reloads the list from the database so it reflects
                                                // the changed flag.
                                                updateData();
                                            }
                                        });
                                    }
                                }).start();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
