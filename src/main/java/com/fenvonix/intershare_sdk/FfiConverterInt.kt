/*
 * Passes an Int unchanged across the FFI, where lift and lower are identities, and writes it as 4
 * bytes inside buffers.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

object FfiConverterInt : FfiConverter<Int, Int> {
    override fun lift(value: Int): Int = value

    override fun read(buf: ByteBuffer): Int = buf.getInt()

    override fun lower(value: Int): Int = value

    override fun allocationSize(value: Int) = 4

    override fun write(value: Int, buf: ByteBuffer) {
        buf.putInt(value)
    }
}
