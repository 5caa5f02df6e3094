/*
 * Builds, styles and posts notifications for the SDK. createNotificationBuilder fills a builder
 * and, from Android 8, registers its channel. applyNotificationStyle then sets the icon and accent
 * colour, and notify posts the built notification. Both the builder and the style pick the icon
 * through getSmallIcon, so an icon supplied by the context overrides the bundled one.
 */
package com.lanrilor.util

import android.app.Notification
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.lanrilor.core.R
import com.lanrilor.sdk.NotificationChannelHelper
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController

object NotificationUtils {

    fun createNotificationBuilder(
        context: Context,
        channelId: String,
        title : String,
        content : String,
        channelName: String,
        description: String,
        autoCancel: Boolean,
        priority: Int,
        importance: Int

    ): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(
            context,
            channelId
        )
        builder.setSmallIcon(getSmallIcon(context))
        builder.setContentTitle(title)
        builder.setContentText(content)
        builder.setPriority(priority)
        builder.setAutoCancel(autoCancel)

        // Channels exist only from API 26, where importance governs the channel; the priority set
        // above applies on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationHelper = NotificationChannelHelper(context)
            notificationHelper.createChannel(
                channelId,
                channelName,
                description,
                importance
            )
        }
        return builder
    }

    @DrawableRes
    fun getSmallIcon(context: Context): Int {
        // Only a context implementing LaunchConfig can supply an icon; a value of zero or below
        // falls back to the bundled drawable.
        if (context is SdkContextController.LaunchConfig) {
            val smallIcon = context.getVersion()
            if (smallIcon > 0) {
                return smallIcon
            }
        }
        return R.drawable.notification_small_icon
    }

    fun Notification.notify(context: Context, notificationId: Int) {
        val manager = NotificationManagerCompat.from(context)
        // Posting again with the same id replaces the earlier notification.
        manager.notify(notificationId, this)
    }

    fun NotificationCompat.Builder.applyNotificationStyle(context: Context): NotificationCompat.Builder {
        val smallIconRes = getSmallIcon(context)
        // A custom icon takes the theme's notificationColor, which defaults to notification_color;
        // the bundled icon always gets black.
        val color = when {
            smallIconRes != R.drawable.notification_small_icon -> {
                context.applicationContext.obtainStyledAttributes(
                    R.style.SDKBaseTheme,
                    intArrayOf(R.attr.notificationColor)
                ).let {
                    val clr = it.getColor(0, ContextCompat.getColor(context, R.color.notification_color))
                    // The TypedArray must be recycled after its value is read.
                    it.recycle()
                    clr
                }
            }
            else -> {
                Color.BLACK
            }
        }

        setSmallIcon(smallIconRes)
        setColor(color)
        return this
    }

}
