/*
 * Abstract data-binding class for the timer layout; it exposes no view fields, so callers reach
 * views through getRoot() and supply data only through setTimer.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.resources.LayoutRes;

import com.lanrilor.visionux.ui.components.timer.TimerModel;

public abstract class TimerBinding extends ViewDataBinding
{

    protected TimerBinding(Object obj, View root, int localFieldCount)
    {
        super(obj, root, localFieldCount);
    }

    public static TimerBinding inflate (LayoutInflater inflater)
    {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates LayoutRes.LAYOUT_TIMER with no parent and no attach; the one-argument overload
     * calls this with the default component.
     */
    public static TimerBinding inflate(LayoutInflater inflater, DataBindingComponent component) {
        return DataBindingUtil.inflate(inflater, LayoutRes.LAYOUT_TIMER, null, false, component);
    }

    public abstract void setTimer(TimerModel timer);
}
