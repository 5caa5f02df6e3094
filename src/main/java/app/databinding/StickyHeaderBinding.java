/*
 * Abstract data-binding class for a sticky-list child row: headerIcon exposes its image view and
 * setItem binds a ChildItem; instances come from a concrete subclass.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

public abstract class StickyHeaderBinding extends ViewDataBinding {

    public AppCompatImageView headerIcon;

    protected StickyHeaderBinding(Object obj, View root, int localFieldCount) {
        super(obj, root, localFieldCount);
    }

    public abstract void setItem(com.lanrilor.visionux.ui.stickyheader.adapter.model.ChildItem item);
}
