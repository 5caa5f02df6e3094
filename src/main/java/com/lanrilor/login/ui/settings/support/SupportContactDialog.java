/*
 * Bottom sheet listing the support phone and email. Tapping a row that has a value opens the
 * dialer or an email composer and then dismisses the sheet. onCreateDialog builds the content,
 * wiring the adapter with this dialog as the row click listener, and onResume caps the sheet width
 * on 9-inch tablets. The progress button only shows a spinner for two seconds followed by a
 * snackbar.
 */
package com.lanrilor.login.ui.settings.support;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;
import com.lanrilor.sdk.context.awsdkcontext.model.SupportInfo;
import com.lanrilor.simplifiedenrollment.views.AWPreferenceProgressButton;
import com.lanrilor.util.DeviceUtil;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

public class SupportContactDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private RecyclerView contactList;

    private View createContentView() {
        final View content = LayoutInflater.from(getContext()).inflate(Layouts.supportContactDialog, null);

        // Kept in a field so onClick can map the clicked row view back to its adapter position.
        contactList = (RecyclerView) content.findViewById(MenuIds.contactList);
        contactList.setAdapter(new SupportContactAdapter(getContext(), this));
        contactList.setLayoutManager(new LinearLayoutManager(getContext()));

        ((TextView) content.findViewById(MenuIds.title))
                .setText(ResourceIdsR.supportTitle);

        // shows progress for two seconds, then a message
        ((AWPreferenceProgressButton) content.findViewById(MenuIds.progressButton)).setOnClickListener(
                v -> {
                    ((AWPreferenceProgressButton) v).setProgressing(true);
                    // The Handler binds to the looper of the thread creating the dialog. The
                    // spinner stops and the snackbar appears after 2000 ms.
                    new Handler().postDelayed(
                            () -> {
                                ((AWPreferenceProgressButton) v).setProgressing(false);
                                Snackbar.make(
                                        content,
                                        ResourceIdsR.supportRefreshMessage,
                                        Snackbar.LENGTH_LONG).show();
                            },
                            2000);
                });

        return content;
    }

    // on 9-inch tablets the sheet is at most 328dp wide
    private void adjustWidth() {
        if (DeviceUtil.getDeviceType(getContext()).equals(DeviceUtil.DeviceType.TABLET9)) {
            final Display display =
                    ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay();
            final DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

            // Example: with density 2.0 the cap is 656 px, so a 1200 px wide screen gets 656 px
            // and a 600 px screen keeps its full width. The height always fills the parent.
            final int maxWidth = (int) Math.ceil(328 * dm.density);
            int width = dm.widthPixels;
            if (width >= maxWidth) {
                width = maxWidth;
            }

            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onClick(View v) {
        // A view with no adapter position gives -1, which matches neither branch, so the method
        // returns.
        final int position = contactList.getChildAdapterPosition(v);
        // Reads the support info afresh from a new data model instead of using the adapter's copy.
        final SupportInfo supportInfo = new SDKDataModelImpl().getSupportInfo();
        Intent intent;

        final Context context = v.getContext();

        // A row only acts when its value is non-empty. Otherwise the method returns and the sheet
        // stays open.
        if (position == 0 && !TextUtils.isEmpty(supportInfo.phone)) {
            // call us
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + supportInfo.phone));
            // When no app can handle the intent, the method returns before dismissing, so the
            // sheet stays open.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                // if no application exists to make the call
                return;
            }
        } else if (position == 1 && !TextUtils.isEmpty(supportInfo.email)) {
            // email to us
            intent = new Intent(Intent.ACTION_SENDTO);
            // The address goes both into the mailto URI and into EXTRA_EMAIL as a single string.
            // The subject is the package name, a colon and the localized subject text.
            intent.setData(Uri.parse("mailto:" + supportInfo.email));
            intent.putExtra(Intent.EXTRA_EMAIL, supportInfo.email);
            intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    context.getPackageName() + ": " + context.getString(ResourceIdsR.supportEmailSubject));
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                // if there is not application to send email
                return;
            }
        } else {
            // in the case no valid contact information available
            return;
        }
        // The sheet is dismissed only after the activity has been started.
        context.startActivity(intent);
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The content is built here, so contactList is set before any row can be clicked.
        dialog.setContentView(createContentView());
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, once the dialog and its window exist, so setLayout has a window to
        // act on.
        adjustWidth();
    }
}
