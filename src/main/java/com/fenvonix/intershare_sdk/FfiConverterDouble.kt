/*
 * Passes a Double unchanged as a direct FFI argument and writes its 8 bytes inside buffers.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

object FfiConverterDouble : FfiConverter<Double, Double> {
    override fun lift(value: Double): Double = value

    override fun read(buf: ByteBuffer): Double = buf.getDouble()

    override fun lower(value: Double): Double = value

    /**
     * Always 8 bytes, whatever the value.
     */
    override fun allocationSize(value: Double) = 8

    override fun write(value: Double, buf: ByteBuffer) {
        buf.putDouble(value)
    }
}
