package com.fenvonix.intershare_sdk

import com.sun.jna.Callback

internal interface UniffiRustFutureContinuationCallback : Callback {
    /**
     * Native code calls this with a data value and a poll result.
     */
    fun callback(`data`: Long, `pollResult`: Byte)
}
