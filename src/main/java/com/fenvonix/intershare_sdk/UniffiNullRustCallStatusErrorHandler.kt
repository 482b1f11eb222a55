/*
 * Converts an unexpected native call error into an InternalException, freeing the error buffer
 * first.
 */
package com.fenvonix.intershare_sdk

internal object UniffiNullRustCallStatusErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
