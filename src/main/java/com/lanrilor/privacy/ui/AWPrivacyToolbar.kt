/*
 * Recolors the toolbar from the global privacy theme after every layout pass. When
 * PrivacyManager.config has a theme, each child is visited. Image buttons, such as the navigation
 * icon, get the title color tinted over their drawable, and text children get the background
 * color. The toolbar's own title color and background are set as well. A theme color left null
 * leaves the matching parts untouched, and with no theme nothing changes.
 */
package com.lanrilor.privacy.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lanrilor.privacy.PrivacyManager

class AWPrivacyToolbar : Toolbar {
    constructor(context: Context) : super(context) {}
    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : super(
        context, attrs
    ) {
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr)

    private fun applyTheme(toolbar: Toolbar) {
        val theme = PrivacyManager.config?.theme
        if (theme != null) {
            for (i in 0..toolbar.childCount) {
                val view = toolbar.getChildAt(i)
                theme.navigationBarTitleColor?.let { navigationBarTitleColor ->
                    if (view is ImageButton) {
                        // SRC_ATOP keeps the drawable's shape and alpha but replaces its colors
                        // with the title color.
                        view.drawable.setColorFilter(
                            PorterDuffColorFilter(
                                navigationBarTitleColor,
                                PorterDuff.Mode.SRC_ATOP
                            )
                        )
                    }
                    setTitleTextColor(navigationBarTitleColor)
                }

                theme.navigationBarBackgroundColor?.let { navigationBarBackgroundColor ->
                    if (view is TextView) {
                        view.setBackgroundColor(navigationBarBackgroundColor)
                    }
                    setBackgroundColor(navigationBarBackgroundColor)
                }
            }
        }
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // Theming runs after the superclass has positioned the children, so children added since
        // the last pass are recolored too.
        applyTheme(this)
    }
}
