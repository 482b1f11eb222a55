/*
 * Wraps any converter so that it carries a nullable value inside a RustBuffer, prefixed by a
 * presence byte. The objects below bind it to the SDK's optional string, delegate and intent
 * types.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

/**
 * A 1-byte flag, 0 for null, followed by the value when there is one.
 */
open class FfiConverterOptional<T : Any>(private val inner: FfiConverter<T, *>) : FfiConverterRustBuffer<T?> {
    override fun read(buf: ByteBuffer): T? {
        // Any nonzero flag counts as present, not just 1.
        if (buf.get().toInt() == 0) {
            return null
        }
        return inner.read(buf)
    }

    /**
     * A null takes 1 byte. A present 3-byte array would take 1 + 4 + 3 = 8 bytes.
     */
    override fun allocationSize(value: T?) = if (value == null) 1 else 1 + inner.allocationSize(value)

    override fun write(value: T?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            inner.write(value, buf)
        }
    }
}

object FfiConverterOptionalString : FfiConverterOptional<String>(FfiConverterString)

object FfiConverterOptionalTypeNearbyConnectionDelegate : FfiConverterOptional<NearbyConnectionDelegate>(FfiConverterTypeNearbyConnectionDelegate)

object FfiConverterOptionalTypeSendProgressDelegate : FfiConverterOptional<SendProgressDelegate>(FfiConverterTypeSendProgressDelegate)

object FfiConverterOptionalTypeDeviceListUpdateDelegate : FfiConverterOptional<DeviceListUpdateDelegate>(FfiConverterTypeDeviceListUpdateDelegate)

object FfiConverterOptionalTypeFileTransferIntent : FfiConverterOptional<FileTransferIntent>(FfiConverterTypeFileTransferIntent)
