/*
 * Mirrors the native buffer structure for JNA and wraps its allocation and release. alloc and free
 * go through uniffiRustCall, so a failing call throws. asByteBuffer exposes the filled bytes to
 * the converters' read and write.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A byte buffer whose memory belongs to the native library. capacity and len are Int, matching
 * ffi_intershare_sdk_ffi_rustbuffer_alloc.
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField var capacity: Int = 0
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    /**
     * ByValue passes the structure itself, and ByReference passes a pointer to it.
     */
    class ByValue : RustBuffer(), Structure.ByValue
    class ByReference : RustBuffer(), Structure.ByReference

    /**
     * After the copy, both structures point at the same native memory, so only one of them may be
     * freed.
     */
    internal fun setValue(other: RustBuffer) {
        capacity = other.capacity
        len = other.len
        data = other.data
    }

    companion object {
        internal fun alloc(size: Int = 0) = uniffiRustCall { status ->
            UniffiLib.INSTANCE.ffi_intershare_sdk_ffi_rustbuffer_alloc(size, status)
        }.also {
            // A successful call with no data pointer is also treated as a failure, for any size
            // including 0.
            if (it.data == null) {
                throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=$size)")
            }
        }

        internal fun free(buf: RustBuffer.ByValue) = uniffiRustCall { status ->
            UniffiLib.INSTANCE.ffi_intershare_sdk_ffi_rustbuffer_free(buf, status)
        }
    }

    /**
     * The view covers len bytes, not capacity, and uses big-endian order. It is null when data is
     * null.
     */
    fun asByteBuffer(): ByteBuffer? =
        data?.getByteBuffer(0, len.toLong())?.also { it.order(ByteOrder.BIG_ENDIAN) }
}
