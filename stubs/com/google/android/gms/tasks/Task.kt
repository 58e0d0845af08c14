// Stand-in for the Task of Google Play services' tasks library, with only what the app calls.
// It is not that library: it holds a result that is already known and hands it to each success
// listener on the main looper, as the real one delivers its results.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<TResult>(private val result: TResult) {

    fun addOnSuccessListener(listener: OnSuccessListener<TResult>): Task<TResult> {
        Handler(Looper.getMainLooper()).post { listener.onSuccess(result) }
        return this
    }

}
