/*
 * Creates notification channels through the system NotificationManager, which is fetched once when
 * the helper is constructed.
 */
package com.lanrilor.sdk

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

class NotificationChannelHelper(appContext: Context) {

    private val context: Context

    val notificationManager: NotificationManager

    init {
        this.context = appContext
        notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    }


    /**
     * Builds a channel from the id, name and importance, sets its description, then registers it
     * with the manager.
     */
    fun createChannel(id: String, name: String, description: String, importance: Int) {
        val mChannel = NotificationChannel(id, name, importance)
        mChannel.setDescription(description)

        notificationManager.createNotificationChannel(mChannel)
    }

}
