/*
 * Hosts the settings screen as a pair of child fragments. The header list sits in the main
 * container, and the chosen detail fragment goes into a separate detail container on tablets or
 * replaces the list on phones. onHeaderClicked uses the header key as the fragment class name and
 * tag. showFragmentByTag clears the back stack, then showDetailFragment adds the fragment with its
 * tag as the back-stack name. onBackPressed and restoreFragments find fragments again through
 * those names, and on phones the action bar title follows the visible fragment.
 */
package com.lanrilor.login.ui.settings.views;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.Strings;
import com.lanrilor.login.ui.settings.PlaceholderFragment;
import com.lanrilor.login.ui.settings.TitleProvider;
import com.lanrilor.login.ui.settings.UpgradeFragment;
import com.lanrilor.login.ui.settings.model.CustomHeader;
import com.lanrilor.util.DeviceUtil;

public class SdkSettingsFragment extends Fragment implements CustomHeader.HeaderClickListener {

    /**
     * Single shared instance handed out by getInstance and created on the first call.
     */
    private static SdkSettingsFragment instance;

    private Fragment currentFragment;
    private boolean isTabletLayout;

    public static synchronized SdkSettingsFragment getInstance() {
        if (instance == null) {
            instance = new SdkSettingsFragment();
        }
        return instance;
    }

    public boolean onBackPressed() {
        FragmentManager fragManager =  getChildFragmentManager();

        int stackCount = fragManager.getBackStackEntryCount();
        // The entry below the top becomes visible after the pop, so its fragment supplies the
        // title; with entries A and B, index 0 gives A's tag.
        if (stackCount > 1) {
            String name = fragManager.getBackStackEntryAt(stackCount - 2).getName();
            if (!isTabletLayout) {
                updateTitleFor(fragManager.findFragmentByTag(name));
            }
            // go back to previous fragment
            return fragManager.popBackStackImmediate();
        } else if (stackCount == 1 && !isTabletLayout) {
            // on phones, pop the last detail fragment and show the list title again
            currentFragment = null;
            Fragment fragment = fragManager.findFragmentByTag(SdkHeaderListFragment.class.getName());
            updateTitleFor(fragment);
            return fragManager.popBackStackImmediate();
        }
        // False means nothing was popped: either the stack is empty, or it holds a single entry on
        // a tablet, where the detail sits beside the list.
        return false;
    }

    private boolean isTablet() {
        // Only the TABLET9 device type counts as a tablet layout.
        return DeviceUtil.getDeviceType(getContext()).equals(DeviceUtil.DeviceType.TABLET9);
    }

    private void addInitialFragments() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The list is added without a back-stack entry, so popping never removes it, and it is
        // tagged by class name so onBackPressed can find it.
        ft.replace(MenuIds.mainContainer, createFragment(SdkHeaderListFragment.class.getName()), SdkHeaderListFragment.class.getName());
        ft.commit();

        // Tablets start with a placeholder in the detail container until a header is chosen.
        if (isTabletLayout) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(MenuIds.detailContainer, new PlaceholderFragment(), PlaceholderFragment.class.getName());
            transaction.commit();
        }
    }

    private Fragment createFragment(String fragmentName) {
        Bundle bundle = new Bundle(1);
        // The list fragment reads this key to look up its click listener by tag.
        bundle.putString("parent_frag_tag", getClass().getName());
        return Fragment.instantiate(getActivity(), fragmentName, bundle);
    }

    private void openVmWorkspace() {
        PackageManager pm = getContext().getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage("com.lanrilor.vmworkspace");

        // A null launch intent means the package is not installed or has no launcher activity, so
        // the upgrade fragment is shown instead.
        if (launchIntent != null) {
            startActivity(launchIntent);
        } else {
            showFragmentByTag(UpgradeFragment.class.getName());
        }
    }

    // After a configuration change the fragment manager restores its back stack, so only the
    // current fragment and title are restored here instead of adding the fragments again
    private void restoreFragments() {
        FragmentManager fragMan = getChildFragmentManager();
        int stackCount = fragMan.getBackStackEntryCount();

        if (stackCount > 0) {
            // The top entry's name is the tag it was added with, so the lookup finds the fragment
            // that was on screen.
            String tag = fragMan.getBackStackEntryAt(Math.max(stackCount - 1, 0)).getName();
            currentFragment = fragMan.findFragmentByTag(tag);

            if (!isTabletLayout) {
                updateTitleFor(currentFragment);
            }
        }
    }

    private void updateTitleFor(Fragment fragment) {
        // Fragments that don't implement TitleProvider leave the current title unchanged.
        if (fragment != null && fragment instanceof TitleProvider) {
            CharSequence title = getString(((TitleProvider) fragment).getTitleResId());
            setActionBarTitle(title);
        }
    }

    private void setActionBarTitle(CharSequence title) {
        AppCompatActivity act = (AppCompatActivity) getActivity();

        // Without a support action bar the title is not shown anywhere.
        if (act.getSupportActionBar() != null) {
            act.getSupportActionBar().setTitle(title);
        }
    }

    private void showDetailFragment(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            FragmentManager fragManager = getChildFragmentManager();

            // An existing fragment with this tag is reused; otherwise one is instantiated with the
            // tag as its class name.
            currentFragment = fragManager.findFragmentByTag(tag);
            if (currentFragment == null) {
                currentFragment = createFragment(tag);
            }

            FragmentTransaction transaction;
            if (isTabletLayout) {
                transaction = fragManager.beginTransaction();
                transaction.replace(MenuIds.detailContainer, currentFragment, tag);
            } else {
                updateTitleFor(currentFragment);
                transaction = fragManager.beginTransaction();
                transaction.replace(MenuIds.mainContainer, currentFragment, tag);
            }

            // The tag also serves as the back-stack name, which onBackPressed and restoreFragments
            // look up.
            transaction.addToBackStack(tag);
            transaction.commit();
        }
    }

    private void showFragmentByTag(String tag) {
        // Clicking the header already shown does nothing. Otherwise the whole back stack is popped
        // first, so this path stacks at most one detail entry.
        if (currentFragment == null || TextUtils.isEmpty(currentFragment.getTag()) || !currentFragment.getTag().equals(tag)) {
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            showDetailFragment(tag);
        }
    }

    @Override
    public void onHeaderClicked(CustomHeader header) {
        // This key launches a separate package instead of showing a fragment.
        if (UpgradeFragment.class.getName().equals(header.getKey())) {
            openVmWorkspace();
        } else {
            showFragmentByTag(header.getKey());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        return inflater.inflate(Layouts.settingsFragment, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks that state was saved, so onViewCreated restores the fragments instead of adding
        // them again.
        outState.putBoolean("is_orientation_changed", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentFragment = null;
        // Computed each time the view is created, so a restored screen uses the layout for the
        // current configuration.
        isTabletLayout = isTablet();

        setActionBarTitle(getString(Strings.settingsTitle));

        if (savedInstanceState != null && savedInstanceState.getBoolean("is_orientation_changed")) {
            restoreFragments();
        } else {
            addInitialFragments();
        }
    }
}
