/*
 * Turns each incoming push data message into a separate system notification that opens the splash
 * activity, with the message's type and object id attached as extras. Data flows from the
 * message's data map into the intent, then into a pending intent, and then into a notification
 * built on the general channel and posted under a random tag. When a new token arrives, the stored
 * "registered" flag is cleared and a token request object is created.
 */
package nl.selvalia.elcid.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.UUID
import nl.selvalia.elcid.R
import nl.selvalia.elcid.activities.SplashActivity
import nl.selvalia.elcid.extensions.color
import nl.selvalia.elcid.extensions.removeFirebasePushTokenRegistered
import nl.selvalia.elcid.extensions.sharedPreferences
import nl.selvalia.elcid.requests.requests.FirebasePushTokenRequest
import nl.selvalia.elcid.utils.NotificationUtils

class MyFirebaseMessagingService : FirebaseMessagingService() {

    public override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The type is lowercased, so "News" becomes "news" and matches the lowercase push type
        // constants in PushRouter.
        val notificationType = remoteMessage.data?.get("type")?.toLowerCase()
        val message = remoteMessage.data?.get("firebaseMessage")

        // A message with a missing or empty firebaseMessage field produces no notification at all,
        // even if it has a type.
        if (!message.isNullOrEmpty()) {
            val intent = Intent(this, SplashActivity::class.java)
            if (!notificationType.isNullOrEmpty()) {
                intent.putExtra("notificationType", notificationType)

                // An objectId is only attached when a type is present, so the splash activity
                // never receives an id without a type.
                remoteMessage.data?.get("objectId")?.let { intent.putExtra("objectId", it) }
            }

            // NEW_TASK together with CLEAR_TASK replaces any existing task, so tapping the
            // notification always restarts the app from the splash screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            // A request code of its own for each notification, so the extras of a later message
            // don't replace those of earlier notifications.
            val pendingIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode() /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            val notificationBuilder = NotificationCompat.Builder(
                this,
                NotificationUtils.generalNotificatonChannelId
            )
                .setSmallIcon(R.drawable.ic_not_icon)
                .setColor(color(R.color.tertiaryColor))
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setContentIntent(pendingIntent)

            // Below API 26 there are no channels, so sound, vibration, lights and priority are set on
            // each notification.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)
                notificationBuilder.priority = NotificationCompat.PRIORITY_DEFAULT
            }

            // randomUUID as tag, so there is a unique push message notification for each push message
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The manager treats tag and id together as the key, so the fixed id 999 combined with
            // a new random tag never replaces an earlier notification.
            notificationManager.notify(UUID.randomUUID().toString(), 999, notificationBuilder.build())
        }
    }

    override fun onNewToken(token: String) {
        // The flag is cleared before the request is created, so the stored state marks the new
        // token as not yet registered.
        sharedPreferences(this).removeFirebasePushTokenRegistered()
        FirebasePushTokenRequest()
    }
}
