/*
 * Adapts a FilteredActionModeCallback to ActionMode.Callback2 so that a floating action mode can
 * be positioned. Create, prepare, click and destroy events go through the filter, which passes
 * them to its wrapped callback and trims the menu during prepare. Content-rect requests skip the
 * filter and go to the callback it holds.
 */
package ui.actionmode

import android.graphics.Rect
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View

class ActionModeCallbackWrapper(awCustomCallback: FilteredActionModeCallback) : ActionMode.Callback2() {

    private val filter = awCustomCallback

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // delegate
        filter.onActionItemClicked(mode, item)
        // The delegate's result is discarded, so every click is reported as unhandled.
        return false
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // delegate
        filter.onCreateActionMode(mode, menu)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        //delegate
        filter.onDestroyActionMode(mode)
    }

    /**
     * Delegate to the real ActionMode.Callback
     */
    override fun onGetContentRect(mode: ActionMode?, view: View?, outRect: Rect?) {
        // delegate
        val cb: ActionMode.Callback = filter.getCallback()
        if (cb is ActionMode.Callback2) {
            cb.onGetContentRect(mode, view, outRect)
        } else {
            super.onGetContentRect(mode, view, outRect)
        }
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // delegate to the client
        filter.onPrepareActionMode(mode, menu)
        return true
    }
}
