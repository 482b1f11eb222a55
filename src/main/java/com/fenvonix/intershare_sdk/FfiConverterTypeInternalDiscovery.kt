/*
 * Passes InternalDiscovery across the boundary as a native pointer, stored in buffers as an 8-byte
 * Long address.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer
import java.nio.ByteBuffer

internal object FfiConverterTypeInternalDiscovery: FfiConverter<InternalDiscovery, Pointer> {
    override fun lower(value: InternalDiscovery): Pointer = value.uniffiClonePointer()

    override fun lift(value: Pointer): InternalDiscovery {
        return InternalDiscovery(value)
    }

    override fun read(buf: ByteBuffer): InternalDiscovery {
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: InternalDiscovery) = 8

    override fun write(value: InternalDiscovery, buf: ByteBuffer) {
        // Pointer.nativeValue takes the address of the pointer that lower returns, which fills the
        // 8 bytes that allocationSize reserves.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
