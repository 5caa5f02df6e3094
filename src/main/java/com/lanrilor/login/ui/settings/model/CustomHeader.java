/*
 * Model for one settings row that can be parceled, inflated into an SdkHeaderView and reported
 * when clicked. Title and summary come from resource ids when they are non-zero, and otherwise
 * from the text fields. createView binds the header to its view and routes clicks through onClick
 * to an optional HeaderClickListener, except when the header is disabled. writeToParcel and
 * readFromParcel must keep the same field order, and subclasses extend that order by appending
 * their own fields after the super call.
 */
package com.lanrilor.login.ui.settings.model;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrilor.core.Layouts;
import com.lanrilor.login.ui.settings.views.SdkHeaderView;
import com.lanrilor.util.ObjectUtils;

public class CustomHeader implements Parcelable, View.OnClickListener {

    public int titleRes;
    public int summaryRes;
    public int iconRes;
    public int viewType;

    private Bundle extras;
    private HeaderClickListener listener;
    private CharSequence titleText;
    private CharSequence summaryText;
    private Intent intent;
    private String key;
    private Bundle state;
    private boolean disabled;

    public interface HeaderClickListener {
        void onHeaderClicked(CustomHeader header);
    }

    /**
     * Rebuilds a header through the package-private parcel constructor, which reads the fields in
     * the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<CustomHeader> CREATOR = new Parcelable.Creator<CustomHeader>() {

        public CustomHeader createFromParcel(Parcel in) {
            return new CustomHeader(in);
        }

        public CustomHeader[] newArray(int size) {
            return new CustomHeader[size];
        }
    };

    public CustomHeader()
    {
    }

    CustomHeader(Parcel parcel) {
        readFromParcel(parcel);
    }

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // getLayoutId is overridable so subclasses can pick their layout. The inflated root must
        // be an SdkHeaderView, or the cast throws ClassCastException.
        final SdkHeaderView v = (SdkHeaderView) inflater.inflate(getLayoutId(), parent, false);
        v.bindHeader(this);
        // A disabled header gets no click listener and is made non-clickable, so onClick never
        // fires for it.
        if(this.disabled) {
            v.setClickable(false);
        }
        else {
            v.setOnClickListener(this);
        }
        return v;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getKey() {
        return key;
    }

    /**
     * Get the click listener for this header.
     * @return clickListener if set, otherwise null.
     */
    public HeaderClickListener getListener() {
        return listener;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomHeader that = (CustomHeader) o;
        // Equality compares only the three resource ids, the two texts, the key and the intent.
        // hashCode uses the same seven values, so equal headers hash alike.
        if (that.titleRes != titleRes || that.summaryRes != summaryRes || that.iconRes != iconRes ||
                !ObjectUtils.equalsNullSafe(titleText, that.titleText) ||
                !ObjectUtils.equalsNullSafe(summaryText, that.summaryText) ||
                !ObjectUtils.equalsNullSafe(key, that.key) ||
                !ObjectUtils.equalsNullSafe(intent, that.intent)) {
            return false;
        }
        return true;
    }

    protected int getLayoutId() {
        return Layouts.sdkHeader;
    }

    public CharSequence getSummary(Resources res) {
        // A non-zero resource id wins over summaryText even when summaryText has also been set.
        // getTitle follows the same rule.
        if (summaryRes != 0) return res.getText(summaryRes);
        return summaryText;
    }

    public CharSequence getTitle(Resources res) {
        if (titleRes != 0) return res.getText(titleRes);
        return titleText;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(titleRes, summaryRes, iconRes, titleText, summaryText, key, intent);
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Must mirror writeToParcel field for field. viewType, disabled and listener are neither
     * written nor read.
     */
    public void readFromParcel(Parcel in) {
        titleRes = in.readInt();
        titleText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        summaryRes = in.readInt();
        summaryText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        iconRes = in.readInt();
        key = in.readString();
        extras = in.readBundle();
        // The int written ahead of the intent says whether an Intent follows. When it is 0, intent
        // keeps its current value, which is null for a header built from a parcel.
        if (in.readInt() != 0) {
            intent = Intent.CREATOR.createFromParcel(in);
        }
        state = in.readBundle();
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setListener(HeaderClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        titleText = title;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onHeaderClicked(this);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(titleRes);
        TextUtils.writeToParcel(titleText, dest, flags);
        dest.writeInt(summaryRes);
        TextUtils.writeToParcel(summaryText, dest, flags);
        dest.writeInt(iconRes);
        dest.writeString(key);
        dest.writeBundle(extras);
        // Writes 1 before the intent and 0 when there is no intent, so the reader knows whether to
        // parse one.
        if (intent != null) {
            dest.writeInt(1);
            intent.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeBundle(state);
    }
}
