// Stand-in for Firebase Cloud Messaging's RemoteMessage; it is not that library. It carries only
// the data map, and is made from such a map.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
