/*
 * Shows symbols from databaseHelper.getAllSymbols("true") as a checkable list, and hides the
 * checked ones when the remove menu action is pressed. Checked state lives in the adapter's
 * SparseBooleanArray, keyed by list position. Row clicks toggle it, binding reads it, and the
 * remove action reads it and then clears it. After each removal updateData reloads the list, and
 * if the result is empty the list is hidden and the no_data text is shown instead.
 */
package com.melvenex.bullionPart;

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
import com.melvenex.models.SymbolModel;

import java.util.ArrayList;

public class SymbolEdit extends AppCompatActivity {

    /**
     * Taken from ApplicationController in onCreate; used both to load the list and to update the
     * visible flags.
     */
    private DatabaseHelper databaseHelper;

    /**
     * The activity itself; the inner adapter also uses it to inflate rows.
     */
    private Context context;

    private RecyclerView add_edit;

    private SymbolRemoveAdapter editAdapter;

    private TextView no_data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides the screen up on entry; onBackPressed plays the matching slide-down exit.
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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        add_edit.setLayoutManager(linearLayoutManager);

        // The adapter keeps this list instance for good, because reFill copies new rows into it
        // rather than replacing it.
        editAdapter = new SymbolRemoveAdapter(new ArrayList<SymbolModel>());
        add_edit.setAdapter(editAdapter);

        updateData();

    }

    /**
     * Re-runs the query and switches views by row count. For example, 0 rows hides the
     * RecyclerView and shows "No Symbols to Remove..", while 3 rows shows the list and hides the
     * text.
     */
    private void updateData() {
        editAdapter.reFill(databaseHelper.getAllSymbols("true"));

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
        getMenuInflater().inflate(R.menu.symbol_add_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if (item.getItemId() == R.id.action_remove) {
            for (int i = 0; i < editAdapter.getItemCount(); i++) {
                // SparseBooleanArray.get returns false for positions never toggled, so rows the
                // user never touched are skipped.
                if (editAdapter.mArray.get(i)) {
                    databaseHelper.updateVisible(DatabaseHelper.SYMBOL_TABLE, editAdapter.getItem(i).getSymbolId(), "false");
                }
            }
            // The selection must be cleared before the reload, because positions then point at
            // different rows and stale true flags would pre-check the wrong symbols.
            editAdapter.mArray.clear();
            updateData();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stable, R.anim.slide_out_down);
    }

    private class SymbolRemoveAdapter extends RecyclerView.Adapter<SymbolRemoveAdapter.RemoveHolder> {

        /**
         * Maps an adapter position to its checked state; a missing key means unchecked. The
         * constructor's size is only an initial capacity.
         */
        private SparseBooleanArray mArray;
        private ArrayList<SymbolModel> data;

        SymbolRemoveAdapter(ArrayList<SymbolModel> data) {
            this.data = data;
            this.mArray = new SparseBooleanArray(data.size());
        }

        @Override
        public RemoveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.bullionview_symbol_edit_row, null);
            return new RemoveHolder(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(RemoveHolder holder, int position) {
            holder.edit_product.setText(getItem(position).getSymbol());
            // Checked state is set from mArray on every bind, so a recycled view never keeps
            // another row's tick.
            holder.check.setChecked(mArray.get(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        private SymbolModel getItem(int position) {
            return data.get(position);
        }

        /**
         * Clears and refills the shared list, then redraws every row, since any row may have
         * changed.
         */
        public void reFill(ArrayList<SymbolModel> data) {
            this.data.clear();
            this.data.addAll(data);

            notifyDataSetChanged();
        }

        class RemoveHolder extends RecyclerView.ViewHolder {
            TextView edit_product;
            AppCompatCheckBox check;
            View kek;
            RelativeLayout rlMain;

            RemoveHolder(View view) {
                super(view);
                edit_product = (TextView) view.findViewById(R.id.edit_product);

                check = (AppCompatCheckBox) view.findViewById(R.id.check);
                kek = view.findViewById(R.id.kek);
                rlMain = (RelativeLayout) view.findViewById(R.id.rlMain);
                // Tapping the row flips the flag for its current position and rebinds it. For
                // example, on an unchecked row put(pos, true) runs and the rebind calls
                // setChecked(true).
                rlMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mArray.put(getAdapterPosition(), !mArray.get(getAdapterPosition()));
                        notifyItemChanged(getAdapterPosition());
                    }
                });

                // The checkbox takes its own clicks, so it needs the same toggle. Its built-in
                // check change is then overwritten by the rebind from mArray.
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mArray.put(getAdapterPosition(), !mArray.get(getAdapterPosition()));
                        notifyItemChanged(getAdapterPosition());
                    }
                });
            }
        }
    }


}
