package androidx.databinding;

import android.view.View;

import com.lanrilor.visionux.core.BR;

/**
 * The app's binder mapper, which the data-binding compiler generates per app and DataBindingUtil
 * loads by this name: it hands each kit layout to its binding (app.databinding.BindingImpls).
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return app.databinding.BindingImpls.create(bindingComponent, view, layoutId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Only single-root layouts have a binding here; an inflation with several roots gets null,
        // not a binding built from its first view.
        return views.length == 1 ? getDataBinder(bindingComponent, views[0], layoutId) : null;
    }

    @Override
    public int getLayoutId(String tag) {
        return app.databinding.BindingImpls.layoutIdOf(tag);
    }

    @Override
    public String convertBrIdToString(int id) {
        // Only these two ids have names. Any other id maps to null.
        return id == BR.timeElapsed ? "timeElapsed" : id == BR._all ? "_all" : null;
    }
}
