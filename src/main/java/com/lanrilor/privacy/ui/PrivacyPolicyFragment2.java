/*
 * Builds the main privacy policy screen: a header with a title and description, a non-scrolling
 * list of section entries, an optional consent action button and a toolbar. onAttach captures the
 * host activity as the navigation listener. onCreateView reads the config and a preview flag from
 * the arguments before setupViews, because every view choice depends on them. buildPrivacyItems
 * adds up to four sections in a fixed order, each only when the config has content for it, and
 * prefers configured titles and descriptions over string resources. Preview mode hides the action
 * button, changes the toolbar title and always enables the up arrow.
 */
package com.lanrilor.privacy.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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

public class PrivacyPolicyFragment2 extends Fragment
{
  private View rootView;

  private AWPrivacyConfig config = null;

  /**
   * Shared manager; its consent-required flag controls both the action button and the up arrow.
   */
  private PrivacyManager privacyManager = PrivacyManager.INSTANCE;

  private Button actionButton;

  private PrivacyNavigationListener listener;

  /**
   * Boxed, but always assigned from getBoolean, so it never holds null after onCreateView.
   */
  private Boolean previewMode = false;

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  )
  {
    rootView = inflater.inflate(PrivacyLayouts.fragment_privacy_policy2, container, false);
    config = getArguments().getParcelable("privacyconfigdata");
    // A missing key yields false, so the screen runs in normal mode unless the caller sets the
    // flag.
    previewMode = getArguments().getBoolean("PREVIEW_PRIVACY_POLICY");
    setupViews();
    setHasOptionsMenu(true);
    return rootView;
  }

  private ArrayList<AWPrivacyData> buildPrivacyItems()
  {
    ArrayList<AWPrivacyData> privacyItems = new ArrayList<>();

    // One bold typeface is shared by all section entries.
    Typeface boldFontStyle = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

    // Device management is added only when the link is non-empty; the link itself is not stored on
    // the entry, only its title, description and type.
    if (!TextUtils.isEmpty(config.getDeviceManagementLink()))
    {
      AWPrivacyData deviceManagementData = new AWPrivacyData();
      if (config.getDeviceManagementTitle() != null && !TextUtils.isEmpty(config.getDeviceManagementTitle()))
      {
        deviceManagementData.setTitle(config.getDeviceManagementTitle());
      }
      else
      {
        deviceManagementData.setTitle(getString(PrivacyStrings.device_management_title));
      }
      if (config.getDeviceManagementDescription() != null && !TextUtils.isEmpty(config.getDeviceManagementDescription()))
      {
        deviceManagementData.setDescription(config.getDeviceManagementDescription());
      }
      else
      {
        deviceManagementData.setDescription(getString(PrivacyStrings.device_management_description));
      }
      deviceManagementData.setFragmentType(AWPrivacyFragmentsType.DEVICE_MANAGEMENT_FRAGMENT);
      deviceManagementData.setTypeface(boldFontStyle);
      privacyItems.add(deviceManagementData);
    }

    // The data collection and app permission sections appear only when their item lists are
    // non-null and non-empty.
    if (config.getDataCollectionItems() != null && !config.getDataCollectionItems().isEmpty())
    {
      AWPrivacyData dataCollectionData = new AWPrivacyData();
      if (config.getDataCollectionTitle() != null && !TextUtils.isEmpty(config.getDataCollectionTitle()))
      {
        dataCollectionData.setTitle(config.getDataCollectionTitle());
      }
      else
      {
        dataCollectionData.setTitle(getString(PrivacyStrings.data_collected_title, config.getApplicationName()));
      }
      if (config.getDataCollectionDescription() != null && !TextUtils.isEmpty(config.getDataCollectionDescription()))
      {
        dataCollectionData.setDescription(config.getDataCollectionDescription());
      }
      else
      {
        dataCollectionData.setDescription(getString(PrivacyStrings.data_collected_description));
      }
      dataCollectionData.setFragmentType(AWPrivacyFragmentsType.DATA_COLLECTED_FRAGMENT);
      dataCollectionData.setTypeface(boldFontStyle);
      privacyItems.add(dataCollectionData);
    }

    if (config.getAppPermissionItems() != null && !config.getAppPermissionItems().isEmpty())
    {
      AWPrivacyData appPermissionData = new AWPrivacyData();

      // The default title is built up front with the application name filled in, and it is used
      // when no permission title is configured.
      String deviceManageString = getString(PrivacyStrings.app_permission_title, config.getApplicationName());
      if (config.getAppPermissionTitle() != null && !TextUtils.isEmpty(config.getAppPermissionTitle()))
      {
        appPermissionData.setTitle(config.getAppPermissionTitle());
      }
      else
      {
        appPermissionData.setTitle(deviceManageString);
      }

      if (config.getAppPermissionDescription() != null && !TextUtils.isEmpty(config.getAppPermissionDescription()))
      {
        appPermissionData.setDescription(config.getAppPermissionDescription());
      }
      else
      {
        appPermissionData.setDescription(getString(PrivacyStrings.app_permission_description));
      }
      appPermissionData.setFragmentType(AWPrivacyFragmentsType.APP_PERMISSION_FRAGMENT);
      appPermissionData.setTypeface(boldFontStyle);
      privacyItems.add(appPermissionData);
    }

    // The enterprise entry opens a web view. Its URL is set only for a non-empty link, its
    // description falls back to an empty string rather than a resource, and its web view title is
    // always the stock string even when a custom entry title is configured.
    if (config.isEnterprisePolicyShow())
    {
      AWPrivacyData enterprisePolicyData = new AWPrivacyData();
      if (!TextUtils.isEmpty(config.getEnterprisePolicyLink()))
      {
        enterprisePolicyData.setUrl(config.getEnterprisePolicyLink());
      }
      if (config.getEnterprisePolicyTitle() != null && !TextUtils.isEmpty(config.getEnterprisePolicyTitle()))
      {
        enterprisePolicyData.setTitle(config.getEnterprisePolicyTitle());
      }
      else
      {
        enterprisePolicyData.setTitle(getString(PrivacyStrings.enterprise_policy_title));
      }
      if (config.getEnterprisePolicyDescription() != null && !TextUtils.isEmpty(config.getEnterprisePolicyDescription()))
      {
        enterprisePolicyData.setDescription(config.getEnterprisePolicyDescription());
      }
      else
      {
        enterprisePolicyData.setDescription("");
      }
      enterprisePolicyData.setFragmentType(AWPrivacyFragmentsType.WEBVIEW_FRAGMENT);
      enterprisePolicyData.setTypeface(boldFontStyle);
      enterprisePolicyData.setWebViewTitle(getString(PrivacyStrings.enterprise_policy_title));
      privacyItems.add(enterprisePolicyData);
    }

    return privacyItems;
  }

  private void setupViews()
  {
    TextView privacy_toolbar_header = (TextView) rootView.findViewById(PrivacyIds.privacy_header_title);
    String title = config.getAboutPrivacyTitle();
    // The header title and description follow the same rule: a non-empty configured value,
    // otherwise a string resource, with the description formatted with the application name.
    if (title != null && !TextUtils.isEmpty(title))
    {
      privacy_toolbar_header.setText(title);
    }
    else
    {
      privacy_toolbar_header.setText(getString(PrivacyStrings.about_privacy_title));
    }

    TextView privacy_toolbar_body_header = (TextView) rootView.findViewById(PrivacyIds.privacy_header_description);
    String description = config.getAboutPrivacyDescription();
    if (description != null && !TextUtils.isEmpty(description))
    {
      privacy_toolbar_body_header.setText(description);
    }
    else
    {
      privacy_toolbar_body_header.setText(getString(PrivacyStrings.about_privacy_description,
          config.getApplicationName()));
    }
    RecyclerView dataSharingPrivacyList = (RecyclerView) rootView
        .findViewById(PrivacyIds.privacy_policy_list);

    dataSharingPrivacyList.setLayoutManager(new LinearLayoutManager(
        getActivity()) {
      // The list does not scroll on its own
      @Override
      public boolean canScrollVertically() {
        return false;
      }
    });

    PrivacyDataAdapter privacyDataAdapter = new PrivacyDataAdapter(
        getActivity(), buildPrivacyItems(), listener);

    dataSharingPrivacyList.setAdapter(privacyDataAdapter);

    actionButton = (Button) rootView.findViewById(PrivacyIds.privacy_action_button);
    // Example: consent required and not preview shows the button; no consent required, or preview
    // mode, hides it with GONE so it takes no space.
    if (privacyManager.isUserConsentRequired() && !previewMode)
    {
      actionButton.setVisibility(View.VISIBLE);
    }
    else
    {
      actionButton.setVisibility(View.GONE);
    }
    actionButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Adds the switch to the back stack; both the current and the next type are the landing
        // type.
        listener.onFragmentNavigate(true, 
            AWPrivacyFragmentsType.PRIVACY_LANDING_FRAGMENT, 
            AWPrivacyFragmentsType.PRIVACY_LANDING_FRAGMENT);
      }
    });

    // The theme color is nullable; without it the button keeps its default background.
    if (config.getTheme() != null && config.getTheme().getButtonBackgroundColor() != null) {
      int confirmButtonColor = config.getTheme().getButtonBackgroundColor();
      actionButton.setBackgroundColor(confirmButtonColor);
    }

    Toolbar toolbar = (Toolbar) rootView.findViewById(PrivacyIds.toolbar);
    if (previewMode)
    {
      // This overload takes the string resource id directly, so both branches show a resource
      // string.
      toolbar.setTitle(PrivacyStrings.privacy_policy_title);
    }
    else
    {
      toolbar.setTitle(getString(PrivacyStrings.privacy_title));
    }
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

    // Example: consent required, reject hidden and not preview make all three conditions false, so
    // the toolbar shows no up arrow; any one of them being true enables it.
    if (config.isPrivacyRejectShow()
        || !privacyManager.isUserConsentRequired()
        || previewMode)
    {
      ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
    }
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    // The cast needs the activity to implement PrivacyNavigationListener; onAttach runs before
    // onCreateView, so the listener exists when setupViews hands it to the adapter and the button.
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
      // The up arrow becomes a back press on the host activity; it is shown only when the
      // condition in setupViews enabled it.
      case android.R.id.home:
        getActivity().onBackPressed();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
