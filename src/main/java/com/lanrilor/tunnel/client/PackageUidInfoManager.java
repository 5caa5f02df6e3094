/*
 * Contract for updating package uid info from a context and a list of allowlisted app ids, then
 * reading it back as an array.
 */
package com.lanrilor.tunnel.client;

import android.content.Context;

import java.util.List;

public interface PackageUidInfoManager
{
    int updateUidInfo(Context context, List<String> whiteListAppIds);

    Object[] getUidInfoArray();
}
