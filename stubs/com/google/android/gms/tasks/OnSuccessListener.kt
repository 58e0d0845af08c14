// Stand-in for OnSuccessListener of Google Play services' tasks library; it is not that library.
package com.google.android.gms.tasks

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}
