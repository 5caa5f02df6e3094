/*
 * Settings page listing host, group ID, managed-by level and analytics identity, plus support and
 * launch rows, with a save button that fetches settings again and a reset button that deletes the
 * account. Button actions go to AccountPresenter, which answers through the InfoView methods, and
 * showErrorMessage is where button progress is turned off. The resumed flag, set in onResume and
 * cleared in onPause, gates the confirm dialog, the snackbar and the progress dialog, so none of
 * them opens while the fragment is out of the foreground.
 */
package com.lanrilor.login.ui.settings.info;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.core.AttrIds;
import com.lanrilor.core.DrawableIds;
import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.StringIds;
import com.lanrilor.core.Styles;
import com.lanrilor.login.ActionLauncher;
import com.lanrilor.login.DialogHelper;
import com.lanrilor.login.ui.settings.TitleProvider;
import com.lanrilor.login.ui.settings.support.SupportContactDialog;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;
import com.lanrilor.simplifiedenrollment.views.AWPreferenceProgressButton;
import com.lanrilor.util.DeviceUtil;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class InfoFragment extends Fragment implements TitleProvider, View.OnClickListener, InfoView {

    /**
     * Built with this fragment as its view; the presenter reads getContext from it, and that
     * returns null while the fragment is detached.
     */
    private final AccountPresenter presenter = new AccountPresenter(this);
    private AWPreferenceProgressButton primaryButton;
    private AWPreferenceProgressButton secondaryButton;
    private RecyclerView recyclerView;
    /**
     * Kept so onClick can map a clicked row's adapter position back to its label.
     */
    private List<Pair<String, String>> infoItems;
    private TextView titleView;
    /**
     * True only between onResume and onPause.
     */
    private boolean resumed;

    private List<Pair<String, String>> buildInfoItems() {
        List<Pair<String, String>> items = new ArrayList<>(4);
        SDKDataModel dataModel = new SDKDataModelImpl();
        items.add(new Pair<>(getString(StringIds.hostLabel), dataModel.getHost()));

        items.add(new Pair<>(getString(StringIds.groupIdLabel), dataModel.getGroupId()));
        // The managed-by level is a string resource id, so it is resolved through getString.
        items.add(new Pair<>(getString(StringIds.managedByLabel), getString(dataModel.getManagedBy().getLevel())));

        items.add(new Pair<>(getString(StringIds.identityLabel), dataModel.getAnalyticsCommonIdentity()));
        // The support and launch rows have empty values, so only their titles show; onClick
        // recognises them by that title.
        items.add(new Pair<>(getString(StringIds.supportLabel), ""));
        items.add(new Pair<>(getString(StringIds.launchLabel), ""));
        return items;
    }

    private void showConfirmDialog() {
        // Skipped when not resumed, so a reset click while paused opens no dialog.
        if (resumed) {
            DialogHelper.showDialogWithCustomListeners(getString(StringIds.deleteAccountDialogTitle),
                    getString(StringIds.deleteAccountDialogMessage),
                    getActivity(),
                    (dialog, which) -> onConfirmReset(dialog, which),
                    getString(StringIds.deleteAccountDialogPositive), (dialog, which) -> dialog.dismiss(), getString(StringIds.deleteAccountDialogNegative), false);
        }
    }

    private void initViews(View rootView) {
        primaryButton = rootView.findViewById(MenuIds.primaryButtonId);
        secondaryButton = rootView.findViewById(MenuIds.secondaryButtonId);
        infoItems = buildInfoItems();
        recyclerView = rootView.findViewById(MenuIds.recyclerViewId);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new InfoAdapter(infoItems, this));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.listDivider));
        recyclerView.addItemDecoration(itemDecoration);

        primaryButton.setOnClickListener(view11 -> onSaveClicked(view11));
        secondaryButton.setOnClickListener(view1 -> onResetClicked(view1));

        // TABLET9 devices show an in-page title frame carrying this page's title.
        if (DeviceUtil.getDeviceType(getContext()).equals(DeviceUtil.DeviceType.TABLET9)) {
            FrameLayout tabletFrame = rootView.findViewById(MenuIds.tabletFrameId);
            tabletFrame.setVisibility(View.VISIBLE);
            titleView = rootView.findViewById(android.R.id.title);
            titleView.setText(getTitleResId());
        }
    }

    private void onConfirmReset(DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.deleteAccount();
    }

    private void onSaveClicked(View view) {
        // Progress starts before the presenter call and is turned off when the presenter reports
        // back through showErrorMessage, for success and failure alike.
        primaryButton.setProgressing(true);
        presenter.checkSetup();
    }

    private void onResetClicked(View view) {
        showConfirmDialog();
    }

    @Override
    public void showErrorMessage(int messageId) {
        // The snackbar needs a resumed fragment that has a view, and duration 0 equals
        // Snackbar.LENGTH_LONG; button progress is reset either way, so a result that arrives in
        // the background still stops the spinners.
        if (resumed && getView() != null) {
            Snackbar.make(getView(), messageId, 0).show();
        }
        primaryButton.setProgressing(false);
        secondaryButton.setProgressing(false);
    }

    @Override
    public int getTitleResId() {
        return StringIds.infoTitle;
    }

    @Override
    public void showProgress() {
        if (resumed) {
            // Indeterminate and non-cancelable, so neither back nor an outside touch closes it
            // while the wipe runs.
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(StringIds.deleteAccountProgressMessage));
            TypedValue typedValue = new TypedValue();
            // The custom progress style is applied only when the activity theme defines the
            // progress dialog style attribute.
            if (getActivity().getTheme().resolveAttribute(AttrIds.progressDialogStyleAttr, typedValue, true)) {
                progressDialog.setProgressStyle(Styles.progressDialogStyle);
            }

            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // The clicked row is found by adapter position and matched by title text, so both checks
        // compare against the same localized labels that buildInfoItems used.
        if(getString(StringIds.supportLabel).equals(infoItems.get(recyclerView.getChildAdapterPosition(view)).first)) {
            new SupportContactDialog().show(getChildFragmentManager(), SupportContactDialog.class.getName());
        }

        if(getString(StringIds.launchLabel).equals(infoItems.get(recyclerView.getChildAdapterPosition(view)).first)) {
            new ActionLauncher(getContext()).launch(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance survives configuration changes, so the presenter and its callbacks
        // keep pointing at this same fragment, while the view is still inflated again and
        // initViews runs again.
        setRetainInstance(true);
        return inflater.inflate(Layouts.infoFragmentLayout, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

}
