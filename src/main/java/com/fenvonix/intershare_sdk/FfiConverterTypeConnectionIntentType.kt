/*
 * Converts ConnectionIntentType to and from a 4-byte Int tag equal to its ordinal plus one, so
 * read and write mirror each other.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

internal object FfiConverterTypeConnectionIntentType: FfiConverterRustBuffer<ConnectionIntentType> {
    override fun read(buf: ByteBuffer): ConnectionIntentType {
        return try {
            // Tag 1 gives ordinal 0; tag 0 or a tag past the last constant throws, and that
            // exception is rewrapped below.
            ConnectionIntentType.values()[buf.getInt() - 1]
        } catch (e: IndexOutOfBoundsException) {
            throw RuntimeException("invalid enum value, something is very wrong!!", e)
        }
    }

    override fun allocationSize(value: ConnectionIntentType) = 4

    override fun write(value: ConnectionIntentType, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
