/*
 * A header row that adds a switch. bindHeader binds the common title, summary and icon, then
 * copies the CustomSwitchHeader's checked and disabled state to the switch, and onSwitchToggled
 * keeps switch and model in step.
 */
package com.lanrilor.login.ui.settings.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.lanrilor.core.MenuIds;
import com.lanrilor.login.ui.settings.model.CustomHeader;
import com.lanrilor.login.ui.settings.model.CustomSwitchHeader;

public class SdkHeaderSwitchView extends SdkHeaderView {

    protected SwitchCompat switchView;
    private CustomSwitchHeader switchHeader;

    public SdkHeaderSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SdkHeaderSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private void bindViews() {
        switchView = findViewById(MenuIds.headerSwitch);
    }

    @Override
    public void bindHeader(CustomHeader header) {
        super.bindHeader(header);
        bindViews();
        // The header must be a CustomSwitchHeader, otherwise this cast throws.
        this.switchHeader = (CustomSwitchHeader) header;
        switchView.setChecked(switchHeader.isChecked());
        this.switchView.setEnabled(!switchHeader.isDisabled());
    }

    /**
     * Needs bindHeader to have run first. The switch and the model are flipped separately, then
     * the summary is read from the header again.
     */
    public void onSwitchToggled() {
        switchView.toggle();
        switchHeader.setChecked(!switchHeader.isChecked());
        updateSummary();
    }
}
