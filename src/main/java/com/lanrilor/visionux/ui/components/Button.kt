/*
 * Extends MaterialButton with three height sizes, default colors for unstyled buttons and a spoken
 * label for the click action. Constructors read the height and activation message from XML and
 * settle the style. applyDefaultStyle then sets colors only when no style was found, and installs
 * the accessibility delegate. onMeasure turns the height size into a minimum height, and pins the
 * extra-small size to a fixed height unless the system font is enlarged.
 */
package com.lanrilor.visionux.ui.components

import android.content.Context
import android.provider.Settings
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View

import com.google.android.material.button.MaterialButton

import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import design.kit.core.resources.ColorRes
import design.kit.core.resources.ComplianceHelper
import design.kit.core.resources.StyleRes
import app.resources.StyleableRes

import ui.extensions.MeasureHelper

class Button : MaterialButton {
    /**
     * Height size taken from the buttonHeight attribute: 24 picks the small dimension, 48 the
     * large one, and any other value the default.
     */
    private var buttonHeight: Int = MINIMUM_HEIGHT
    private var activationMessage: String? = null

    internal fun setActivationMessage(msg: String?) {
        activationMessage = msg
    }

    internal fun setButtonHeight(height: Int) {
        buttonHeight = height
    }

    internal fun setStyle(style: Int) {
        this.style = style
    }

    /**
     * Non-zero once an XML style or defStyleAttr is known; 0 makes applyDefaultStyle apply the
     * default colors.
     */
    private var style: Int = 0
    /**
     * Reads the system font scale; falls back to the normal scale of 1 if the
     * setting is missing.
     */
    fun getFontScale(): Float {
        return Settings.System.getFloat(context.contentResolver, Settings.System.FONT_SCALE, 1f)
    }

    constructor(context: Context) : super(context) {
        applyDefaultStyle()
    }

    /**
     * Wraps the context in StyleRes.buttonTheme, so buttons built through this constructor resolve
     * their attributes against that theme.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(
        ContextThemeWrapper(
            context,
            StyleRes.buttonTheme
        ), attrs
    ) {
        readAttributes(attrs)
        applyDefaultStyle()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(attrs)
        // An explicit style attribute wins; otherwise a positive defStyleAttr counts as the style.
        if (style == 0 && defStyleAttr > 0) style = defStyleAttr
        applyDefaultStyle()
    }

    fun readAttributes(attrs: AttributeSet?) {
        attrs?.let {
            // styleAttribute is 0 when the XML tag has no style attribute.
            style = attrs.styleAttribute
            val array = context.obtainStyledAttributes(
                attrs,
                StyleableRes.button
            )
            // A missing height defaults to MINIMUM_HEIGHT, 36, which falls into the
            // default-dimension case of onMeasure.
            buttonHeight = array.getInt(StyleableRes.buttonHeight, MINIMUM_HEIGHT)
            activationMessage = array.getString(StyleableRes.buttonActivationMessage)
            array.recycle()
        }
    }

    fun applyDefaultStyle() {
        if (style == 0) {
            backgroundTintList =
                ContextCompat.getColorStateList(context, ColorRes.buttonBackground)
            setTextColor(ContextCompat.getColorStateList(context, ColorRes.buttonText))
        }
        setupAccessibilityDelegate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val minimumHeight = when (buttonHeight) {
            XS_BUTTON -> context.resources.getDimension(ComplianceHelper.buttonHeightSmall)
            LARGE_BUTTON -> context.resources.getDimension(ComplianceHelper.buttonHeightLarge)
            else -> {
                context.resources.getDimension(ComplianceHelper.buttonHeightDefault)
            }
        }

        val minimumHeightInt = minimumHeight.toInt()

        // Default and large sizes set minHeight before measuring, so the button can grow past it
        // but not shrink below it.
        if (buttonHeight != XS_BUTTON) {
            minHeight = minimumHeightInt
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            // With a font scale above 1, the small size also becomes only a minimum, so enlarged
            // text is not clipped.
            if (getFontScale() > 1f) {
                minHeight = minimumHeightInt
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            } else {
                // At normal scale the small button drops its vertical padding. After measuring,
                // its height is replaced with MeasureHelper.resolveSize of the small dimension
                // against the height spec.
                setPadding(paddingStart, NO_PADDING, paddingEnd, NO_PADDING)
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                setMeasuredDimension(
                    measuredWidth, MeasureHelper.resolveSize(
                        minimumHeightInt,
                        heightMeasureSpec
                    )
                )
            }
        }
    }
    fun setupAccessibilityDelegate() {
        ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat?) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // activationMessage is read each time node info is built, so a later
                // setActivationMessage takes effect. When it is non-empty it becomes the label of
                // the click action.
                if (!activationMessage.isNullOrEmpty()) {
                    info?.addAction(
                        AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                            AccessibilityNodeInfoCompat.ACTION_CLICK, activationMessage
                        )
                    )
                }
            }
        })
    }

    companion object {
        private const val MINIMUM_HEIGHT = 36
        private const val XS_BUTTON = 24
        private const val LARGE_BUTTON = 48
        private const val NO_PADDING = 0
    }
}
