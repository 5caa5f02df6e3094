/*
 * Shows exactly two rows from a SupportInfo: phone at position 0 and email at position 1. The
 * constructor creates a presenter and attaches itself. attach calls showSupportInfo straight away
 * and starts a fetch, and a successful fetch calls showSupportInfo again, which rereads the info
 * and redraws both rows. Every row shares the click listener passed in, so the owner works out
 * which row was clicked from its position.
 */
package com.lanrilor.login.ui.settings.support;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.core.Drawables;
import com.lanrilor.core.Layouts;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.sdk.context.awsdkcontext.model.SupportInfo;

class SupportContactAdapter extends RecyclerView.Adapter<SupportContactAdapter.ContactViewHolder>
        implements SupportView {

    private final SupportPresenter presenter;
    private final View.OnClickListener clickListener;

    private SupportInfo info;

    static class ContactViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        ContactViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(MenuIds.contactIcon);
            label = itemView.findViewById(MenuIds.contactLabel);
        }
    }

    SupportContactAdapter(final Context context, final View.OnClickListener onClickListener) {
        presenter = new SupportSettingsPresenter(context);
        // attach calls showSupportInfo synchronously, so info is already set before the next line
        // assigns it again.
        presenter.attach(this);

        info = presenter.getSupportInfo();
        clickListener = onClickListener;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View item =
                LayoutInflater.from(parent.getContext()).inflate(Layouts.supportContactItem, parent, false);
        item.setOnClickListener(clickListener);
        return new ContactViewHolder(item);
    }

    private void bindPhone(final ContactViewHolder contactViewHolder) {
        contactViewHolder.icon.setImageResource(Drawables.iconPhone);
        // A null or empty phone shows the placeholder string instead. bindEmail does the same for
        // the email.
        if (TextUtils.isEmpty(info.phone)) {
            contactViewHolder.label.setText(ResourceIdsR.noPhoneAvailable);
        } else {
            contactViewHolder.label.setText(info.phone);
        }
    }

    private void bindEmail(final ContactViewHolder contactViewHolder) {
        contactViewHolder.icon.setImageResource(Drawables.iconEmail);
        if (TextUtils.isEmpty(info.email)) {
            contactViewHolder.label.setText(ResourceIdsR.noEmailAvailable);
        } else {
            contactViewHolder.label.setText(info.email);
        }
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {
        // Positions other than 0 and 1 are left unbound. getItemCount returns 2, so such positions
        // do not occur.
        if (i == 0) {
            bindPhone(contactViewHolder);
        } else if (i == 1) {
            bindEmail(contactViewHolder);
        }
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public void showSupportInfo(SupportInfo supportInfo) {
        // Rereads from the presenter rather than using the argument. The presenter saves the
        // fetched value to its data model before calling back.
        info = presenter.getSupportInfo();
        notifyDataSetChanged();
    }
}
