/*
 * Inflates LayoutRes.LAYOUT_TILE through DataBindingUtil and exposes the tile's thumbnail and
 * title views; setTile, implemented by a concrete subclass, supplies the model.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.resources.LayoutRes;

import com.lanrilor.visionux.ui.components.card.tile.TileViewModel;

/** Abstract TileBinding class used to inflate or set the Tile view from data binding approach */
public abstract class TileBinding extends ViewDataBinding
{
    public AppCompatImageView thumbnail;
    public TextView title;

    protected TileBinding(Object obj, View root, int localFieldCount)
    {
        super(obj, root, localFieldCount);
    }

    /**
     * Same as the two-argument form with DataBindingUtil's default component.
     */
    public static TileBinding inflate (LayoutInflater inflater)
    {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates without a parent and without attaching, so the root lacks parent layout params
     * until the caller adds it to a container.
     */
    public static TileBinding inflate(LayoutInflater inflater, DataBindingComponent component)
    {
        return DataBindingUtil.inflate(inflater, LayoutRes.LAYOUT_TILE, null, false, component);
    }

    /** Binds the tile model to this view */
    public abstract void setTile(TileViewModel tile);
}
