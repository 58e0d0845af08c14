// Stand-in for Firebase Cloud Messaging's service, with only what the app overrides. It is not
// that library and receives nothing by itself: a message is handed in by calling
// onMessageReceived, as the push service would.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

}
