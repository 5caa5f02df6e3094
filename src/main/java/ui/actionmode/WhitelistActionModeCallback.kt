/*
 * Wraps an ActionMode.Callback and removes every menu item whose title is not the platform's
 * localized copy, cut, paste or select-all label. The allowed titles are resolved once at
 * construction from the context in SdkContextHolder, so that holder must already have a context.
 * Filtering runs after the delegate's onPrepareActionMode, so items the delegate adds are removed
 * too. All other callbacks are forwarded, and content-rect requests go to the delegate when it is
 * a Callback2.
 */
package ui.actionmode

import android.graphics.Rect
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.lanrilor.sdk.context.SdkContextHolder

class WhitelistActionModeCallback(callback: ActionMode.Callback)
    : ActionMode.Callback2() {
    /**
     * These are string resource ids, not menu item ids: items are matched by displayed label, so
     * an item with a different id but the same label is kept.
     */
    companion object {
        private val cutId = android.R.string.cut
        private val copyId = android.R.string.copy
        private val pasteId = android.R.string.paste
        private val selectAllId = android.R.string.selectAll
    }

    private val delegate = callback

    private var allowedTitles: HashSet<String>? = null

    init {
        initAllowedTitles()
    }

    /**
     * Init the allowed title list
     */
    private fun initAllowedTitles() {
        //convert the ids to String titles
        val context = SdkContextHolder.getInstance().getContext()

        if (allowedTitles == null) {
            allowedTitles = HashSet()
        } else {
            allowedTitles?.clear()
        }
        allowedTitles?.apply {
            add(context.getString(copyId))
            add(context.getString(cutId))
            add(context.getString(pasteId))
            add(context.getString(selectAllId))
        } //set containing all the titles you wish to allow
    }


    fun filterMenu(menu: Menu) {
        var size: Int = menu.size()
        //remove the menu item if their title is not in the allowed title set
        var i = 0
        // Removing an item shifts later items down, so the index steps back and the bound shrinks.
        // With items A, B, C and B removed, i returns to 1 and next checks C.
        while (i < size) {
            if (!allowedTitles!!.contains(menu.getItem(i).title)) {
                menu.removeItem(menu.getItem(i).itemId)
                i--;
                size--;
            }
            i++;
        }
    }

    /**
     * Delegate to the callback
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // delegate
        delegate.onActionItemClicked(mode, item)
        return false
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // delegate
        delegate.onCreateActionMode(mode, menu)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        //delegate
        delegate.onDestroyActionMode(mode)
    }

    /**
     * Delegate to the real ActionMode.Callback
     */
    override fun onGetContentRect(mode: ActionMode?, view: View?, outRect: Rect?) {
        // delegate
        val cb: ActionMode.Callback = delegate
        if (cb is ActionMode.Callback2) {
            cb.onGetContentRect(mode, view, outRect)
        } else {
            super.onGetContentRect(mode, view, outRect)
        }
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // delegate to our client
        delegate.onPrepareActionMode(mode, menu)
        filterMenu(menu)
        return true
    }
}
