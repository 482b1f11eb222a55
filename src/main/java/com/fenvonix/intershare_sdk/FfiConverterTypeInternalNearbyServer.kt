/*
 * Converts InternalNearbyServer objects to and from JNA pointers, either directly or as an 8-byte
 * address stored in a buffer. write goes through lower and read goes through lift, so both paths
 * use the same conversion.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer
import java.nio.ByteBuffer

object FfiConverterTypeInternalNearbyServer : FfiConverter<InternalNearbyServer, Pointer> {
    override fun lower(value: InternalNearbyServer): Pointer {
        return value.uniffiClonePointer()
    }

    override fun lift(value: Pointer): InternalNearbyServer {
        return InternalNearbyServer(value)
    }

    override fun read(buf: ByteBuffer): InternalNearbyServer {
        // Pointers are read as 8 bytes.
        return lift(Pointer(buf.long))
    }

    override fun write(value: InternalNearbyServer, buf: ByteBuffer) {
        // Pointers are written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }

    /**
     * This is always 8 bytes, whatever the object, because only the pointer's address is stored.
     */
    override fun allocationSize(value: InternalNearbyServer) = 8
}
