/*
 * Lays out short cards in a grid RecyclerView inflated from short_cards_container. Each attach
 * creates the adapter and the grid layout manager around the data list held at that moment, with
 * the span count taken from the short_cards_span_count resource. setShortCardsData replaces the
 * list and, once an adapter exists, diffs the new list into it. Before the first attach the list
 * is only stored, and the adapter picks it up when it is built.
 */
package com.lanrilor.visionux.ui.components.card.shortcard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrilor.visionux.core.R

/**
 * Container to layout ShortCards
 */
internal open class ShortCardsContainer : LinearLayout {

    open var adapter: ShortCardAdapter? = null
    open var data: MutableList<ShortCardModel> = mutableListOf()

    constructor(context: Context) : super(context) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context)
            .inflate(R.layout.short_cards_container, this, true)
    }

    /**
     * A lazily created map from view id to the view found for it, so repeated lookups skip
     * findViewById.
     */
    private var viewCache: HashMap<Int, View>? = null
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The new adapter wraps the current data list itself, so the adapter and the container
        // share that list until setShortCardsData replaces it.
        adapter = ShortCardAdapter(data)
        (findCachedView(R.id.short_cards) as RecyclerView).layoutManager =
            GridLayoutManager(
                context,
                context.resources.getInteger(R.integer.short_cards_span_count)
            )
        (findCachedView(R.id.short_cards) as RecyclerView).adapter = adapter
    }

    open fun setShortCardsData(models: MutableList<ShortCardModel>) {
        // From here on, data refers to models, while the adapter keeps its own list and copies the
        // items into it.
        data = models
        adapter?.updateData(data)
    }

    open fun findCachedView(id: Int): View? {
        // A cached entry is returned as is; otherwise the view is looked up once and stored for
        // later calls.
        val cache = viewCache ?: HashMap<Int,View>()
        viewCache = cache
        return cache[id] ?: findViewById<View>(id).also {
            cache.put(id, it)
        }
    }
}
