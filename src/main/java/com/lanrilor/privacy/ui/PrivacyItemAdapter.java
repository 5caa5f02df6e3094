/*
 * Binds PrivacyItem objects to rows of the shared privacy item layout for the app-permission list,
 * with the same logic as PrivacyContentAdapter. Each holder looks up the title, subtitle and icon
 * views once at creation. onBindViewHolder sets all three from the item at the position, so
 * recycled rows never keep stale values.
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

public class PrivacyItemAdapter extends RecyclerView.Adapter<PrivacyItemAdapter.PrivacyItemViewHolder>
{

  private LayoutInflater inflater;

  private ArrayList<PrivacyItem> items;

  public PrivacyItemAdapter(
      Context context,
      ArrayList<PrivacyItem> items
  )
  {
    inflater = LayoutInflater.from(context);
    // The list is kept by reference, not copied, so changes the caller makes appear only after the
    // adapter is notified.
    this.items = items;
  }

  @Override
  public void onBindViewHolder(
      PrivacyItemViewHolder holder,
      int position
  )
  {
    holder.titleView.setText(items.get(position).getTitle());
    holder.subtitleView.setText(items.get(position).getSubtitle());
    // The icon value must be a drawable resource id, since it goes straight to setImageResource.
    holder.iconView.setImageResource(items.get(position).getIconRes());
  }

  @Override
  public PrivacyItemAdapter.PrivacyItemViewHolder onCreateViewHolder(
      ViewGroup parent,
      int viewType
  )
  {
    View view = inflater.inflate(PrivacyLayouts.view_adp_privacy_item,
        parent, false);
    PrivacyItemViewHolder privacyItemViewHolder = new PrivacyItemViewHolder(
        view);
    return privacyItemViewHolder;
  }

  @Override
  public int getItemCount()
  {
    return items.size();
  }

  class PrivacyItemViewHolder extends RecyclerView.ViewHolder
  {

    TextView titleView;

    TextView subtitleView;

    ImageView iconView;

    public PrivacyItemViewHolder(View itemView)
    {
      super(itemView);
      titleView = (TextView) itemView.findViewById(PrivacyIds.item_title);
      subtitleView = (TextView) itemView.findViewById(PrivacyIds.item_subtitle);
      iconView = (ImageView) itemView.findViewById(PrivacyIds.item_icon);
    }
  }
}
