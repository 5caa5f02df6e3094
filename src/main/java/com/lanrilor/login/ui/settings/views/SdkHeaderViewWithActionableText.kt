/*
 * Binds a settings header view that has an extra actionable text view. The base class binds first,
 * and then only a CustomHeaderWithActionableText has its text, color and caps flag copied onto
 * that view.
 */
package com.lanrilor.login.ui.settings.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import com.lanrilor.core.MenuIds
import com.lanrilor.login.ui.settings.model.CustomHeader
import com.lanrilor.login.ui.settings.model.CustomHeaderWithActionableText
import com.lanrilor.ui.widget.AWTextView

class SdkHeaderViewWithActionableText : SdkHeaderView {

    /**
     * This is looked up again on each successful bind, and reading it before the first such bind
     * throws.
     */
    internal lateinit var actionableTextView: AWTextView

    internal constructor(context: Context) : super(context, null)
    internal constructor(context: Context, attrSet: AttributeSet) : super(context, attrSet)
    internal constructor(context: Context, attrSet: AttributeSet?, defStyleAttr: Int) : super(context, attrSet, defStyleAttr)

    private fun bindActionableText(header: CustomHeaderWithActionableText) {
        actionableTextView = findViewById(MenuIds.actionable_text_view)
        actionableTextView.text = header.text
        // A null color leaves the current text color unchanged, so a reused view keeps its
        // previous header's color.
        header.textColor?.let { actionableTextView.setTextColor(it) }
        actionableTextView.isAllCaps = header.isAllCaps
    }

    override fun bindHeader(header: CustomHeader){
        super.bindHeader(header)
        if (header is CustomHeaderWithActionableText){
            bindActionableText(header)
        } else {
            Log.e("SdkHeaderViewWEndText","SdkHeaderViewWithActionableText must be used with a CustomHeaderWithActionableText")
        }
    }
}
