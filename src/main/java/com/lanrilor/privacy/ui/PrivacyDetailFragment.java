/*
 * Shows the data-collection entries of the privacy config as a non-scrolling list under a toolbar
 * with an up arrow. onCreateView inflates the list layout, reads the AWPrivacyConfig from the
 * "privacyconfigdata" argument and only then calls setupViews. setupViews turns each
 * AWPrivacyContent into a PrivacyItem for PrivacyContentAdapter and picks the toolbar title. The
 * up arrow is handled as a back press on the host activity.
 */
package com.lanrilor.privacy.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.privacy.AWPrivacyConfig;
import com.lanrilor.privacy.AWPrivacyContent;
import com.lanrilor.privacy.PrivacyIds;
import com.lanrilor.privacy.PrivacyLayouts;
import com.lanrilor.privacy.PrivacyStrings;

import java.util.ArrayList;

public class PrivacyDetailFragment extends Fragment
{
  private View rootView;

  private AWPrivacyConfig config = null;

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  )
  {
    rootView = inflater.inflate(PrivacyLayouts.fragment_privacy_list, container, false);
    // The config must be read before setupViews, because both buildItems and the toolbar title
    // read it; the caller has to supply the arguments bundle with this key.
    config = getArguments().getParcelable("privacyconfigdata");
    setupViews();
    // Makes the fragment take part in options menu handling, which onOptionsItemSelected needs in
    // order to receive the up arrow.
    setHasOptionsMenu(true);
    return rootView;
  }

  private ArrayList<PrivacyItem> buildItems()
  {
    ArrayList<PrivacyItem> items = new ArrayList<>();
    for (AWPrivacyContent awPrivacyData : config.getDataCollectionItems())
    {
      PrivacyItem item = new PrivacyItem();
      item.setTitle(awPrivacyData.getTitle());
      item.setSubtitle(awPrivacyData.getSummary());
      // The content id is passed on as the row icon, which the adapter hands to setImageResource.
      item.setIconRes(awPrivacyData.getContentId());
      items.add(item);
    }
    return items;
  }

  private void setupViews()
  {
    RecyclerView privacyList = (RecyclerView) rootView
        .findViewById(PrivacyIds.privacy_item_list);
    privacyList.setLayoutManager(new LinearLayoutManager(
        getActivity()) {
      // The list does not scroll on its own
      @Override
      public boolean canScrollVertically() {
        return false;
      }
    });
    PrivacyContentAdapter privacyContentAdapter = new PrivacyContentAdapter(
        getActivity(), buildItems());
    privacyList.setAdapter(privacyContentAdapter);

    Toolbar toolbar = (Toolbar) rootView.findViewById(PrivacyIds.toolbar);

    // A configured title wins; a null or empty one falls back to the string resource formatted
    // with the application name.
    if (config.getDataCollectionTitle() != null && !TextUtils.isEmpty(config.getDataCollectionTitle()))
    {
      toolbar.setTitle(config.getDataCollectionTitle());
    }
    else
    {
      toolbar.setTitle(getString(PrivacyStrings.data_collected_title, config.getApplicationName()));
    }

    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  public void onPause()
  {
    super.onPause();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      // The toolbar up arrow, enabled in setupViews, becomes a back press on the host activity;
      // returning true marks the event as consumed.
      case android.R.id.home:
        getActivity().onBackPressed();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

}
