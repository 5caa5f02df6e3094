package app.clipboard;

import android.content.ClipData;
import android.widget.TextView;

/**
 * Clipboard policy state and text action handling for one text view.
 */
public interface ServiceStatus {

    /**
     * 1 allows copy, 2 blocks it, 0 follows the policy bundle.
     */
    int getClipboardMode();

    boolean isPasteAllowed();

    ClipData getPrimaryClip();

    /**
     * The clip a paste into a view may use under the policy.
     */
    ClipData getClipData();

    boolean isCopyAllowed();

    boolean handleTextAction(TextView view, int id);
}
