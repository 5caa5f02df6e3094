/*
 * Binds label and value pairs to RecyclerView rows, one row per list element, working on the list
 * it was given rather than a copy. Every row view gets the same click listener when it is created,
 * so the listener must work out which row was clicked itself, for example from the adapter
 * position.
 */
package com.lanrilor.login.ui.settings.info;

import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;

import java.util.List;

class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.ViewHolder>{

    private final List<Pair<String, String>> items;
    private final View.OnClickListener clickListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both views are looked up once per holder and reused on every bind.
         */
        TextView titleText, subtitleText;
        ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(MenuIds.titleTextId);
            subtitleText = itemView.findViewById(MenuIds.subtitleTextId);
        }
    }

    InfoAdapter(List<Pair<String, String>> items, View.OnClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Pair<String, String> item = items.get(position);
        // An empty or null part leaves that view's visibility and text as they were; for example,
        // a row whose second value is "" sets only its title.
        if (!TextUtils.isEmpty(item.first)) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(item.first);
        }

        if (!TextUtils.isEmpty(item.second)) {
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(item.second);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(Layouts.infoItemLayout, parent, false);
        // Attached once per created view rather than on each bind, since the listener is the same
        // for every row.
        itemView.setOnClickListener(clickListener);
        return new ViewHolder(itemView);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
