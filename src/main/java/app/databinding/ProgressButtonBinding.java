/*
 * Abstract data-binding class for the progress-button layout: inflate builds it from
 * LayoutRes.LAYOUT_PROGRESS_BUTTON, button exposes the inflated Button, and progressButton holds
 * the model that getProgressButton returns.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.resources.LayoutRes;

import com.lanrilor.visionux.ui.components.Button;

public abstract class ProgressButtonBinding extends ViewDataBinding
{
    public Button button;

    protected com.lanrilor.visionux.ui.components.progressButton.ProgressButtonModel progressButton;

    protected ProgressButtonBinding(Object obj, View root, int localFieldCount)
    {
        super(obj, root, localFieldCount);
    }

    /**
     * Uses DataBindingUtil's default component; view and flag pass through unchanged as parent and
     * attachToParent.
     */
    public static ProgressButtonBinding inflate (LayoutInflater inflater, ViewGroup view, boolean flag)
    {
        return inflate(inflater, view, flag, DataBindingUtil.getDefaultComponent());
    }

    /**
     * When flag is true the inflated root is added to view; when false, view only supplies layout
     * params for the root.
     */
    public static ProgressButtonBinding inflate (LayoutInflater inflater, ViewGroup view, boolean flag, DataBindingComponent component)
    {
        return DataBindingUtil.inflate(inflater, LayoutRes.LAYOUT_PROGRESS_BUTTON, view, flag, component);
    }

    /** This method will update the data with a progress button obj */
    public abstract void setProgressButton(com.lanrilor.visionux.ui.components.progressButton.ProgressButtonModel progressButton);

    /**
     * Null until a subclass assigns the field.
     */
    public com.lanrilor.visionux.ui.components.progressButton.ProgressButtonModel getProgressButton()
    {
        return progressButton;
    }
}
