/*
 * Schema contract for pinning-key URIs that inherits the standard BaseColumns column names.
 */
package com.lanrilor.storage.schema;

import android.net.Uri;
import android.provider.BaseColumns;

public class PinningKeysUriContract implements BaseColumns {
    public static void checkUri(Uri uri) {

    }

}
