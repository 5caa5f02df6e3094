/*
 * Binds tile models to RecyclerView rows and keeps its own list, which updateData replaces in
 * place after diffing the old list against the new one. Column width is computed once per adapter
 * from the screen width and decides how many title lines a bound tile gets. Holders come in two
 * forms, one with a tile binding and one with a header view, and each bind method does nothing for
 * the form it does not hold.
 */
package com.lanrilor.visionux.ui.components.card.tile

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ui.extensions.getDeviceWidth
import ui.extensions.getTextWidth
import ui.extensions.isTablet
import design.system.library.resources.R
import app.databinding.TileBinding

open class TilesAdapter(
    private val data: MutableList<TileViewModel>,
    private val context: Context
) : RecyclerView.Adapter<TilesAdapter.TileViewHolder>() {

    private var header = ""
    private var measuredWidth = 0
    /**
     * Fixed at construction, so a later change in screen width needs a new adapter.
     */
    private val columnWidth = calculateColumnWidth(context)

    override fun onBindViewHolder(holder: TileViewHolder, position: Int) {
        holder.bindItem(data[position])
        holder.binding.thumbnail.setBackgroundResource(data[position].tileIconShape.value)
        measuredWidth = context.getTextWidth(data[position].text)
        // a title that fills the column leaves room for only one subtitle line
        if (measuredWidth / columnWidth >= 1)
            holder.binding.title.maxLines=1
        else
            holder.binding.title.maxLines=2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileViewHolder {
        val binding = TileBinding.inflate(LayoutInflater.from(parent.context))
        return TileViewHolder(binding)
    }

    fun updateData(newData: MutableList<TileViewModel>) {
        // Only a vertical adapter with a non-blank header shifts diff positions by one.
        val hasHeader = getHeader().isNotBlank() && this is VerticalTilesAdapter
        val tilesDiffCallback = TilesDiffCallback(hasHeader, data, newData)
        // The diff reads data as the old list, so it must be computed before data is cleared.
        val diffResult = DiffUtil.calculateDiff(tilesDiffCallback)
        // newData is copied first, since it may be the same list object as data.
        val newItems = newData.toList()
        data.clear()
        data.addAll(newItems)
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun getHeader() = header

    fun setHeader(header: String) {
        this.header = header
    }

    inner class TileViewHolder : RecyclerView.ViewHolder {
        lateinit var binding: TileBinding
        lateinit var header: TextView

        constructor(binding: TileBinding) : super(binding.root) {
            this.binding = binding
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Clipping the thumbnail to its outline lets the shape background from
                // TileIconShape trim the image.
                binding.thumbnail.setClipToOutline(true)
            }
        }

        constructor(view: View) : super(view) {
            header = view.findViewById(R.id.cardHeader)
        }

        fun bindItem(item: TileViewModel) {
            // Holders built from a plain view have no binding, so binding is skipped for them.
            if (::binding.isInitialized) {
                binding.setTile(item)
                binding.executePendingBindings()
            }
        }

        fun setHeaderTitle(title: String) {
            if (::header.isInitialized) {
                header.text = title
            }
        }
    }

    companion object {
        // device width minus the card margins and the spacing between the columns, split over the columns
        fun calculateColumnWidth(context: Context): Int {
            val deviceWidth = context.getDeviceWidth()
            val cardSideMargin = context.resources.getDimension(R.dimen.card_margin) * 2
            val itemsCount = if (context.isTablet) 6 else 3
            // Example: width 1080 px, margin 16 and spacing 8 on a phone give (1080 - (32 + 32)) /
            // 3 = 338 px.
            val cardSpacing = ((itemsCount - 1) * context.resources.getDimension(R.dimen.tile_spacing) * 2).toInt()
            return ((deviceWidth - (cardSideMargin + cardSpacing)) / itemsCount).toInt()
        }

    }
}
