/*
 * Maps a Kotlin UInt to a signed JVM Int with the same 32 bits and back, and writes it as 4 bytes.
 * Example: 4294967295u lowers to -1 and lifts back unchanged.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

object FfiConverterUInt: FfiConverter<UInt, Int> {
    override fun lift(value: Int): UInt {
        return value.toUInt()
    }

    override fun read(buf: ByteBuffer): UInt {
        return lift(buf.int)
    }

    override fun lower(value: UInt): Int {
        return value.toInt()
    }

    override fun allocationSize(value: UInt) = 4

    override fun write(value: UInt, buf: ByteBuffer) {
        buf.putInt(value.toInt())
    }
}
