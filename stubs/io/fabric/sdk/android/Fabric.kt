// Stand-in for the Fabric SDK's entry point; it is not that library. It accepts the call and does
// nothing more.
package io.fabric.sdk.android

import android.content.Context

object Fabric {

    /**
     * Returns nothing, while Fabric.with returns the Fabric instance.
     */
    @JvmStatic
    fun with(context: Context, vararg kits: Any) {}

}
