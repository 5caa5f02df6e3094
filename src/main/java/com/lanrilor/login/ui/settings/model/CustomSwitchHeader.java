/*
 * A header rendered as a switch row. Its summary can swap between a checked and an unchecked text
 * resource. A click calls toggle on the view captured in createView, then lets the base class
 * notify the listener. The checked field changes only through setChecked or readFromParcel.
 * Parceling appends the two text resource ids and the checked flag after the parent's fields.
 */
package com.lanrilor.login.ui.settings.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrilor.core.Layouts;
import com.lanrilor.login.ui.settings.views.SdkHeaderSwitchView;

public class CustomSwitchHeader extends CustomHeader {

    private SdkHeaderSwitchView switchView;

    public int uncheckedTextRes;
    public int checkedTextRes;

    private boolean checked;

    public static final Parcelable.Creator<CustomSwitchHeader> CREATOR = new Parcelable.Creator<CustomSwitchHeader>() {

        public CustomSwitchHeader createFromParcel( Parcel parcel ) {
            return new CustomSwitchHeader( parcel );
        }

        public CustomSwitchHeader[] newArray( int size ) {
            return new CustomSwitchHeader[size];
        }
    };

    public CustomSwitchHeader() {
    }

    CustomSwitchHeader( Parcel parcel ) {
        readFromParcel( parcel );
    }

    @Override
    public View createView( LayoutInflater inflater, ViewGroup parent ) {
        // Keeps the inflated view so toggle can reach it. switchView is not parceled, so toggle
        // before createView throws NullPointerException.
        return this.switchView = (SdkHeaderSwitchView) super.createView( inflater, parent );
    }

    @Override
    protected int getLayoutId() {
        return Layouts.sdkSwitchHeader;
    }

    @Override
    public CharSequence getSummary( Resources res ) {
        // When neither text resource is set, the parent's summary is used. Example: checkedTextRes
        // set, uncheckedTextRes 0 and checked false also fall through to the parent's summary.
        if (checkedTextRes == 0 && uncheckedTextRes == 0) {
            return super.getSummary( res );
        }
        if (checked) {
            if (checkedTextRes != 0) {
                return res.getString( checkedTextRes );
            }
        } else {
            if (uncheckedTextRes != 0) {
                return res.getString( uncheckedTextRes );
            }
        }
        return super.getSummary( res );
    }

    @Override
    public void readFromParcel( Parcel in ) {
        super.readFromParcel( in );
        uncheckedTextRes = in.readInt();
        checkedTextRes = in.readInt();
        // Any stored value other than 1 reads back as unchecked.
        checked = in.readInt() == 1;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick( View v ) {
        // The view is toggled before the listener is called. This method does not itself change
        // the checked field.
        toggle();
        super.onClick( v );
    }

    public void setChecked( boolean checked ) {
        this.checked = checked;
    }

    public void toggle() {
        switchView.onSwitchToggled();
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        super.writeToParcel( dest, flags );
        dest.writeInt( uncheckedTextRes );
        dest.writeInt( checkedTextRes );
        dest.writeInt( checked ? 1 : 0 );
    }
}
