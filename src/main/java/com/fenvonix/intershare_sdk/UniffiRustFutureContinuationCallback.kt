/*
 * Callback that native code invokes: it takes the continuation stored under the given handle out
 * of its map and resumes it with the poll result.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Callback
import kotlin.coroutines.resume

internal interface UniffiRustFutureContinuationCallback : Callback {
    fun callback(`data`: Long, `pollResult`: Byte)
}

internal object uniffiRustFutureContinuationCallback : UniffiRustFutureContinuationCallback {
    override fun callback(`data`: Long, `pollResult`: Byte) {
        uniffiContinuationHandleMap.remove(data).resume(pollResult)
    }
}
