package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

/**
 * A 4-byte count followed by the items.
 */
object FfiConverterSequenceTypeDevice : FfiConverterRustBuffer<List<Device>> {
    override fun read(buf: ByteBuffer): List<Device> = List(buf.getInt()) { FfiConverterTypeDevice.read(buf) }

    override fun allocationSize(value: List<Device>) = 4 + value.sumOf { FfiConverterTypeDevice.allocationSize(it) }

    override fun write(value: List<Device>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { FfiConverterTypeDevice.write(it, buf) }
    }
}
