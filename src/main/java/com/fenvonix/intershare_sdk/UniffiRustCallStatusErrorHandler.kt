/*
 * Contract for turning an error buffer into a value of type E.
 */
package com.fenvonix.intershare_sdk

internal interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E
}
