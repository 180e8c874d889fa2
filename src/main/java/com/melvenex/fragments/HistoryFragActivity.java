/*
 * Displays a fixed list of history entries handed in through the fragment arguments. The list is
 * read once in onCreateView, bound to a HistoryAdapter and shown in a vertical RecyclerView with a
 * divider between rows, and nothing reloads it afterwards.
 */
package com.melvenex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvenex.R;
import com.melvenex.adapter.HistoryAdapter;
import com.melvenex.models.HistoryModel;
import com.melvenex.view_utils.RecyclerDivider;

import java.util.ArrayList;

public class HistoryFragActivity extends Fragment
{
    RecyclerView rvHistory;
    ArrayList<HistoryModel> arrayList;
    Context context;
    HistoryAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.history_frag, container, false);

        context = getActivity();

        arrayList = new ArrayList<>();

        Bundle bundle = getArguments();
        // The caller must store an ArrayList of HistoryModel under "data" as a Serializable. If no
        // arguments were set, getArguments returns null and this line throws, and a value that is
        // not an ArrayList fails the cast.
        arrayList = (ArrayList<HistoryModel>) bundle.getSerializable("data");

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        rvHistory = (RecyclerView) view.findViewById(R.id.rvHistory);
        rvHistory.setLayoutManager(manager);

        adapter = new HistoryAdapter(context, arrayList);
        rvHistory.setAdapter(adapter);

        RecyclerDivider dividerItemDecoration = new RecyclerDivider(rvHistory.getContext(), LinearLayoutManager.VERTICAL);
        rvHistory.addItemDecoration(dividerItemDecoration);

        return view;
    }

}
