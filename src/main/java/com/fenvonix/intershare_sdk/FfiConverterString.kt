/*
 * Converts Strings to and from UTF-8 in two forms. lift and lower use a whole RustBuffer, while
 * read and write use the length-prefixed form nested inside other values.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

/**
 * A String on its own fills a whole RustBuffer as UTF-8; nested in another value it is a 4-byte
 * length followed by the UTF-8 bytes.
 */
object FfiConverterString : FfiConverter<String, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue): String {
        try {
            // The finally block frees the native buffer even when decoding throws, so value must
            // not be used after lift.
            val byteArr = ByteArray(value.len)
            value.asByteBuffer()?.get(byteArr)
            return byteArr.toString(Charsets.UTF_8)
        } finally {
            RustBuffer.free(value)
        }
    }

    override fun read(buf: ByteBuffer): String {
        val byteArr = ByteArray(buf.getInt())
        buf.get(byteArr)
        return byteArr.toString(Charsets.UTF_8)
    }

    override fun lower(value: String): RustBuffer.ByValue {
        val bytes = value.toByteArray(Charsets.UTF_8)
        val rbuf = RustBuffer.alloc(bytes.size)
        rbuf.asByteBuffer()!!.put(bytes)
        return rbuf
    }

    // A UTF-16 char never takes more than 3 UTF-8 bytes.
    override fun allocationSize(value: String) = 4 + value.length * 3

    override fun write(value: String, buf: ByteBuffer) {
        // write puts the real encoded size, which can be below what allocationSize reserved. For
        // example, "é" encodes to 2 bytes, but 4 + 3 = 7 were reserved.
        val bytes = value.toByteArray(Charsets.UTF_8)
        buf.putInt(bytes.size)
        buf.put(bytes)
    }
}
