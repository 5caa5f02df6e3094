/*
 * Builds the privacy landing screen: a non-scrolling list with a privacy policy entry and, when
 * the config enables data sharing, a data sharing entry whose description reflects the stored
 * opt-in flag. onAttach captures the host activity as the PrivacyNavigationListener. onCreateView
 * then reads the config argument and calls setupViews, which hands the entries and the listener to
 * PrivacyDataAdapter. The toolbar shows a fixed title and an up arrow that triggers a back press.
 */
package com.lanrilor.privacy.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.lanrilor.privacy.PrivacyIds;
import com.lanrilor.privacy.PrivacyLayouts;
import com.lanrilor.privacy.PrivacyManager;
import com.lanrilor.privacy.PrivacyStrings;

import java.util.ArrayList;

public class PrivacyLandingFragment extends Fragment
{
  private View rootView;

  private AWPrivacyConfig config = null;

  /**
   * Shared PrivacyManager instance; it supplies the stored data sharing opt-in flag.
   */
  private PrivacyManager privacyManager = PrivacyManager.INSTANCE;

  /**
   * Set in onAttach, which runs before onCreateView, so it is non-null when setupViews passes it
   * to the adapter.
   */
  private PrivacyNavigationListener listener;

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  )
  {
    rootView = inflater.inflate(PrivacyLayouts.fragment_privacy_landing, container, false);
    config = getArguments().getParcelable("privacyconfigdata");
    setupViews();
    setHasOptionsMenu(true);
    return rootView;
  }

  private ArrayList<AWPrivacyData> buildItems()
  {
    ArrayList<AWPrivacyData> data = new ArrayList<>();

    AWPrivacyData miscData = new AWPrivacyData();
    miscData.setTitle(getString(PrivacyStrings.privacy_policy_title));
    // The policy entry has only a title and no description; its fragment type is the landing type
    // itself.
    miscData.setDescription(null);
    miscData.setFragmentType(AWPrivacyFragmentsType.PRIVACY_LANDING_FRAGMENT);
    data.add(miscData);
    // One normal-weight typeface is shared by both entries; setting it after the add still takes
    // effect because the list holds the same object.
    Typeface fontStyle = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
    miscData.setTypeface(fontStyle);

    if (config.isDataSharingShow())
    {
      AWPrivacyData dataSharingData = new AWPrivacyData();
      dataSharingData.setTitle(getString(PrivacyStrings.data_sharing_title));
      // Reads the opt-in flag with false as the default, so an unset flag shows the "off" text.
      if (privacyManager.getBoolean("datasharingoptinstatus", false))
      {
        dataSharingData.setDescription(getString(PrivacyStrings.data_sharing_on));
      }
      else
      {
        dataSharingData.setDescription(getString(PrivacyStrings.data_sharing_off));
      }
      dataSharingData.setFragmentType(AWPrivacyFragmentsType.DATA_SHARING_FRAGMENT);
      dataSharingData.setTypeface(fontStyle);
      data.add(dataSharingData);
    }

    return data;
  }

  private void setupViews()
  {
    RecyclerView privacyList = (RecyclerView) rootView
        .findViewById(PrivacyIds.privacy_list);

    privacyList.setLayoutManager(new LinearLayoutManager(
        getActivity()) {
      // The list does not scroll on its own
      @Override
      public boolean canScrollVertically() {
        return false;
      }
    });
    PrivacyDataAdapter dataAdapter = new PrivacyDataAdapter(
        getActivity(), buildItems(), listener);

    privacyList.setAdapter(dataAdapter);

    Toolbar toolbar = (Toolbar) rootView.findViewById(PrivacyIds.toolbar);
    toolbar.setTitle(getString(PrivacyStrings.privacy_title));
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    // The cast requires the host activity to implement PrivacyNavigationListener; otherwise it
    // throws ClassCastException on attach.
    listener = (PrivacyNavigationListener) getActivity();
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
      case android.R.id.home:
        getActivity().onBackPressed();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
