/*
 * Two versions, V1 and V2, each carrying its number as an Int.
 */
package com.lanrilor.net

import androidx.annotation.Keep

@Keep
enum class Version(val version: Int)
{
    V1(1),
    V2(2);
}
