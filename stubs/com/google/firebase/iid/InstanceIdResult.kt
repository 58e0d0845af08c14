// Stand-in for Firebase Instance ID's InstanceIdResult; it is not that library.
package com.google.firebase.iid

/**
 * Only the token here; the real result also gives getId().
 */
class InstanceIdResult(val token: String)
