/*
 * Abstract data-binding class for a sticky-list group row: titleText exposes its text view and
 * setItem binds a GroupItem model.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class StickyTitleBinding extends ViewDataBinding
{
    public TextView titleText;

    protected StickyTitleBinding(Object obj, View root, int localFieldCount) {
        super(obj, root, localFieldCount);
    }

    public abstract void setItem(com.lanrilor.visionux.ui.stickyheader.adapter.model.GroupItem item);
}
