/*
 * Binds a list of PrivacyItem objects to rows of the shared privacy item layout in a RecyclerView.
 * onCreateViewHolder inflates a row, and its holder looks up the title, subtitle and icon views
 * once. onBindViewHolder then fills them from the item at the given position, and getItemCount
 * reports the list size.
 */
package com.lanrilor.privacy.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.privacy.PrivacyIds;
import com.lanrilor.privacy.PrivacyLayouts;

import java.util.ArrayList;

/**
 * Shows PrivacyItem rows using the same item layout as PrivacyItemAdapter; the caller's list is
 * used directly.
 */
public class PrivacyContentAdapter extends RecyclerView.Adapter<PrivacyContentAdapter.PrivacyContentViewHolder> {

  private LayoutInflater inflater;

  private ArrayList<PrivacyItem> items;

  public PrivacyContentAdapter(
      Context context,
      ArrayList<PrivacyItem> items
  ) {
    inflater = LayoutInflater.from(context);
    this.items = items;
  }

  @Override
  public void onBindViewHolder(
      PrivacyContentViewHolder holder,
      int position
  ) {
    holder.titleView.setText(items.get(position).getTitle());
    holder.subtitleView.setText(items.get(position).getSubtitle());
    // The icon value goes to setImageResource, so it must be a drawable resource id; holders are
    // reused, so each bind sets all three fields to avoid stale values.
    holder.iconView.setImageResource(items.get(position).getIconRes());
  }

  @Override
  public PrivacyContentAdapter.PrivacyContentViewHolder onCreateViewHolder(
      ViewGroup parent,
      int viewType
  ) {
    // Inflating with attachToRoot false lets RecyclerView add the row itself while still applying
    // the parent's layout params.
    View view = inflater.inflate(PrivacyLayouts.view_adp_privacy_item,
        parent, false);
    PrivacyContentViewHolder privacyContentViewHolder = new PrivacyContentViewHolder(
        view);
    return privacyContentViewHolder;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  class PrivacyContentViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;

    TextView subtitleView;

    ImageView iconView;

    public PrivacyContentViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(PrivacyIds.item_title);
      subtitleView = (TextView) itemView.findViewById(PrivacyIds.item_subtitle);
      iconView = (ImageView) itemView.findViewById(PrivacyIds.item_icon);
    }
  }
}
