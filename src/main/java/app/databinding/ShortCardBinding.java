/*
 * Abstract data-binding class for the short-card layout: inflate builds it from
 * LayoutRes.LAYOUT_SHORT_CARD, videoLayout exposes the video child, and shortCard holds the model
 * read by getShortCard.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.resources.LayoutRes;

import com.lanrilor.visionux.ui.components.card.shortcard.ShortCardModel;
import com.lanrilor.visionux.ui.components.video.WebBasedVideoLayout;

public abstract class ShortCardBinding extends ViewDataBinding
{
    public WebBasedVideoLayout videoLayout;
    protected ShortCardModel shortCard;

    protected ShortCardBinding(Object obj, View root, int localFieldCount)
    {
        super(obj, root, localFieldCount);
    }

    public static ShortCardBinding inflate (LayoutInflater inflater)
    {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Parent is null and attachToParent false, so the returned root stays detached until the
     * caller adds it.
     */
    public static ShortCardBinding inflate(LayoutInflater inflater, DataBindingComponent component)
    {
        return DataBindingUtil.inflate(inflater, LayoutRes.LAYOUT_SHORT_CARD, null, false, component);
    }

    public abstract void setShortCard(ShortCardModel shortCard);

    /**
     * Returns null until a subclass assigns shortCard.
     */
    public ShortCardModel getShortCard()
    {
        return shortCard;
    }
}
