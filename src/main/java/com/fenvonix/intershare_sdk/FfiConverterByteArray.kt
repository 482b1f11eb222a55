/*
 * Serializes a ByteArray for use inside a RustBuffer. read and write mirror each other, and
 * allocationSize gives the exact size.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

/**
 * Bytes travel as a 4-byte length followed by the bytes, also when they fill a whole RustBuffer.
 */
object FfiConverterByteArray : FfiConverterRustBuffer<ByteArray> {
    override fun read(buf: ByteBuffer): ByteArray {
        val byteArr = ByteArray(buf.getInt())
        buf.get(byteArr)
        return byteArr
    }

    /**
     * A 3-byte array takes 4 + 3 = 7 bytes.
     */
    override fun allocationSize(value: ByteArray) = 4 + value.size

    override fun write(value: ByteArray, buf: ByteBuffer) {
        buf.putInt(value.size)
        buf.put(value)
    }
}
