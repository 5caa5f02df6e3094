/*
 * Shows a message banner with an optional icon and up to two action buttons, using one of three
 * sub-layouts: information, single line or double line. Settings come from XML attributes or the
 * internal setters and reach the views only in onAttachedToWindow, so they must be in place before
 * the banner is attached. In auto mode the single-line and double-line layouts are both bound
 * first. The first measure pass then checks whether the single-line message is ellipsized, keeps
 * one layout, and attaches click listeners that were stored while the type was undecided.
 */
package com.lanrilor.visionux.ui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import design.kit.core.resources.ColorRes
import design.kit.core.resources.ComplianceWorkScheduler
import design.kit.core.resources.LifecycleInfo
import app.resources.StyleableRes

import vision.log.VisionLogger

import java.util.HashMap

/**
 * Generic helper widget for showing information on different surfaces in the app
 *
 *     bannerType - auto shows an information banner when there is only a message, otherwise
 *     it picks the single line layout, or the double line layout when the single line
 *     message gets ellipsized
 *
 *     Type 1 shows an information banner without actions
 */
class Banner : LinearLayout {

    /**
     * Holds one of the TYPE_ constants; it starts as TYPE_AUTO and is replaced by a concrete type
     * once onAttachedToWindow or applyBannerType decides it.
     */
    private var bannerType: Int = 0

    private var message = ""
    private var icon: Drawable? = null

    private var primaryActionText: String? = null
    private var primaryActionColor: Int = 0
    private var primaryActionClickListener: OnClickListener? = null

    private var secondaryActionText: String? = null
    private var secondaryActionColor: Int = 0
    private var secondaryActionClickListener: OnClickListener? = null

    /**
     * Created on first use by findCachedView and never cleared, so a cached view stays mapped to
     * its id for the banner's lifetime.
     */
    private var viewCache: HashMap<Int, View>? = null

    private val logTag: String = "Banner"

    fun findCachedView(id: Int): View {
        // Each id is searched once with findViewById on the whole banner, and the result is reused
        // on later calls.
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return cache[id] ?: findViewById<View>(id).also { cache[id] = it }
    }

    /**
     * Reads no attributes, so all settings keep their defaults (auto type, empty message) until
     * the internal setters change them.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    ) {
        readAttributes(attrs)
        initView()
    }

    private fun initView() {
        val inflater = LayoutInflater.from(context)
        // Inflates the layout that contains the information, single-line and double-line
        // sub-layouts into this banner itself.
        inflater.inflate(ComplianceWorkScheduler.banner, this, true)
    }

    /**
     * Fills one sub-layout from the fields. Children are looked up inside bannerView, so each
     * sub-layout gets its own message, icon and buttons.
     */
    private fun bindBannerView(bannerView: View) {
        val message: TextView = bannerView.findViewById<View>(LifecycleInfo.message) as TextView
        message.text = this.message

        // Information banners show only the message; their icon and buttons are left as laid out.
        if (bannerType != TYPE_INFO) {
            if (icon != null) {
                bannerView.findViewById<View>(LifecycleInfo.icon)
                    .let { icon ->
                        (icon as AppCompatImageView).setImageDrawable(this.icon)
                    }
            } else {
                bannerView.findViewById<View>(LifecycleInfo.icon)
                    .let { icon ->
                        (icon as AppCompatImageView).visibility = View.GONE
                    }
            }

            val primaryActionButton: Button = bannerView.findViewById(LifecycleInfo.primaryAction)
            val secondaryActionButton: Button = bannerView.findViewById(LifecycleInfo.secondaryAction)

            // The action color fields hold color resource ids, which are resolved here against the
            // current context.
            primaryActionButton.setTextColor(ContextCompat.getColor(context, primaryActionColor))
            secondaryActionButton.setTextColor(ContextCompat.getColor(context, secondaryActionColor))

            // A lone secondary action is rejected. Primary text that is null or empty while
            // secondary text is present throws, so one-button banners must use the primary action.
            if (primaryActionText.isNullOrEmpty() && secondaryActionText.isNullOrEmpty().not()) {
                throw IllegalArgumentException("Use primaryAction if only one button is needed. Using only secondaryAction instead of primaryAction will cause this exception.")
            }

            // A button whose text is null or empty is hidden rather than shown blank.
            if (secondaryActionText.isNullOrEmpty()) {
                secondaryActionButton.visibility = View.GONE
            } else {
                secondaryActionButton.text = secondaryActionText
            }

            if (primaryActionText.isNullOrEmpty()) {
                primaryActionButton.visibility = View.GONE
            } else {
                primaryActionButton.text = primaryActionText
            }
        }
    }

    /**
     * Runs on every measure but acts only while the type is still auto. For example, if the
     * single-line message shows an ellipsis, the type becomes TYPE_COMPACT and only the
     * double-line layout stays visible; otherwise TYPE_DEFAULT keeps the single line.
     */
    fun applyBannerType() {
        if (bannerType == TYPE_AUTO) {
            if (isSingleLineEllipsized()) {
                bannerType = TYPE_COMPACT
                findCachedView(LifecycleInfo.doubleLine).visibility = View.VISIBLE
                findCachedView(LifecycleInfo.singleLine).visibility = View.GONE
            } else {
                bannerType = TYPE_DEFAULT
                findCachedView(LifecycleInfo.singleLine).visibility = View.VISIBLE
                findCachedView(LifecycleInfo.doubleLine).visibility = View.GONE
            }
            // Listeners given while the type was auto were only stored. Now that the type is
            // concrete, calling the setters again attaches them to the chosen layout's buttons.
            primaryActionClickListener?.let {
                setPrimaryActionClickListener(it)
            }
            secondaryActionClickListener?.let {
                setSecondaryActionClickListener(it)
            }
        }
    }

    fun readAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, StyleableRes.banner)

            // A missing type defaults to TYPE_AUTO, and the attribute's int values must match the
            // TYPE_ constants.
            bannerType = array.getInt(StyleableRes.bannerType, TYPE_AUTO)
            message = "" + array.getString(StyleableRes.bannerMessage)

            // -1 marks a missing icon attribute and leaves icon null.
            val iconId: Int = array.getResourceId(StyleableRes.bannerIcon, -1)
            icon = if (iconId == -1) {
                null
            } else {
                ContextCompat.getDrawable(context, iconId)
            }

            primaryActionColor =
                array.getResourceId(StyleableRes.bannerPrimaryActionColor, ColorRes.bannerAction)
            secondaryActionColor =
                array.getResourceId(StyleableRes.bannerSecondaryActionColor, ColorRes.bannerAction)
            primaryActionText = array.getString(StyleableRes.bannerPrimaryActionText)
            secondaryActionText = array.getString(StyleableRes.bannerSecondaryActionText)

            array.recycle()
        }
    }

    /**
     * True when there is no icon and neither action text has content; in that case an auto banner
     * turns into an information banner.
     */
    fun hasOnlyMessage(): Boolean {
        return icon == null && primaryActionText.isNullOrEmpty()
                && secondaryActionText.isNullOrEmpty()
    }

    /**
     * Checks the message inside the single-line layout. Before that TextView has a text layout it
     * returns false, which selects the default single-line type.
     */
    fun isSingleLineEllipsized(): Boolean {
        val view = findCachedView(LifecycleInfo.singleLine)
        val text = view.findViewById<TextView>(LifecycleInfo.message)
        text.layout?.let { layout ->
            for (line in layout.lineCount downTo 0) {
                val lineTextHasEllipsis = layout.getEllipsisCount(line) > 0
                if (lineTextHasEllipsis) return true
            }
        }
        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Shows and binds the sub-layout that matches the type; the else branch covers TYPE_AUTO
        // and any other value.
        when (bannerType) {
            TYPE_COMPACT -> {
                findCachedView(LifecycleInfo.doubleLine).visibility = View.VISIBLE
                bindBannerView(findCachedView(LifecycleInfo.doubleLine))
            }
            TYPE_DEFAULT -> {
                findCachedView(LifecycleInfo.singleLine).visibility = View.VISIBLE
                bindBannerView(findCachedView(LifecycleInfo.singleLine))
            }
            TYPE_INFO -> {
                findCachedView(LifecycleInfo.information).visibility = View.VISIBLE
                bindBannerView(findCachedView(LifecycleInfo.information))
            }
            else -> {
                if (hasOnlyMessage()) {
                    bannerType = TYPE_INFO
                    findCachedView(LifecycleInfo.information).visibility = View.VISIBLE
                    bindBannerView(findCachedView(LifecycleInfo.information))
                } else {
                    // Both layouts are shown and bound so the first measure can test the
                    // single-line text for an ellipsis; applyBannerType then hides the unused one.
                    findCachedView(LifecycleInfo.singleLine).visibility = View.VISIBLE
                    findCachedView(LifecycleInfo.doubleLine).visibility = View.VISIBLE
                    bindBannerView(findCachedView(LifecycleInfo.singleLine))
                    bindBannerView(findCachedView(LifecycleInfo.doubleLine))
                }
            }
        }
    }

    /**
     * Measures first so the single-line text is laid out before applyBannerType inspects it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        applyBannerType()
    }

    /**
     * The type decides the target. Default and compact attach the listener to that layout's
     * primary button, auto stores it until applyBannerType replays it, and information banners
     * only log an error.
     */
    fun setPrimaryActionClickListener(listener: OnClickListener) {
        when (bannerType) {
            TYPE_DEFAULT ->
                findCachedView(LifecycleInfo.singleLine).let { view ->
                    val button: Button = view.findViewById(LifecycleInfo.primaryAction)
                    button.setOnClickListener(listener)
                }
            TYPE_COMPACT ->
                findCachedView(LifecycleInfo.doubleLine).let { view ->
                    val button: Button = view.findViewById(LifecycleInfo.primaryAction)
                    button.setOnClickListener(listener)
                }
            TYPE_AUTO ->
                primaryActionClickListener = listener

            else -> VisionLogger.e(
                logTag,
                "Information banners do not have actions to accept click listeners"
            )
        }
    }

    /**
     * Uses the same dispatch as setPrimaryActionClickListener, for the secondary button.
     */
    fun setSecondaryActionClickListener(listener: OnClickListener) {
        when (bannerType) {
            TYPE_DEFAULT ->
                findCachedView(LifecycleInfo.singleLine).let { view ->
                    val button: Button = view.findViewById(LifecycleInfo.secondaryAction)
                    button.setOnClickListener(listener)
                }
            TYPE_COMPACT ->
                findCachedView(LifecycleInfo.doubleLine).let { view ->
                    val button: Button = view.findViewById(LifecycleInfo.secondaryAction)
                    button.setOnClickListener(listener)
                }
            TYPE_AUTO ->
                secondaryActionClickListener = listener

            else -> VisionLogger.e(
                logTag,
                "Information banners do not have actions to accept click listeners"
            )
        }
    }

    /**
     * The internal setters only change fields; their values appear when onAttachedToWindow binds
     * the views.
     */
    internal fun setType(type: Int) {
        this.bannerType = type
    }

    internal fun setIcon(icon: Drawable?) {
        this.icon = icon
    }

    internal fun setMessage(message: String) {
        this.message = message
    }

    internal fun setPrimaryActionText(text: String?) {
        this.primaryActionText = text
    }

    internal fun setPrimaryActionColor(colorRes: Int) {
        this.primaryActionColor = colorRes
    }

    internal fun setSecondaryActionText(text: String?) {
        this.secondaryActionText = text
    }

    internal fun setSecondaryActionColor(colorRes: Int) {
        this.secondaryActionColor = colorRes
    }

    internal fun setAuto(value: Boolean) {

    }

    /**
     * Numeric banner types; TYPE_AUTO is both the field default and the attribute fallback.
     */
    companion object {
        private const val TYPE_AUTO = 0
        private const val TYPE_INFO = 1
        private const val TYPE_DEFAULT = 2
        private const val TYPE_COMPACT = 3
    }
}
