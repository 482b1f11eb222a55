/*
 * Passes ConnectionRequest across the boundary as a native pointer, stored in buffers as an 8-byte
 * Long address.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer
import java.nio.ByteBuffer

internal object FfiConverterTypeConnectionRequest: FfiConverter<ConnectionRequest, Pointer> {
    override fun lower(value: ConnectionRequest): Pointer = value.uniffiClonePointer()

    override fun lift(value: Pointer): ConnectionRequest {
        return ConnectionRequest(value)
    }

    override fun read(buf: ByteBuffer): ConnectionRequest {
        // Reads the raw address as a Long and wraps it in a new ConnectionRequest through lift.
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: ConnectionRequest) = 8

    override fun write(value: ConnectionRequest, buf: ByteBuffer) {
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
