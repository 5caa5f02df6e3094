package ui.actionmode

import android.os.Build
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import app.clipboard.ServiceStatus

/**
 * This callback filter the menu item of the copy and paste wrapper
 */
class FilteredActionModeCallback(
    host: ServiceStatus?,
    private val callback: ActionMode.Callback
) : ActionMode.Callback {

    /**
     * Menu item ids of the standard text actions kept by filterMenu.
     */
    companion object {
        private val cutId = android.R.id.cut
        private val copyId = android.R.id.copy
        private val pasteId = android.R.id.paste
        private val selectAllId = android.R.id.selectAll
    }

    private val host = host

    /**
     * This method adjust the menu item which are displayed to the user
     * @param menu menu which is display to the user
     */
    fun filterMenu(menu: Menu) {
        // without a status, or when both checks pass, simply show the menu
        if (host == null || (host.isCopyAllowed() && host.isPasteAllowed())) {
            return
        }


        var size = menu.size()
        val allowedMenuIds = mutableSetOf(cutId,
            copyId,
            pasteId,
            selectAllId)//set containing all the ids you wish to allow
        // On API 26 and later the shareText item is also kept, but only while copying is allowed.
        if (Build.VERSION.SDK_INT >= 26 && host.isCopyAllowed()) {
            // if the SDK is above OREO allow the new action mode menu id
            allowedMenuIds.add(android.R.id.shareText)
        }
        //remove the menu item if their id is not in the allowed Id sets
        var i = 0
        // Removing an item shifts later items down, so i and size step back to re-check the same
        // index and keep the bound in range.
        while (i < size) {
            if (!allowedMenuIds.contains(menu.getItem(i).itemId)) {
                menu.removeItem(menu.getItem(i).itemId)
                i--
                size--
            }
            i++
        }
    }

    fun getCallback(): ActionMode.Callback {
        return callback
    }

    /**
     * Delegate to the callback
     */
    override fun onActionItemClicked(
        actionMode: ActionMode,
        menuItem: MenuItem
    ): Boolean {
        // The wrapped callback's result is ignored; this always reports the click as not handled.
        callback.onActionItemClicked(actionMode, menuItem)
        return false
    }

    /**
     * Delegate to the callback
     */
    override fun onCreateActionMode(
        actionMode: ActionMode,
        menu: Menu
    ): Boolean {
        callback.onCreateActionMode(actionMode, menu)
        return true
    }

    /**
     * Delegate to the callback
     */
    override fun onDestroyActionMode(actionMode: ActionMode) {
        callback.onDestroyActionMode(actionMode)
    }

    /**
     * Delegate to the callback
     */
    override fun onPrepareActionMode(
        actionMode: ActionMode,
        menu: Menu
    ): Boolean {
        // delegate to the client
        callback.onPrepareActionMode(actionMode, menu)
        // Filtering runs after the wrapped callback so items it adds are also subject to the
        // allowed set.
        filterMenu(menu)
        // Returns false whatever the wrapped callback or the filter did.
        return false
    }
}
