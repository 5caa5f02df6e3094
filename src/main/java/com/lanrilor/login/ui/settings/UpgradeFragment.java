/*
 * Upgrade settings page whose single button opens the app store details page for a fixed package.
 * On TABLET9 devices the page reveals a tablet frame and shows the title from getTitleResId inside
 * it; other device types leave that frame as the layout defines it.
 */
package com.lanrilor.login.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.StringIds;
import com.lanrilor.util.DeviceUtil;

public class UpgradeFragment extends Fragment implements TitleProvider {

    private void openMarketPage(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.lanrilor.vmworkspace"));
        // The view intent is started only when an installed activity can resolve the market URI,
        // so a device without a store skips it instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Assigned only on TABLET9 devices and stays null on others.
     */
    private TextView titleView;

    @Override
    public int getTitleResId() {
        return StringIds.upgradeTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(Layouts.upgradeFragmentLayout, container, false);
        if (DeviceUtil.getDeviceType(getContext()).equals(DeviceUtil.DeviceType.TABLET9)) {
            FrameLayout tabletFrame = rootView.findViewById(MenuIds.tabletFrameId);
            tabletFrame.setVisibility(View.VISIBLE);
            titleView = rootView.findViewById(android.R.id.title);
            titleView.setText(getTitleResId());
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Button actionButton = view.findViewById(MenuIds.openMarketButtonId);
        actionButton.setOnClickListener(view12 -> openMarketPage(view12));
    }
}
