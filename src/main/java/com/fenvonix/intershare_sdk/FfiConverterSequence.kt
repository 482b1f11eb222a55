/*
 * Serializes a list inside a RustBuffer using its element converter for each item. The objects
 * below bind it to lists of strings and of devices.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

/**
 * A 4-byte count followed by the items.
 */
open class FfiConverterSequence<T>(private val inner: FfiConverter<T, *>) : FfiConverterRustBuffer<List<T>> {
    /**
     * Reads exactly the stated count of items, in order. A count of 0 gives an empty list.
     */
    override fun read(buf: ByteBuffer): List<T> = List(buf.getInt()) { inner.read(buf) }

    /**
     * Two 3-byte arrays would take 4 + 7 + 7 = 18 bytes.
     */
    override fun allocationSize(value: List<T>) = 4 + value.sumOf { inner.allocationSize(it) }

    override fun write(value: List<T>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { inner.write(it, buf) }
    }
}

object FfiConverterSequenceString : FfiConverterSequence<String>(FfiConverterString)

object FfiConverterSequenceTypeDevice : FfiConverterSequence<Device>(FfiConverterTypeDevice)
