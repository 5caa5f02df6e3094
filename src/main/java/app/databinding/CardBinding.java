/*
 * Abstract data-binding base for a card layout, exposing its CardView as a public field for
 * callers and subclasses.
 */
package app.databinding;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

public abstract class CardBinding extends ViewDataBinding
{
    public CardView cardView;

    protected CardBinding(Object obj, View root, int localFieldCount)
    {
        super(obj, root, localFieldCount);
    }
}
