/*
 * Extends Material's bottom navigation with a selected-item tint and an optional single-tone icon
 * mode. Each constructor reads singleTone and the tint from XML attributes when they are given.
 * applyItemStyle then builds the color state lists and clears each item label's padding. The
 * internal setters only change fields, so applyItemStyle must run again for a change to show.
 */
package com.lanrilor.visionux.ui.components

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.TextView

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView

import androidx.core.content.ContextCompat

import design.kit.core.resources.AttrRes
import design.kit.core.resources.ColorRes
import design.kit.core.resources.LifecycleInfo

import ui.extensions.getPrimaryColor

class BottomNavigationView : com.google.android.material.bottomnavigation.BottomNavigationView {

    private var singleTone = false
    /**
     * Starts from the theme's primary color, and a result of -1 falls back to
     * ColorRes.bottomNavigationSelected. This initializer runs before the constructor bodies, so
     * readAttributes can override it.
     */
    private var selectedTintColor: Int = context.getPrimaryColor()
        .let { if (it == -1) ContextCompat.getColor(context, ColorRes.bottomNavigationSelected) else it }

    internal fun setStyle(style: Int) {
    }

    internal fun setSelectedTintColor(color: Int) {
        selectedTintColor = color
    }

    internal fun setSingleTone(value: Boolean) {
        singleTone = value
    }

    constructor(context: Context) : super(context) {
        applyItemStyle()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
        applyItemStyle()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(attrs)
        applyItemStyle()
    }


    fun getSelectedItemColors(): ColorStateList {
        // The checked state comes first because the first matching state set wins; the empty set
        // matches every other state and gives the unselected color.
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                IntArray(0)
            ),
            intArrayOf(
                selectedTintColor,
                ContextCompat.getColor(context, ColorRes.bottomNavigationIcon)
            )
        )
    }

    fun getUnselectedItemColors(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                IntArray(0)
            ),
            intArrayOf(
                selectedTintColor,
                ContextCompat.getColor(context, ColorRes.bottomNavigationText)
            )
        )
    }

    fun applyItemStyle() {
        itemTextColor = getUnselectedItemColors()
        // Without single-tone, a null tint list leaves the icons in their own colors.
        itemIconTintList = if (singleTone) getSelectedItemColors() else null
        val menuView = getChildAt(0) as BottomNavigationMenuView
        val itemIndex = menuView.childCount
        // The range includes childCount; getChildAt returns null there, and the safe calls skip
        // it.
        for (i in 0..itemIndex) {
            val item = menuView.getChildAt(i) as BottomNavigationItemView?
            item?.findViewById<TextView>(LifecycleInfo.itemLabel)?.setPadding(0, 0, 0, 0)
        }
    }

    fun readSelectedTintColor(attrs: AttributeSet): Int {
        val array = context.obtainStyledAttributes(
            attrs, intArrayOf(
                AttrRes.selectedTintColor
            )
        )
        // The current tint, already set from the theme, is the default when the attribute is
        // absent.
        val color = array.getColor(0, selectedTintColor)
        array.recycle()
        return color
    }

    fun readAttributes(attrs: AttributeSet?) {
        // styleAttribute is an Int, so this block runs whenever attrs is not null. singleTone is
        // read from the app's res-auto namespace by the attribute's entry name.
        attrs?.styleAttribute?.let {
            singleTone = attrs.getAttributeBooleanValue(
                /* namespace = */ "http://schemas.android.com/apk/res-auto",
                /* attribute = */ context.resources.getResourceEntryName(AttrRes.singleTone),
                /* defaultValue = */ false
            )
            selectedTintColor = readSelectedTintColor(attrs)
        }
    }

}
