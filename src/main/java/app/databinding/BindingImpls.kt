package app.databinding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import app.resources.R
import com.lanrilor.visionux.ui.components.card.shortcard.ShortCardModel
import com.lanrilor.visionux.ui.components.card.tile.TileViewModel
import com.lanrilor.visionux.ui.components.progressButton.ProgressButtonModel
import com.lanrilor.visionux.ui.components.timer.TimerModel
import com.lanrilor.visionux.ui.stickyheader.adapter.model.ChildItem
import com.lanrilor.visionux.ui.stickyheader.adapter.model.GroupItem

/**
 * The concrete bindings of the kit's layouts, which the data-binding compiler generates per app:
 * each finds its views once and writes its model into them when bindings run.
 */
object BindingImpls {
    /**
     * Returns null for any layout without a binding here, so callers must handle null. The layout
     * id is compared by value, so the ids in LayoutRes and ComplianceWorkScheduler match these
     * cases.
     */
    @JvmStatic
    fun create(component: DataBindingComponent?, root: View, layoutId: Int): ViewDataBinding? = when (layoutId) {
        R.layout.long_card -> LongCardBindingImpl(component, root)
        R.layout.short_card -> ShortCardBindingImpl(component, root)
        R.layout.progress_button -> ProgressButtonBindingImpl(component, root)
        R.layout.tile -> TileBindingImpl(component, root)
        R.layout.timer -> TimerBindingImpl(component, root)
        R.layout.video -> VideoBindingImpl(component, root)
        R.layout.child_layout -> StickyHeaderBindingImpl(component, root)
        // Both layouts share one binding, so each of them must hold a TextView with id titleText.
        R.layout.group_layout, R.layout.section_layout -> StickyTitleBindingImpl(component, root)
        else -> null
    }

    /** The layout a data-binding root tag ("layout/<name>_0") names, 0 when none. */
    @JvmStatic
    fun layoutIdOf(tag: String?): Int = when (tag) {
        "layout/child_layout_0" -> R.layout.child_layout
        "layout/group_layout_0" -> R.layout.group_layout
        "layout/section_layout_0" -> R.layout.section_layout
        else -> 0
    }
}

/**
 * The cast throws ClassCastException unless the root is a CardView. This binding never writes
 * anything: it has no pending bindings and accepts no variable.
 */
internal class CardBindingImpl(component: DataBindingComponent?, root: View) : CardBinding(component, root, 0) {
    init {
        cardView = root as CardView
        setRootTag(root)
    }

    override fun executeBindings() {}
    override fun hasPendingBindings() = false
    override fun invalidateAll() {}
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}

/**
 * Starts dirty, so the first executePendingBindings writes the texts. The third argument is 0
 * because nothing here is observed, so model changes show only after invalidateAll.
 */
internal class LongCardBindingImpl(component: DataBindingComponent?, root: View) : LongCardBinding(component, root, 0) {
    private val titleText: TextView = root.findViewById(R.id.cardTitle)
    private val subtitleText: TextView = root.findViewById(R.id.cardSubtitle)
    private var dirty = true

    init {
        cardView = root.findViewById(R.id.cardView)
        scrollView = root.findViewById<NestedScrollView>(R.id.scrollView)
        videoLayout = root.findViewById(R.id.videoLayout)
        frameLayout = root.findViewById(R.id.frameLayout)
        // The nested binding wraps cardActions, so that view must be a CardView.
        shortCard = CardBindingImpl(component, root.findViewById(R.id.cardActions))
        setRootTag(root)
    }

    override fun executeBindings() {
        // Cleared before the writes, so an invalidateAll that comes during them leaves the binding
        // dirty again rather than being lost.
        dirty = false
        val card = longCard?.cardModel
        // With no longCard or no cardModel, both texts are set to null, which TextView shows as
        // empty.
        titleText.text = card?.title
        subtitleText.text = card?.subtitle
    }

    override fun hasPendingBindings() = dirty
    /**
     * Marks the binding dirty and asks the base class to schedule a rebind; the views change on
     * that rebind, not here.
     */
    override fun invalidateAll() { dirty = true; requestRebind() }
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}

/**
 * The 1 is the number of observed fields. setShortCard registers the model as field 0, so the
 * count must stay at least 1.
 */
internal class ShortCardBindingImpl(component: DataBindingComponent?, root: View) : ShortCardBinding(component, root, 1) {
    private val titleText: TextView = root.findViewById(R.id.cardTitle)
    private val subtitleText: TextView = root.findViewById(R.id.cardSubtitle)
    private val footerText: TextView = root.findViewById(R.id.cardFooter)
    private var dirty = true

    init {
        videoLayout = root.findViewById(R.id.videoLayout)
        setRootTag(root)
    }

    override fun setShortCard(shortCard: ShortCardModel?) {
        // Registers the new model in slot 0 before it is stored, which replaces whatever was
        // observed there, so changes of the old model stop reaching onFieldChange.
        updateRegistration(0, shortCard)
        this.shortCard = shortCard
        invalidateAll()
    }

    override fun executeBindings() {
        dirty = false
        titleText.text = shortCard?.title
        subtitleText.text = shortCard?.subtitle
        footerText.text = shortCard?.footer
    }

    override fun hasPendingBindings() = dirty
    override fun invalidateAll() { dirty = true; requestRebind() }
    override fun setVariable(variableId: Int, value: Any?) = false
    /**
     * Any change of the observed model marks the binding dirty. Returning true lets the base class
     * schedule the rebind.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        dirty = true
        return true
    }
}

/**
 * The model is not observed, so a change of inProgress shows only after setProgressButton or
 * invalidateAll.
 */
internal class ProgressButtonBindingImpl(component: DataBindingComponent?, root: View) : ProgressButtonBinding(component, root, 0) {
    private val progress: ProgressBar = root.findViewById(R.id.buttonProgress)
    private var dirty = true

    init {
        button = root.findViewById(R.id.button)
        setRootTag(root)
    }

    override fun setProgressButton(progressButton: ProgressButtonModel?) {
        this.progressButton = progressButton
        invalidateAll()
    }

    override fun executeBindings() {
        dirty = false
        // With no model nothing is written, and the views keep their last state.
        progressButton?.let {
            it.refresh(button)
            // GONE rather than INVISIBLE, so the bar takes no space while nothing is in progress.
            progress.visibility = if (it.inProgress) View.VISIBLE else View.GONE
        }
    }

    override fun hasPendingBindings() = dirty
    override fun invalidateAll() { dirty = true; requestRebind() }
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}

internal class TileBindingImpl(component: DataBindingComponent?, root: View) : TileBinding(component, root, 0) {
    private var tile: TileViewModel? = null
    private var dirty = true

    init {
        thumbnail = root.findViewById(R.id.thumbnail)
        title = root.findViewById(R.id.title)
        setRootTag(root)
    }

    override fun setTile(tile: TileViewModel?) {
        this.tile = tile
        invalidateAll()
    }

    override fun executeBindings() {
        dirty = false
        // With no tile nothing is written, so the views keep the previous tile's text, icon and
        // listener.
        val model = tile ?: return
        title.text = model.text
        // An icon of -1 means the tile has no resource id, and drawableIcon is shown instead.
        if (model.icon != -1) thumbnail.setImageResource(model.icon) else thumbnail.setImageDrawable(model.drawableIcon)
        root.isEnabled = !model.shouldRenderDisabled
        // Replaced on every bind, so a click always goes to the tile bound last.
        root.setOnClickListener { model.onTileClick() }
    }

    override fun hasPendingBindings() = dirty
    override fun invalidateAll() { dirty = true; requestRebind() }
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}

internal class TimerBindingImpl(component: DataBindingComponent?, root: View) : TimerBinding(component, root, 0) {
    private val progress: ProgressBar = root.findViewById(R.id.timerProgress)
    private val text: TextView = root.findViewById(R.id.timerText)
    private var timer: TimerModel? = null
    private var dirty = true

    init {
        setRootTag(root)
    }

    override fun setTimer(timer: TimerModel?) {
        this.timer = timer
        invalidateAll()
    }

    override fun executeBindings() {
        dirty = false
        val model = timer ?: return
        // Scales the remaining time to the bar's range. For example, 15000 ms left of 60000 with
        // max 100 gives 25. A duration of 0 or less gives 0 instead of dividing by it.
        progress.progress = if (model.durationMillis > 0) (model.remainingMillis * progress.max / model.durationMillis).toInt() else 0
        text.text = (model.remainingMillis / 1000).toString()
    }

    override fun hasPendingBindings() = dirty
    override fun invalidateAll() { dirty = true; requestRebind() }
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}

/**
 * Holds the video views only. It binds no model, so it never has pending bindings.
 */
internal class VideoBindingImpl(component: DataBindingComponent?, root: View) : VideoBinding(component, root, 0) {
    init {
        thumbnail = root.findViewById(R.id.thumbnail)
        playIcon = root.findViewById(R.id.playIcon)
        overlayIcon = root.findViewById(R.id.overlayIcon)
        videoView = root.findViewById(R.id.videoView)
        setRootTag(root)
    }

    override fun executeBindings() {}
    override fun hasPendingBindings() = false
    override fun invalidateAll() {}
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}

internal class StickyTitleBindingImpl(component: DataBindingComponent?, root: View) : StickyTitleBinding(component, root, 0) {
    private var item: GroupItem? = null
    private var dirty = true

    init {
        titleText = root.findViewById(R.id.titleText)
        setRootTag(root)
    }

    /**
     * Runs the bindings at once instead of on the next frame, so the title is in place when the
     * call returns. Like any executePendingBindings call, it must run on the main thread.
     */
    override fun setItem(item: GroupItem?) {
        this.item = item
        invalidateAll()
        executePendingBindings()
    }

    override fun executeBindings() {
        dirty = false
        titleText.text = item?.name
    }

    override fun hasPendingBindings() = dirty
    override fun invalidateAll() { dirty = true; requestRebind() }
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}

internal class StickyHeaderBindingImpl(component: DataBindingComponent?, root: View) : StickyHeaderBinding(component, root, 0) {
    private val titleText: TextView = root.findViewById(R.id.childTitle)
    private val subtitleText: TextView = root.findViewById(R.id.childSubtitle)
    private var item: ChildItem? = null
    private var dirty = true

    init {
        headerIcon = root.findViewById<AppCompatImageView>(R.id.headerIcon)
        setRootTag(root)
    }

    /**
     * Binds at once, so the texts and selection match the item when the call returns. Must be
     * called on the main thread.
     */
    override fun setItem(item: ChildItem?) {
        this.item = item
        invalidateAll()
        executePendingBindings()
    }

    override fun executeBindings() {
        dirty = false
        titleText.text = item?.title
        subtitleText.text = item?.subtitle
        // A null item, or one with isSelected false, leaves the row unselected.
        root.isSelected = item?.isSelected == true
    }

    override fun hasPendingBindings() = dirty
    override fun invalidateAll() { dirty = true; requestRebind() }
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}
