package app.clipboard;

import android.content.ClipData;

/**
 * Use this interface in android view , which want to get access to the clipboard.
 * Implement this interface in the complete view to get access to the clip data in text view.
 */

public interface ClipDataProvider {
    /**
     * May return null; paste then leaves the text unchanged.
     */
    ClipData getClipData();
}
