/*
 * Uses the same 4-byte ordinal-plus-one tag scheme for ConnectionMedium, so reordering its
 * constants changes the encoded values.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

internal object FfiConverterTypeConnectionMedium: FfiConverterRustBuffer<ConnectionMedium> {
    override fun read(buf: ByteBuffer): ConnectionMedium {
        return try {
            // A tag of 0 indexes -1 and ends in the RuntimeException below.
            ConnectionMedium.values()[buf.getInt() - 1]
        } catch (e: IndexOutOfBoundsException) {
            throw RuntimeException("invalid enum value, something is very wrong!!", e)
        }
    }

    override fun allocationSize(value: ConnectionMedium) = 4

    override fun write(value: ConnectionMedium, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
