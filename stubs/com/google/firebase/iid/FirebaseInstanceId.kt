// Stand-in for Firebase Instance ID, with only what the app calls. It is not that library and
// reaches no server: this install's token is a random UUID, made on first use and kept in the
// app's SharedPreferences, so it stays the same from start to start.
package com.google.firebase.iid

import android.app.ActivityThread
import android.content.Context
import java.util.UUID

import com.google.android.gms.tasks.Task

class FirebaseInstanceId private constructor(private val context: Context) {

    /**
     * The task always succeeds here. The real one can fail, and then no success listener runs.
     */
    val instanceId: Task<InstanceIdResult>
        get() = Task(InstanceIdResult(token()))

    private fun token(): String {
        val preferences = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE)
        return preferences.getString("token", null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString("token", it).apply()
        }
    }

    companion object {
        // The running application gives the preferences, as the app hands no context here.
        @JvmStatic
        fun getInstance() = FirebaseInstanceId(ActivityThread.currentApplication())
    }

}
