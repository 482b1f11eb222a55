/*
 * Status a native call fills in: a byte code (0 success, 1 error, 2 panic) and an error buffer,
 * laid out in the declared field order.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Structure

@Structure.FieldOrder("code", "error_buf")
internal open class UniffiRustCallStatus : Structure() {
    @JvmField var code: Byte = 0
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    fun isSuccess(): Boolean = code.toInt() == 0
    fun isError(): Boolean = code.toInt() == 1
    fun isPanic(): Boolean = code.toInt() == 2

    class ByValue : UniffiRustCallStatus(), Structure.ByValue
}
