/*
 * An open wrapper that forwards app metadata reads to AppInfoReader, so subclasses can override
 * them.
 */
package com.lanrilor.sdk

import android.content.Context
import android.os.Bundle

open class AppMetaDataHelper {

    open fun getAppMetaData(context: Context): Bundle
    {
        return AppInfoReader.getAppMetaData(context)
    }

    open fun hasAppMetaData(context: Context,key: String?): Boolean = AppInfoReader.getBooleanMetaData(context, key)
}
