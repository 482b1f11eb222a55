/*
 * Maps a ULong to a signed Long with the same 64 bits and writes it as 8 bytes. Values above
 * Long.MAX_VALUE, such as 2^63, travel as negative Longs (Long.MIN_VALUE) and lift back unchanged.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

object FfiConverterULong: FfiConverter<ULong, Long> {
    override fun lift(value: Long): ULong {
        return value.toULong()
    }

    override fun read(buf: ByteBuffer): ULong {
        return lift(buf.long)
    }

    override fun lower(value: ULong): Long {
        return value.toLong()
    }

    override fun allocationSize(value: ULong) = 8

    override fun write(value: ULong, buf: ByteBuffer) {
        buf.putLong(value.toLong())
    }
}
