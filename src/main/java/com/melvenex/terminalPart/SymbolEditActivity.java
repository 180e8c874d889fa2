/*
 * Lets the user pick visible quote symbols and hide them in one action. The list loads on the main
 * thread into SymbolRemoveAdapter, whose SparseBooleanArray maps row positions to ticks. Tapping a
 * row or its check box flips that position's tick. The remove action walks every row, writes
 * "false" to the visible flag of each ticked symbol, clears all ticks and reloads, so the hidden
 * rows leave the list and the rest start unticked.
 */
package com.melvenex.terminalPart;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenex.ApplicationController;
import com.melvenex.R;
import com.melvenex.database.DatabaseHelper;
import com.melvenex.models.SymbolDetailsModel;

import java.util.ArrayList;

/**
 * Hides quotes' symbols: lists those getMainSymbolDetailsData("true") returns, the user ticks
 * rows, and the remove action marks each ticked symbol "false" so the quotes tab drops it.
 */
public class SymbolEditActivity extends AppCompatActivity {

    private DatabaseHelper databaseHelper;

    private Context context;

    private RecyclerView add_edit;

    private SymbolRemoveAdapter editAdapter;

    private TextView no_data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same slide-up entry as the add screen; onBackPressed plays the slide down.
        overridePendingTransition(R.anim.slide_in_up, R.anim.stable);
        setContentView(R.layout.edit_symbol);

        context = this;
        databaseHelper = ApplicationController.getDBHelperObj();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Remove Symbols");

        no_data = (TextView) findViewById(R.id.no_data);
        no_data.setText("No Symbols to Remove..");

        add_edit = (RecyclerView) findViewById(R.id.add_edit);
        add_edit.setLayoutManager(new LinearLayoutManager(context));

        // The adapter sizes its tick array from this empty list, but that size is only a capacity
        // hint; the array grows as ticks are set.
        editAdapter = new SymbolRemoveAdapter(new ArrayList<SymbolDetailsModel>());
        add_edit.setAdapter(editAdapter);

        updateData();
    }

    /**
     * Reloads the rows, then shows either the list or the empty message, never both.
     */
    private void updateData() {
        // The query runs on the calling thread, so the list and the views are updated in the same
        // step.
        editAdapter.reFill(databaseHelper.getMainSymbolDetailsData("true"));

        if (editAdapter.getItemCount() > 0) {
            add_edit.setVisibility(View.VISIBLE);
            no_data.setVisibility(View.GONE);
        } else {
            add_edit.setVisibility(View.GONE);
            no_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu that holds action_remove to the toolbar.
        getMenuInflater().inflate(R.menu.symbol_add_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen like the back key, with the slide-down exit.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if (item.getItemId() == R.id.action_remove) {
            // Ticks are keyed by row position, so they are applied before the list reloads.
            for (int i = 0; i < editAdapter.getItemCount(); i++) {
                // Each write goes straight to the database inside the loop. The loop reads
                // positions from the current list, which does not change until updateData runs.
                if (editAdapter.mArray.get(i)) {
                    databaseHelper.updateVisibleValueInSymbolDetailsTable(editAdapter.getItem(i).getSymbolID(), "false");
                }
            }
            // Cleared before reloading; otherwise the old positions would tick whichever symbols
            // move into them.
            editAdapter.mArray.clear();
            updateData();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after finishing, so the exit uses the slide-down animation.
        overridePendingTransition(R.anim.stable, R.anim.slide_out_down);
    }

    /**
     * A key absent from mArray counts as unticked.
     */
    private class SymbolRemoveAdapter extends RecyclerView.Adapter<SymbolRemoveAdapter.RemoveHolder> {

        private SparseBooleanArray mArray;
        private ArrayList<SymbolDetailsModel> data;

        SymbolRemoveAdapter(ArrayList<SymbolDetailsModel> data) {
            this.data = data;
            this.mArray = new SparseBooleanArray(data.size());
        }

        @Override
        public RemoveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, as on the add screen, so the row's root layout
            // attributes are not applied.
            View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.bullionview_symbol_edit_row, null);
            return new RemoveHolder(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(RemoveHolder holder, int position) {
            holder.edit_product.setText(getItem(position).getSymbol());
            // Rebinding from mArray keeps a recycled view from showing another row's tick.
            holder.check.setChecked(mArray.get(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        private SymbolDetailsModel getItem(int position) {
            return data.get(position);
        }

        /**
         * Ticks are left untouched here; a caller that changes the row order must clear mArray
         * itself, as the remove action does.
         */
        public void reFill(ArrayList<SymbolDetailsModel> data) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        class RemoveHolder extends RecyclerView.ViewHolder {
            TextView edit_product;
            AppCompatCheckBox check;
            RelativeLayout rlMain;

            RemoveHolder(View view) {
                super(view);
                edit_product = (TextView) view.findViewById(R.id.edit_product);
                check = (AppCompatCheckBox) view.findViewById(R.id.check);
                rlMain = (RelativeLayout) view.findViewById(R.id.rlMain);
                // A tap on the row or on the box flips the row's tick; the rebind shows it.
                View.OnClickListener toggle = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on the box first toggles the box itself; this flip and the rebind
                        // then set it from mArray, so the box and the array stay in step.
                        mArray.put(getAdapterPosition(), !mArray.get(getAdapterPosition()));
                        notifyItemChanged(getAdapterPosition());
                    }
                };
                rlMain.setOnClickListener(toggle);
                check.setOnClickListener(toggle);
            }
        }
    }
}
