/*
 * Feeds navigation drawer rows to a list view: each row shows an item's title and icon, and its
 * background depends on whether MainActivityTerminal reports that position as selected. The
 * adapter keeps the caller's list rather than a copy, and item ids are just positions.
 */
package com.melvenex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenex.R;
import com.melvenex.models.NavigationDrawerItemModel;
import com.melvenex.terminalPart.MainActivityTerminal;

import java.util.ArrayList;

/**
 * Adapter of drawer list
 */
@SuppressLint({"ViewHolder", "InflateParams"})
public class DrawerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NavigationDrawerItemModel> navDrawerItems;

    public DrawerListAdapter(Context context, ArrayList<NavigationDrawerItemModel> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public NavigationDrawerItemModel getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id stays tied to an item only while the list order does
        // not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call and convertView is not used, so no state carries over
        // from an earlier row.
        rowView = mInflater.inflate(R.layout.drawer_list_item_new, null, true);
        LinearLayout kek = (LinearLayout) rowView.findViewById(R.id.kek);
        ImageView imgIcon = (ImageView) rowView.findViewById(R.id.image);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.text);

        txtTitle.setText(getItem(position).getTitle());

        imgIcon.setImageResource(getItem(position).getIcon());

        // highlight the selected entry, except the last one
        if (MainActivityTerminal.getSelection(position) && position != getCount() - 1) {
            // The last row never takes the highlight even when selected: with getCount() 5,
            // position 4 always gets the white background.
            kek.setBackgroundColor(Color.parseColor("#e3e3e3"));
        } else {
            kek.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        return rowView;
    }

}
