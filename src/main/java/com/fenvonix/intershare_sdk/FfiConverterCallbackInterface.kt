/*
 * Maps a Kotlin callback object to a Long handle and back through one handle map per converter.
 * Lowering stores the object, and lifting looks it up without removing it, so the handle stays
 * valid until the native side frees it.
 */
package com.fenvonix.intershare_sdk

import java.nio.ByteBuffer

/**
 * A callback object crosses the FFI as a handle into handleMap. The native side releases the
 * handle through the vtable's uniffiFree.
 */
abstract class FfiConverterCallbackInterface<CallbackInterface : Any> : FfiConverter<CallbackInterface, Long> {
    internal val handleMap = UniffiHandleMap<CallbackInterface>()

    override fun lift(value: Long): CallbackInterface = handleMap.get(value)

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    /**
     * Each call stores the object again under a new handle, so an object lowered twice holds two
     * entries.
     */
    override fun lower(value: CallbackInterface) = handleMap.insert(value)

    override fun allocationSize(value: CallbackInterface) = 8

    override fun write(value: CallbackInterface, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
