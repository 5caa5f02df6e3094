/*
 * Shows the settings category views as a vertical list inside a container from its layout. When
 * the view is created, loadCategories builds the categories through HeaderFactory and reports them
 * to the host activity, which must implement HeaderListener. It also looks up a click listener in
 * the fragment whose tag arrives in the arguments. populateHeaders then gives that listener to
 * headers that lack one and moves every category view into the current container. The instance is
 * retained, so the category views outlive each layout until onDetach clears them.
 */
package com.lanrilor.login.ui.settings.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.Strings;
import com.lanrilor.login.ui.settings.HeaderListener;
import com.lanrilor.login.ui.settings.TitleProvider;
import com.lanrilor.login.ui.settings.model.CustomHeader;
import com.lanrilor.login.ui.settings.model.HeaderFactory;

import java.util.ArrayList;
import java.util.List;

public class SdkHeaderListFragment extends Fragment implements TitleProvider {

    private LinearLayout headerContainer;

    private HeaderListener settingsProvider;
    private CustomHeader.HeaderClickListener clickListener;
    /**
     * Holds the category views built by HeaderFactory; an empty list means they still have to be
     * built.
     */
    private final List<SdkHeaderCategoryView> categoryViews = new ArrayList<>(2);

    private void attachClickListeners() {
        // If no listener was found, headers keep whatever listener they already had.
        if (clickListener == null) return;

        for (SdkHeaderCategoryView view : categoryViews) {
            for (CustomHeader header : view.getCustomHeaders()) {
                // Headers that already have a listener keep it, so a listener set elsewhere is not
                // replaced.
                if (header.getListener() == null) {
                    header.setListener(clickListener);
                }
            }
        }
    }

    private void findClickListener() {
        if (getArguments() == null) return;
        String parentTag = getArguments().getString("parent_frag_tag");
        // The tag from key parent_frag_tag is looked up in the activity's fragment manager; a
        // fragment found there that does not implement HeaderClickListener is ignored.
        Fragment fragment =  getActivity().getSupportFragmentManager().findFragmentByTag(parentTag);
        if (fragment != null && fragment instanceof CustomHeader.HeaderClickListener) {
            clickListener  = (CustomHeader.HeaderClickListener) fragment;
        }
    }

    private void reattachViews() {
        for (SdkHeaderCategoryView view : categoryViews) {
            // A category view from an earlier layout may still sit in the old container, and
            // adding a view that already has a parent throws, so it is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            headerContainer.addView(view);
        }
    }

    @Override
    public int getTitleResId() {
        return Strings.settingsTitle;
    }

    private void loadCategories(Context context) {
        // Runs only when the list is empty, so a recreated view reuses the existing categories and
        // does not notify the activity again.
        if (categoryViews.size() == 0) {
            categoryViews.addAll(HeaderFactory.createHeaders(context));
            settingsProvider.onHeadersLoaded(categoryViews);
            findClickListener();
        }
    }

    public void populateHeaders() {
        attachClickListeners();
        reattachViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time when the activity can't receive the loaded headers, because
        // loadCategories calls it unconditionally.
        if (activity instanceof HeaderListener) {
            this.settingsProvider = (HeaderListener) activity;
        } else {
            throw new RuntimeException("SettingsListFragment: Activity needs to implement ISettingsListProvider");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =  inflater.inflate(Layouts.headerListFragment, container, false);

        headerContainer = rootView.findViewById(MenuIds.headerList);
        setRetainInstance(true);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.clickListener  = null;
        this.settingsProvider = null;
        // Clearing the list makes the next onViewCreated rebuild the categories and look up the
        // click listener again.
        this.categoryViews.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadCategories(getContext());
        // Must follow loadCategories, which sets the click listener that populateHeaders attaches.
        populateHeaders();
    }
}
