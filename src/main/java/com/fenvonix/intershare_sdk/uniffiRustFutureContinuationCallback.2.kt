package com.fenvonix.intershare_sdk

import kotlin.coroutines.resume

internal object uniffiRustFutureContinuationCallback : UniffiRustFutureContinuationCallback {
    override fun callback(`data`: Long, `pollResult`: Byte) {
        // Removing the entry means each handle resumes its continuation at most once.
        uniffiContinuationHandleMap.remove(data).resume(pollResult)
    }
}
