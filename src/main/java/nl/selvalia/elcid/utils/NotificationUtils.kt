/*
 * Registers the general notification channel that MyFirebaseMessagingService posts to;
 * NotificationChannel only exists from API 26 on, so calls must be limited to those versions.
 */
package nl.selvalia.elcid.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import kotlin.jvm.JvmStatic
import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.string

object NotificationUtils {

    /**
     * The messaging service's notification builder uses this id, so both places must agree on it.
     */
    const val generalNotificatonChannelId = "general_channel_id"

    @JvmStatic
    fun createNotificationChannels(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Create general channel
        val generalChannel = NotificationChannel(
            generalNotificatonChannelId,
            context.string(R.string.notification_channel_general_name),
            NotificationManager.IMPORTANCE_DEFAULT
        )

        generalChannel.enableLights(true)

        // Calling this again with the same id does not change the importance of the existing
        // channel; only its name can be updated.
        notificationManager.createNotificationChannel(generalChannel)
    }
}
