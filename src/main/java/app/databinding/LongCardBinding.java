/*
 * Abstract data-binding class for the long-card layout: inflate builds it from
 * LayoutRes.LAYOUT_LONG_CARD, its public fields hold the child views, and longCard holds the model
 * that getLongCard returns.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.resources.LayoutRes;

import com.lanrilor.visionux.ui.components.card.longcard.LongCardModel;
import com.lanrilor.visionux.ui.components.video.WebBasedVideoLayout;

public abstract class LongCardBinding extends ViewDataBinding
{
    /**
     * Binding of a nested card, so its CardView is reached as shortCard.cardView.
     */
    public CardBinding shortCard;
    public CardView cardView;
    public NestedScrollView scrollView;
    public WebBasedVideoLayout videoLayout;
    public FrameLayout frameLayout;
    protected LongCardModel longCard;

    protected LongCardBinding(Object obj, View root, int localFieldCount)
    {
        super(obj, root, localFieldCount);
    }

    public static LongCardBinding inflate (LayoutInflater inflater)
    {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and attachToParent false, so the caller must add getRoot() to a
     * container itself.
     */
    public static LongCardBinding inflate(LayoutInflater inflater, DataBindingComponent component)
    {
        return DataBindingUtil.inflate(inflater, LayoutRes.LAYOUT_LONG_CARD, null, false, component);
    }

    /**
     * Returns null until a subclass assigns longCard.
     */
    public LongCardModel getLongCard()
    {
        return longCard;
    }
}
